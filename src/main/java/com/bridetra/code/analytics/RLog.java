/*
 * Writes SDK messages to the Android log under one tag; error always logs, while e, u and v log
 * only when isDebug is set. u and v also put the caller's file, method and line in front of the
 * message.
 */
package com.bridetra.code.analytics;

import android.util.Log;

import java.util.Locale;

/**
 * Log打印
 */

public class RLog {
	/**
	 * Set by Report.init and read on every call, so it gates the e, u and v methods and the caller
	 * prefix.
	 */
	static boolean isDebug = false;

	private static final String TAG = "ReportSDK";

	public static void error(String msg){
		Log.e(TAG, msg);
	}
	/**
	 * Takes the argument first and the format pattern second.
	 */
	public static String format(String arg, String pattern) {
		return String.format(Locale.CHINESE, pattern, arg);
	}

	public static void i(String msg) {
	}

	public static void d(String msg) {
	}
	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}

	public static void u(String msg) {
		if (isDebug) {
			Log.d(TAG, getDetailLog(new Throwable().getStackTrace()) + msg);
		}
	}

	public static void w(String msg) {
	}

	public static void v(String msg) {
		if (isDebug) {
			Log.v(TAG, getDetailLog(new Throwable().getStackTrace()) + msg);
		}
	}

	private static String getDetailLog(StackTraceElement[] sts) {
		if (isDebug) {
			// sts[0] is u or v, where the Throwable was made, so sts[1] is their caller, giving a
			// prefix such as [Foo.java->bar()->42].
			return "[" + sts[1].getFileName() + "->" + sts[1].getMethodName() + "()->" + sts[1].getLineNumber() + "]";
		} else {
			return "";
		}
	}
}
