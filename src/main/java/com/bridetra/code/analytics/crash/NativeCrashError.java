package com.bridetra.code.analytics.crash;

import android.os.Looper;

/**
 * Stands for a crash in native code, with the main thread's stack.
 */
public class NativeCrashError extends Error {
    public NativeCrashError(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Blanks the trace of this error itself; create sets the main thread's stack afterward.
     */
    @Override
    public Throwable fillInStackTrace() {
        // The constructor calls this, so the creating thread's own stack is never captured.
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }

    static NativeCrashError create() {
        Thread mainThread = Looper.getMainLooper().getThread();
        NativeCrashError error = new NativeCrashError("Native crash happen in " + mainThread.getName());
        // The trace is the main thread's at this moment, whichever thread calls create.
        error.setStackTrace(mainThread.getStackTrace());
        return error;
    }
}
