package com.bridetra.code.analytics.crash;

/**
 * ActivityLifecycleTracker's record of one live activity and its last lifecycle state.
 */
class ActivityRecord {
    final String name;
    /**
     * Starts at 0 until a lifecycle state has been recorded.
     */
    int state = 0;

    ActivityRecord(String name) {
        this.name = name;
    }

    String describe() {
        return name + " state:" + state;
    }
}
