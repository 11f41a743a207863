package com.bridetra.code.analytics.crash;

/**
 * Told by the watchdog when the main thread has not run its tick in time.
 */
public interface AnrListener {
    /**
     * DefaultAnrListener only logs the error's message.
     */
    void onAppNotResponding(AnrError error);
}
