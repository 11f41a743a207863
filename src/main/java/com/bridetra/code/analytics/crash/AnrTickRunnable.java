/*
 * Posted by AnrWatchDog to the main thread. Each run advances the watchdog's tick counter,
 * wrapping to 0 at Integer.MAX_VALUE, and records the thread it ran on.
 */
package com.bridetra.code.analytics.crash;

class AnrTickRunnable implements Runnable {
    final AnrWatchDog watchdog;

    AnrTickRunnable(AnrWatchDog watchdog) {
        this.watchdog = watchdog;
    }

    public void run() {
        watchdog.tickCount = ++watchdog.tickCount == Integer.MAX_VALUE ? 0 : watchdog.tickCount;
        AnrWatchDog.watchedThread=Thread.currentThread();
    }
}
