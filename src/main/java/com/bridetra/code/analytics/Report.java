package com.bridetra.code.analytics;

import android.content.Context;

import com.bridetra.code.analytics.common.device.DeviceInfo;
import com.bridetra.code.analytics.crash.CrashReporter;
import com.bridetra.code.analytics.record.RecordConfig;
import com.bridetra.code.analytics.record.RecordManager;
import com.bridetra.code.analytics.store.EventReporter;

/**
 * this api init this sdk
 */
public class Report {
	private static Context applicationContext =null;

	private static boolean isInit = false;
	private static final Object initLock = new Object();

	/**
	 * init ReportSDK
	 * 
	 * @param context
	 *            should be ApplicationContext
	 * @param isDebug
	 *            if isDebug,sdk will print log
	 */
	public static void init(Context context, boolean isDebug) {
		init(context, isDebug, null);
	}

	/**
	 * init ReportSDK
	 * 
	 * @param context
	 *            should be ApplicationContext
	 * @param isDebug
	 *            if isDebug,sdk will print log
	 * @param config
	 *            the config of sdk,if you use default value,can be null or you
	 *            can use the static method's of ReportConfig to set the param
	 */
	public static void init(Context context, boolean isDebug, ReportConfig config) {
		// Set before the null check, so a null context is stored and later getApplicationContext()
		// throws IllegalStateException.
		applicationContext= context;
		if (context == null) {
			throw new IllegalArgumentException("init arg 'context' should not be null!");
		}
		if (config == null) {
			// Without a config, the one that ReportConfig.newInstance made is used.
			config = ReportConfig.getInstance();
		}
		// Runs on every call, so a repeated init still replaces the package name and debug flag
		// even though setup below is skipped.
		config.init(Report.applicationContext, isDebug);
		RLog.isDebug=isDebug;
		// Unsynchronized fast path; isInit is not volatile, so a racing thread may still enter the
		// lock and is stopped by the second check.
		if (isInit) {
			RLog.i("已经初始化过");
			return;
		}
		synchronized (initLock) {
			if (!isInit) {
				if (ReportConfig.getInstance().isDebug()) {
					RLog.u("--------------------------------------------------------------------------------------------");
					RLog.u("debug模式开启，日志将会实时打印，请在发布时把isDebug关闭。");
					RLog.u("SDK_VERSION:"+ReportConfig.SDK_VERSION);
					RLog.u("--------------------------------------------------------------------------------------------");
				}
				// Device info and the event reporter are set up before crash and record setup,
				// which may read them.
				DeviceInfo.init(applicationContext);
				EventReporter.init(applicationContext);
				if(ReportConfig.getInstance().isCrashOpen())
				CrashReporter.install(applicationContext);
				RecordManager.init();
				RecordConfig.updateConfig();
			}
			isInit = true;
		}
	}

	public static Context getApplicationContext() {
		if(null==applicationContext){
			throw new IllegalStateException("You should Call init first");
		}
		return applicationContext;
	}
}
