/*
 * Static entry point that wires up crash and ANR capture. install sets the default uncaught
 * handler and starts the ANR directory watcher. It registers the ANR broadcast receiver and starts
 * a 5-second AnrWatchDog that reports to it. When the app bundles native libraries, it loads them
 * and initialises native crash capture, then registers the activity lifecycle tracker. Handlers
 * are static and created once, so repeated installs reuse them. setAnrPaused and handleCrash use
 * anrWatchDog and crashHandler, so install must run first. Test helpers trigger a Java crash, a
 * busy loop and a native crash.
 */
package com.bridetra.code.analytics.crash;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.common.encode.Utils;
import com.bridetra.code.analytics.store.ReportEvent;

public class CrashReporter {
    private static CrashExceptionHandler crashHandler;
    private static AnrReceiver anrReceiver;
    private static AnrWatchDog anrWatchDog;
    private static Application.ActivityLifecycleCallbacks activityCallbacks;
    private static  NativeCrashHandler nativeHandler;
    private static AnrFileObserver anrFileObserver;
    /**
     * Set here after nativeInit or by NativeCrashHandler.onSoLoad; triggerNativeCrash checks it.
     */
    public static boolean soLoaded=false;

    /**
     * load dka native libs
     */
    public static void loadNativeLibs(){
        // An UnsatisfiedLinkError here is an Error, so it escapes install's catch of Exception; a
        // failure to load test-lib is only printed.
        System.loadLibrary("report-lib");
        try{
            System.loadLibrary("test-lib");
        }catch (Exception | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    public static void install(Context context){
        // 获取系统默认的UncaughtException处理器
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // On a repeated install the existing handler is kept, so its saved default handler stays
        // the one captured on the first call.
        if (crashHandler == null) {
            crashHandler = new CrashExceptionHandler(handler);
        }
        //设置系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // A new observer is created and started on each install.
        anrFileObserver=new AnrFileObserver();
        anrFileObserver.watchAnrDirectory();

        if (anrReceiver == null)
            anrReceiver = new AnrReceiver();
        anrReceiver.registerANRReceiver(context);
        if (anrWatchDog == null)
            anrWatchDog = new AnrWatchDog(5000);
        // setListener falls back to the default listener for null; the receiver is passed here on
        // each install.
        anrWatchDog.setListener(anrReceiver);
        // The same watchdog is reused, so a later install leaves the running thread as it is.
        if (anrWatchDog.getState() == Thread.State.NEW)
            anrWatchDog.start();

        if(nativeHandler==null){
            nativeHandler=new NativeCrashHandler();
        }

        try {
            // Native init runs only when the app has a native library and isLoadSo reports true.
            if (Utils.hasNativeLib(context)) {
                loadNativeLibs();
                RLog.u("Is SO load :" + soLoaded);
                if (NativeCrashHandler.isLoadSo()) {
                    NativeCrashHandler.nativeInit(nativeHandler);
                    soLoaded = true;
                    RLog.u("Is SO load :" );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                Application app = (Application)applicationContext;
                if (app != null) {
                    // The tracker is unregistered before registering again, so a repeated install
                    // does not add it twice.
                    if (activityCallbacks == null) {
                        activityCallbacks = new ActivityLifecycleTracker();
                    } else {
                        app.unregisterActivityLifecycleCallbacks(activityCallbacks);
                    }
                    app.registerActivityLifecycleCallbacks(activityCallbacks);
                }
            }
        }

    }


    /**
     * Throws IllegalArgumentException wrapping RuntimeException wrapping ArithmeticException,
     * which gives CrashInfo a three-level cause chain.
     */
    public static void triggerJavaCrash() {
        try {
            try{
                int a=2/0;
                    }catch (Exception e){
                throw  new RuntimeException("This is catch Exception",e);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("This Crash create for Test! You can go to Log see more detail!",e);
        }

    }

    /**
     * Never returns: when i reaches Integer.MAX_VALUE, i % MAX_VALUE is 0 and i is reset to
     * Integer.MIN_VALUE+1, so the loop condition stays true. Run on the main thread, it stops the
     * watchdog tick and leads to an ANR report.
     */
    public static void runEndlessLoop() {
        int i=0;
        try {
            while (i < Integer.MAX_VALUE) {
                i++;
                if(i % Integer.MAX_VALUE == 0){
                    i=Integer.MIN_VALUE+1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void triggerNativeCrash(){
        if(soLoaded){
            NativeCrashHandler.testNativeCrash3();
        }else{
            RLog.u("libreport-lib.so加载异常");
        }
    }

    /**
     * anrWatchDog is only created in install, so calling this earlier throws NullPointerException.
     */
    public static void setAnrPaused(boolean pause){
        anrWatchDog.setPaused(pause);
    }

    /**
     * The event must be a CrashInfo because of the casts. Its thread and throwable go to the saved
     * default handler; with no saved handler, the process kills itself.
     */
    public static void handleCrash(ReportEvent event){
        if(crashHandler.getDefaultHandler()!=null) {
            RLog.i("默认处理");
            crashHandler.getDefaultHandler().uncaughtException(((CrashInfo)event).getThread(),((CrashInfo)event).getThrowable());
        }else{
            RLog.i("杀死重启");

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

}
