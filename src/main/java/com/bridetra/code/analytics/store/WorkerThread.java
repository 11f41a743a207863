package com.bridetra.code.analytics.store;

import android.os.HandlerThread;

/**
 * The thread whose looper runs the dispatcher's WorkerHandler.
 */
class WorkerThread extends HandlerThread {

    WorkerThread(EventDispatcher dispatcher, String name) {
        // The looper exists only once this thread has been started.
        super(name);
    }
}
