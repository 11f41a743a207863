package com.bridetra.code.analytics;

import android.text.TextUtils;

import com.bridetra.code.analytics.common.ParamCollector;
import com.bridetra.code.analytics.crash.CrashReporter;
import com.bridetra.code.analytics.record.RecordManager;

import java.util.Map;

/**
 * the api of ReportSDK
 * 
 */
public class ReportAPI {

	/**
	 * @param type
	 * the action of the record
	 * @param data
	 * the msg will be uploaded to server
	 */
	public static void addLog(String type, Map data) {
		// Only addLog rejects an empty type; addLogPromptly passes it through unchecked.
		if(TextUtils.isEmpty(type)){
			throw new IllegalArgumentException("action can not be null");
		}
		// mode 0: the record is cached
		RecordManager.record(type, data ,0);
	}
	
	public static void addLogPromptly(String type, Map data){
		// mode 1: the record is sent promptly
		RecordManager.record(type, data, 1);
	}
	
	public static void flushConfig(){
		// Rewrites the shared default parameters so the new login ids are in events built
		// afterwards.
		ParamCollector.fillDefaults();
	}
	
	public static void flush() {
		RecordManager.flush();
	}
	public static void loginByBaidu(String userId) {
		ReportConfig.getInstance().setBaiDuId(userId);
		flushConfig();
	}

	public static void logoutByBaidu() {
		// Logout stores an empty string, not null, so the id key is still sent.
		ReportConfig.getInstance().setBaiDuId("");
		flushConfig();
	}

	public static void loginByBridetra(String userId) {
		ReportConfig.getInstance().setBrideTraId(userId);
		flushConfig();
	}

	public static void logoutByBridetra() {
		ReportConfig.getInstance().setBrideTraId("");
		flushConfig();
	}
	public static void testJavaCrash(){
		CrashReporter.triggerJavaCrash();
	}

	public static void testANRCrash() {
		// Intended to block the calling thread; calling it on the main thread makes the app stop
		// responding.
		CrashReporter.runEndlessLoop();
	}

	public static void testNativeCrash() {
		CrashReporter.triggerNativeCrash();
	}
}
