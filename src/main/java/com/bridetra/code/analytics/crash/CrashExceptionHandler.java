/*
 * Serves as the default uncaught exception handler: it reports the crash at once, pauses the ANR
 * watchdog, then sleeps the crashing thread for 5 seconds. It keeps the previous default handler
 * so CrashReporter.handleCrash can hand the crash on to it.
 */
package com.bridetra.code.analytics.crash;

import android.os.SystemClock;

import com.bridetra.code.analytics.store.EventReporter;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashExceptionHandler(Thread.UncaughtExceptionHandler handler){
        mDefaultHandler=handler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        EventReporter.reportNow(CrashInfo.create(t, e));
        CrashReporter.setAnrPaused(true);
        SystemClock.sleep(5000);
    }

    public Thread.UncaughtExceptionHandler getDefaultHandler() {
        return mDefaultHandler;
    }

}
