package com.bridetra.code.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.code.analytics.common.device.DeviceInfo;
import com.bridetra.code.analytics.record.RecordConfig;

/**
 * the log config of this SDK
 */
public class ReportConfig {

	/**
	 * Replaced by every newInstance call, so holders of an older instance keep stale settings.
	 */
	private static ReportConfig reportConfig;
	public static final String SDK_VERSION = "online_analytic_1.0.0";
	public static final int SDK_VERSION_INT = 100;//the version int of this sdk

	private String mAppChannel = "";// the channel id
	private String mAppVersion = "";// the version from the client's package info
	private String mAppPackageName = "";// the package name from the client's package info
	private final String mAppId;


	/**
	 * Static, so it stays true across later newInstance calls that replace the instance.
	 */
	private static boolean isInit = false;
	private boolean dev;// if this sdk is on deving proccess
	static final boolean DEBUG =false;//just the ReportSDK develop use
	private String mBrideTraId = "";//the id of  BrideTra login
	private String mBaiDuId="";//the id of  BaiDU login
	private RecordConfig mLogConfig;
	private String mReportUrl = "https://state.report.example/bilog";// the server that events are posted to

	private ReportConfig(String appId) {
		mAppId = appId;
	}

	public static ReportConfig getInstance() {
		if (reportConfig == null) {
			throw new RuntimeException("should call 'newInstance' with 'context'");
		}
		return reportConfig;
	}

	/**
	 * this sdk must init with this method,or the sdk can not work
	 */
	public static ReportConfig newInstance(Context con,String appId) {
		if (con == null) {
			throw new IllegalArgumentException("init arg 'context' should not be null!");
		}
		if(TextUtils.isEmpty(appId)){
			throw new IllegalArgumentException("init arg 'appId' should not be null!");
		}
		reportConfig = new ReportConfig(appId);
		return reportConfig;
	}

	void init(Context applicationContext,boolean isDebug) {
		// Writes into the current singleton rather than this, which differ if newInstance ran
		// after this object was made.
		reportConfig.mAppPackageName = applicationContext.getPackageName();
		setDebug(isDebug);
		isInit = true;
	}

	public static boolean isInit() {
		return isInit;
	}

	/**
	 * if this sdk is on deving proccess
	 */
	public boolean isDebug() {
		return dev;
	}

	/**
	 * if this sdk is on deving proccess
	 */
	public ReportConfig setDebug(boolean isDebug) {
		dev = isDebug;
		return this;
	}

	public String getAppChannel() {
		return mAppChannel;
	}

	public ReportConfig setAppChannel(String mAppChannel) {
		this.mAppChannel = mAppChannel;
		return this;
	}

	/**
	 * the version from the client's package info
	 */
	public String getAppVersion() {
		return mAppVersion;
	}

	/**
	 * the version from the client's package info
	 */
	public ReportConfig setAppVersion(String mAppVersion) {
		this.mAppVersion = mAppVersion;
		return this;
	}

	public String getAppPackageName() {
		
		// Fallback only for null; an empty string set through setAppPackageName is returned as is.
		return mAppPackageName==null?DeviceInfo.getPackageName():mAppPackageName;
	}

	public ReportConfig setAppPackageName(String mAppPackageName) {
		this.mAppPackageName = mAppPackageName;
		return this;
	}

	
	public void setLogConfig(RecordConfig mLogConfig) {
		this.mLogConfig = mLogConfig;
	}

	public RecordConfig getLogConfig() {
		return mLogConfig;
	}

	public String getBrideTraId() {
		return mBrideTraId;
	}

	public String getBaiDuId() {
		return mBaiDuId;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setBrideTraId(String mBrideTraId) {
		this.mBrideTraId = mBrideTraId;
	}

	public void setBaiDuId(String mBaiDuId) {
		this.mBaiDuId = mBaiDuId;
	}
	
	public String getReportUrl() {
		return mReportUrl;
	}

	public ReportConfig setReportUrl(String mReportUrl) {
		this.mReportUrl = mReportUrl;
		return this;
	}
	
	/**
	 * Static, so the setting outlives instance replacement; it must be set before Report.init to
	 * affect crash install.
	 */
	private static boolean crashOpen = true;
	public boolean isCrashOpen() {
		return crashOpen;
	}

	public void setCrashOpen(boolean crashOpen) {
		ReportConfig.crashOpen = crashOpen;
	}
	
}
