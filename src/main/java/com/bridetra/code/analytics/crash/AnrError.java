/*
 * Builds an Error whose cause chain carries the stack of each captured thread, so an ANR report
 * shows what the threads were doing. create() gathers stacks into a TreeMap ordered by
 * ThreadComparator, keeps the main thread even when its stack is empty, then wraps one AnrError
 * per thread around an innermost "ANR happen" error.
 */
package com.bridetra.code.analytics.crash;

import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class AnrError extends Error {
    public AnrError(String detailMessage) {
        super(detailMessage);
    }

    public AnrError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Skips capturing the creation site; create() sets each instance's stack from the captured
     * thread stacks instead.
     */
    @Override
    public Throwable fillInStackTrace() {
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }

    static AnrError create() {
        Thread mainThread = Looper.getMainLooper().getThread();
        Map<Thread, StackTraceElement[]> stackTrace = new TreeMap<Thread, StackTraceElement[]>(new ThreadComparator(mainThread));

        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // Threads with empty stacks are dropped, except the main thread.
            if (entry.getKey() != mainThread && entry.getValue().length <= 0) {
                continue;
            }
            stackTrace.put(entry.getKey(), entry.getValue());
        }

        // The main thread may be absent from getAllStackTraces, so its stack is fetched directly.
        if(!stackTrace.containsKey(mainThread)) {
            stackTrace.put(mainThread, mainThread.getStackTrace());
        }

        // each thread wraps the previous one; the main thread sorts last and ends up outermost
        AnrError error = new AnrError("ANR happen");
        for (Map.Entry<Thread, StackTraceElement[]> entry : stackTrace.entrySet()) {
            error = new AnrError(entry.getKey().getName(), error);
            error.setStackTrace(entry.getValue());
        }
        return error;
    }

}
