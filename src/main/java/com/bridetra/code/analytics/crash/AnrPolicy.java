package com.bridetra.code.analytics.crash;

/**
 * Told when the watchdog thread is interrupted, which ends it.
 */
public interface AnrPolicy {
    /**
     * DefaultAnrPolicy only logs the exception's message.
     */
    void onInterrupted(InterruptedException exception);
}
