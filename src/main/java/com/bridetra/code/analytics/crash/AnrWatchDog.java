/*
 * A background thread that detects a stalled main thread. Each round posts AnrTickRunnable to the
 * main looper, sleeps timeoutMs, and if tickCount has not moved, builds an AnrError and passes it
 * to the listener. The reported flag limits one stall to one report until ticks resume. While the
 * static paused flag is set, rounds only sleep. An interrupt during sleep goes to the policy and
 * ends the thread.
 */
package com.bridetra.code.analytics.crash;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.code.analytics.RLog;

class AnrWatchDog extends Thread {
    private static final AnrListener defaultListener = new DefaultAnrListener();
    private static final AnrPolicy defaultPolicy = new DefaultAnrPolicy();
    private AnrListener listener;
    private AnrPolicy policy;
    private final Handler mainHandler;
    /**
     * Static, so setPaused on any instance pauses every watchdog.
     */
    private static boolean paused =false;
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private final int timeoutMs;

    /**
     * Volatile because the main thread writes it in AnrTickRunnable and this thread reads it.
     */
    volatile int tickCount;

    private boolean reported;

    private final Runnable tickRunnable;

    static Thread watchedThread;

    public AnrWatchDog() {
        this(5000);
    }

    AnrWatchDog(int timeoutMs) {
        this.listener = defaultListener;
        this.policy = defaultPolicy;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.tickCount = 0;
        this.reported = false;
        this.tickRunnable = new AnrTickRunnable(this);
        this.timeoutMs = timeoutMs;
    }

    AnrWatchDog setListener(AnrListener listener) {
        if (listener == null) {
            this.listener = defaultListener;
        } else {
            this.listener = listener;
        }
        return this;
    }

    @Override
    public void run() {
        this.setName("ANRWatchDog");

        while(!this.isInterrupted()) {
            int lastTick = this.tickCount;
            if(!paused){
                // post returns false when the main looper is exiting; then no check runs, a log
                // line is written, and the loop goes straight to the next round.
                if (this.mainHandler.post(this.tickRunnable)) {

                    try {
                        Thread.sleep(this.timeoutMs);
                        // For example, with a 5000 ms timeout and a count of 7 before posting: if
                        // the main thread has not run the tick after 5 s, the count is still 7 and
                        // the stall is reported once.
                        if(this.tickCount == lastTick ) {
                            if (!this.reported) {
                                AnrError error = AnrError.create();
                                this.listener.onAppNotResponding(error);
                                this.reported = true;
                            }
                        } else {
                            // Any progress clears reported, so a later stall is reported again.
                            if(tickCount != lastTick){
                                this.reported = false;
                            }
                        }
                        continue;
                    } catch (InterruptedException e) {
                        this.policy.onInterrupted(e);
                        return;
                    }
                }
                RLog.i("ANRWatch isInterrupted:"+ isInterrupted());
            }else{
                try {
                    Thread.sleep(this.timeoutMs);
                } catch (InterruptedException e) {
                    this.policy.onInterrupted(e);
                    return;
                }
            }
        }

    }

}
