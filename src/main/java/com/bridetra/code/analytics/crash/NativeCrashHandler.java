/*
 * The Java side of native crash capture. nativeInit hands an instance to the native library. On a
 * native crash, onNativeCrashed reports a NativeCrashError attributed to the main thread, pauses
 * the ANR watchdog and sleeps 5 seconds, the same steps as the Java handler. onSoLoad sets
 * CrashReporter.soLoaded.
 */
package com.bridetra.code.analytics.crash;

import android.os.Looper;
import android.os.SystemClock;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.store.EventReporter;

public class NativeCrashHandler {

    //jni call this method when native crash happened
    public void onNativeCrashed(){
        EventReporter.reportNow(CrashInfo.create(Looper.getMainLooper().getThread(), NativeCrashError.create()));
        RLog.i("捕获到本地异常,执行到这里");
        CrashReporter.setAnrPaused(true);
        SystemClock.sleep(5000);
    }

    public static void onSoLoad(){
        CrashReporter.soLoaded=true;

        RLog.u("SO 加载完成");

    }


    public native static void nativeInit(NativeCrashHandler handler);

    public native static boolean isLoadSo();

    public native static int testNativeCrash1();

    public native static void testNativeCrash2();

    public native static void testNativeCrash3();

    public native static String testNative(NativeCrashHandler handler);

    public  void nativeCallBack(){
        RLog.i("回调测试");
    }
}
