/*
 * Owns a worker thread with a WorkerHandler on its looper, stores events into EventDatabase and
 * uploads them in batches. Callers post Messages, and the handler calls insertEvent and
 * flushEvents on the worker thread, with inserts and batch fetches done under the database
 * object's lock. flushEvents checks the network, then fetches, posts and deletes batches until no
 * rows remain or a post gets no reply.
 */
package com.bridetra.code.analytics.store;

import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.common.NET;
import com.bridetra.code.analytics.common.device.SystemInfo;
import com.bridetra.code.analytics.crash.CrashReporter;
import com.bridetra.code.analytics.record.RecordConfig;
import com.bridetra.code.analytics.upload.HttpPoster;
import com.bridetra.code.analytics.upload.UploadPayload;

import java.util.Locale;

public class EventDispatcher {
    private final EventDatabase database;
    private final Object lock = new Object();
    /**
     * Static, so every dispatcher shares it; sendToWorker creates it lazily once the worker
     * thread's looper exists.
     */
    private static WorkerHandler handler;
    private final HandlerThread workerThread = new WorkerThread(this, "com.bridetra.code.analytics.store.MessageWork");

    void sendToWorker(Message message) {
        // A missing handler is rebuilt here, bound to this dispatcher's worker looper.
        if (null == handler || null == handler.getLooper()) {
            RLog.i("what" + message.what + "");
            if (workerThread.getLooper() != null) {
                handler = new WorkerHandler(this, workerThread.getLooper());
            } else {
                RLog.i("thread.getLooper()==null");
            }
        }
        handler.sendMessage(message);
    }

    Message copyMessage(Message original) {
        return Message.obtain(original);
    }

    Message obtainMessage(int what) {
        Message message = Message.obtain();
        message.what = what;
        return message;
    }

    void requestFlush() {
        sendToWorker(obtainMessage(2));
    }

    int insertEvent(ReportEvent message) {
        int messageCount;
        // Locks the database so an insert and a batch fetch in flushEvents do not interleave.
        synchronized (database) {
            messageCount = database.insert(message.getPayload());
            // A negative count, -1 or -2 from EventDatabase.insert, throws in debug mode and is
            // only logged otherwise; the count is still returned.
            if (messageCount < 0) {
                String error = "Failed to insert the event: " + message.getPayload();
                if (ReportConfig.getInstance().isDebug()) {
                    throw new IllegalStateException(error);
                } else {
                    RLog.e(error);
                }
            }
        }
        return messageCount;
    }

    EventDispatcher(EventDatabase database) {
        this.workerThread.start();
        this.database = database;
    }

    public void sendMessageSafely(Message message) {
        // Unlike sendToWorker, a missing handler is not rebuilt here; the message is dropped.
        synchronized (lock) {
            if (null == handler) {
                RLog.i("Dead worker dropping a message: " + message.what);
                return;
            }
            handler.sendMessage(message);
        }
    }

    public void flushEvents(ReportEvent message) {
        // Cancels any pending what 3 delayed flush, since this flush covers those rows.
        handler.removeMessages(3);
        try {
            if (!SystemInfo.isNetworkConnected()) {
                return;
            } else {
                NET currentNet = SystemInfo.getNet();
                RecordConfig recordConfig = ReportConfig.getInstance().getLogConfig();
                // Networks are compared by enum order: with a configured ordinal of 2 and a
                // current ordinal of 1, the flush stops.
                NET localNet = null == recordConfig ? RecordConfig.DEFAULT_NET : recordConfig.getReportNetState();
                // only upload when the current network is at least the configured one
                if (localNet.ordinal() > currentNet.ordinal()) {
                    return;
                }
            }
        } catch (Exception e) {
            // If the check throws, the exception is only printed and the upload goes ahead.
            e.printStackTrace();
        }
        boolean hasMore = true;
        while (hasMore) {
            RecordCache eventCache;
            synchronized (database) {
                RecordConfig logConfig = ReportConfig.getInstance().getLogConfig();
                int batchSize = null == logConfig?RecordConfig.DEFAULT_COUNT:logConfig.getMaxReportCount();
                eventCache = database.fetchEvents(ReportTable.EVENTS, batchSize);
            }
            if (null == eventCache) {
                return;
            }
            String lastId = eventCache.getLastId();
            UploadPayload payload = UploadPayload.create(eventCache);
            String query = payload.buildQuery();
            RLog.i(payload.describe());
            RLog.u("post:" + query);
            // An empty query means the batch cannot be sent, so it is deleted and the loop goes on
            // while rows remain.
            if (TextUtils.isEmpty(query)) {
                int deleteMessageCount = database.deleteEventsUpTo(lastId, ReportTable.EVENTS);
                hasMore = 0 < deleteMessageCount;
                RLog.i("记录数据出错，删除");
                continue;
            }

            String response = null;
            try {
                response = HttpPoster.post(ReportConfig.getInstance().getReportUrl(), query);
            } finally {
                // Runs even when post throws, and the exception then propagates. Any non-empty
                // reply counts as success and deletes the batch, looping while rows remain; an
                // empty reply ends the loop and keeps the rows for a later flush.
                boolean success = true;
                boolean isDebugMode = ReportConfig.getInstance().isDebug();
                if (!TextUtils.isEmpty(response)) {
                    if (isDebugMode) {
                        RLog.i(response);
                    }
                } else {
                    success = false;
                }
                if (success) {
                    int deleteMessageCount = database.deleteEventsUpTo(lastId, ReportTable.EVENTS);
                    hasMore = 0 < deleteMessageCount;
                    RLog.u(String.format(Locale.CHINA, "Events flushed. [Remaining = %d]", deleteMessageCount));
                } else {
                    hasMore = false;
                }
            }
        }
        // A type 0 event, passed in by WorkerHandler for what 1 or 4, goes to CrashReporter once
        // the loop ends; the early returns for no network or no rows skip it.
        if (null != message && 0 == message.getType()) {
            RLog.i("上传结束、重启应用");
            CrashReporter.handleCrash(message);
        }
        return;
    }
}
