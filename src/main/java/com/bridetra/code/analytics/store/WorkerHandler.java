/*
 * Runs on the dispatcher's worker thread and acts on each Message by its what code: 1, 4 and 0
 * insert the event into the database, with 0 deferring the upload, while 2 and 3 only flush. Other
 * codes are logged and ignored.
 */
package com.bridetra.code.analytics.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.record.RecordConfig;

class WorkerHandler extends Handler {

    final EventDispatcher dispatcher;

    WorkerHandler(EventDispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        RLog.i("msg:" + msg.what);
        try {
            // 1 and 4: store the event and upload right away
            if (msg.what == 1 || msg.what == 4) {
                ReportEvent message = (ReportEvent) msg.obj;
                dispatcher.insertEvent(message);
                dispatcher.flushEvents(message);
                return;
            } else if (msg.what == 2) {
                dispatcher.flushEvents(null);
            } else if (msg.what == 0) {
                // store the event; upload once enough are queued or after the interval (what 3)
                Message flushMessage = dispatcher.copyMessage(msg);
                flushMessage.what = 3;
                ReportEvent eventMessage = (ReportEvent) flushMessage.obj;
                int messageCount = dispatcher.insertEvent(eventMessage);
                RLog.i("msg.count:" + messageCount);
                // -2 means old rows could not be trimmed for space, so a flush is tried to make
                // room.
                if (messageCount == -2) {
                    dispatcher.flushEvents(null);
                }
                int reportWaitNumber;
                RecordConfig recordConfig = ReportConfig.getInstance().getLogConfig();
                reportWaitNumber = null == recordConfig?RecordConfig.DEFAULT_COUNT:recordConfig.getMaxReportCount();
                // With the default count of 10, an insert returning 11 queues an immediate what 2
                // flush; 10 or fewer schedules what 3 after the interval, 60000 ms by default, and
                // each such insert adds another pending what 3 until flushEvents clears them.
                if (messageCount > reportWaitNumber) {
                    flushMessage.what = 2;
                    dispatcher.sendMessageSafely(flushMessage);
                } else {
                    int interval = null == recordConfig? RecordConfig.DEFAULT_TIME : recordConfig.getMaxReportInterval();
                    this.sendMessageDelayed(flushMessage, interval * 1000);
                }
                return;
            } else if (msg.what == 3) {
                dispatcher.flushEvents(null);
            } else {
                RLog.i("what:" + msg.what);
            }
        } catch (RuntimeException e) {
            // Logged and rethrown, so the failure still reaches the looper.
            RLog.e("Worker threw an unhandled exception" + e.getLocalizedMessage());
            throw e;
        }
    }
}
