/*
 * Default ANR listener that logs the error's message as an error through RLog.
 */
package com.bridetra.code.analytics.crash;

import com.bridetra.code.analytics.RLog;

class DefaultAnrListener implements AnrListener {
    @Override
    public void onAppNotResponding(AnrError error) {
        RLog.e("ANR: " + error.getMessage());
    }
}
