/*
 * Gathers the fields every event carries (device, network, login ids, channel, app id and SDK
 * version) into one static map and turns it into a ReportEvent. A new collector swaps in an empty
 * map, then build refills it through fillDefaults and copies it into the event, all while holding
 * the class lock. fillDefaults is static synchronized on that same class object, so a call from
 * ReportAPI.flushConfig cannot interleave with build.
 */
package com.bridetra.code.analytics.common;

import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.common.device.DeviceInfo;
import com.bridetra.code.analytics.common.device.SystemInfo;

import java.util.HashMap;

/**
 * 通用消息收集器
 */
public class ParamCollector {

	/**
	 * Shared by all collectors; replaced, filled and copied only under the class's lock.
	 */
	static HashMap params = new HashMap();

	public ParamCollector() {
		synchronized (ParamCollector.class) {
			params = new HashMap();
		}
	}

	public ReportEvent build() {
		synchronized (ParamCollector.class) {
			fillDefaults();
			return new ReportEvent(this);
		}
	}

	/**
	 * ReportConfig.newInstance must have run first, since getInstance throws otherwise; each put
	 * overwrites its key, so repeated calls refresh the values without adding entries.
	 */
	public static synchronized void fillDefaults() {
		params.put("ua", DeviceInfo.getUserAgent());
		params.put("deviceid", DeviceInfo.getDeviceId());
		params.put("app_version", DeviceInfo.getVersionName());
		// Appending an empty string turns the version code into text before it is stored.
		params.put("app_buildid", DeviceInfo.getVersionCode() + "");
		params.put("carrierinfo", SystemInfo.getSimOperator());
		params.put("net_status", SystemInfo.getNetworkType().toLowerCase());
		params.put("mac_wifi", SystemInfo.getWifiBssid());
		params.put("mac_3g", DeviceInfo.getMacAddress());
		params.put("platform", "android");
		params.put("duokuid", ReportConfig.getInstance().getBrideTraId());
		params.put("baiduid", ReportConfig.getInstance().getBaiDuId());
		params.put("channelid", ReportConfig.getInstance().getAppChannel());
		params.put("appid", ReportConfig.getInstance().getAppId());
		params.put("sdkver", ReportConfig.SDK_VERSION);

	}
}
