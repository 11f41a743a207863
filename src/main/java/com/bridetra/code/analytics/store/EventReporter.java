/*
 * Static entry point that routes events to one EventDispatcher as Messages whose what code picks
 * how WorkerHandler stores and uploads them. init must run first: it builds the database, named
 * from the app package name, and the dispatcher, and every other static method throws
 * IllegalStateException until then.
 */
package com.bridetra.code.analytics.store;

import android.content.Context;
import android.os.Message;

import com.bridetra.code.analytics.ReportConfig;

public class EventReporter {

    private static EventReporter instance = new EventReporter();
    private boolean initialized = false;
    private EventDatabase database;
    private EventDispatcher dispatcher;

    private static EventReporter requireInstance() {
        if (!instance.initialized) {
            throw new IllegalStateException("you should call 'Report init' first ");
        }
        return instance;
    }

    public static void init(Context context) {
        instance.setUp(context);
    }

    public static void submitEvent(ReportEvent message, int what) {
        requireInstance().dispatchEvent(message, what);
    }

    public static void submitEventWithCode(ReportEvent message, int what) {
        requireInstance().dispatchEventChecked(message, what);
    }

    public static void reportNow(ReportEvent message) {
        requireInstance().sendImmediate(message);
    }

    public static void flush() {
        requireInstance().dispatcher.requestFlush();
    }

    private void sendImmediate(ReportEvent message) {
        if (ReportConfig.getInstance().isDebug()){
            message.printLog();
        }
        // what 4 makes WorkerHandler store the event and flush at once.
        Message msg = dispatcher.obtainMessage(4);
        msg.obj = message;
        dispatcher.sendToWorker(msg);
    }

    private void dispatchEvent(ReportEvent message, int what) {
        // A negative what drops the event before it is logged.
        if (what < 0) {
            return;
        }
        if (ReportConfig.getInstance().isDebug()){
            message.printLog();
        }
        Message msg = dispatcher.obtainMessage(what);
        msg.obj = message;
        dispatcher.sendToWorker(msg);
    }

    private void dispatchEventChecked(ReportEvent  message, int what) {
        if (ReportConfig.getInstance().isDebug()){
            message.printLog();
        }
        // Here the event is logged in debug mode even when a negative what then drops it.
        if (what >= 0) {
            Message msg = dispatcher.obtainMessage(what);
            msg.obj = message;
            dispatcher.sendToWorker(msg);
        }
    }

    private void setUp(Context context) {
        // Calling init again replaces the database and dispatcher, starting a new worker thread.
        this.database = new EventDatabase(context, ReportConfig.getInstance().getAppPackageName());
        dispatcher = new EventDispatcher(database);
        initialized = true;
    }
}
