/*
 * Default watchdog policy that logs, through RLog, the message of the interruption that ends the
 * watchdog thread.
 */
package com.bridetra.code.analytics.crash;

import com.bridetra.code.analytics.RLog;

class DefaultAnrPolicy implements AnrPolicy {
    @Override
    public void onInterrupted(InterruptedException exception) {
        RLog.e("ANR watchdog interrupted: " + exception.getMessage());
    }
}
