/*
 * Tracks the app's activities through Application lifecycle callbacks. It submits a breadcrumb
 * event for each create, resume, pause and destroy, and a running-time event when the app starts,
 * comes to the foreground, goes to the background and ends. Live activities sit in a SparseArray
 * keyed by the activity's hashCode, each with an ActivityRecord whose state is updated on resume
 * and pause. The first create into an empty map resets the timers, a stop with every record paused
 * marks the background, and an empty map after a destroy marks the end. Timestamps, durations and
 * the foreground flag are static, so all instances share them, while the map belongs to each
 * instance.
 */
package com.bridetra.code.analytics.crash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.store.EventReporter;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds the last resumed activity without keeping it from being garbage collected.
     */
    private WeakReference mCurrentActivity;

    /**
     * State codes stored in ActivityRecord.state; onResume and onPause are assigned in this class,
     * and the background check compares against onPause.
     */
    private static final int onCreate=0;
    private static final int onResume=1;
    private static final int onPause=2;
    private static final int onDestroy=3;
    /**
     * Wall-clock millisecond start times; 0 means "not set" and makes sendRunningLog report 0 for
     * that duration.
     */
    private static long run_time_start=0;
    private static long run_time_foreground_start=0;
    private static long run_time_background_start=0;
    /**
     * Durations in whole seconds, as last computed by sendRunningLog.
     */
    private static  long timeTotal=0;
    private static long timeForeground=0;
    private static long timeBackground=0;

    /**
     * Keyed by activity.hashCode(), so a later put with the same hash replaces the earlier record.
     */
    private SparseArray actArray=new SparseArray();
    private static boolean isForeGround=false;



        ActivityLifecycleTracker() {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(null !=activity){
            String name = activity.getClass().getName();
            EventReporter.submitEvent(CrashEvent.createEvent(RLog.format(name, ">>> %s onCreated <<<")), -1);
            // An empty map means a new run. The start time is set now and the other two timers are
            // cleared, so "dka_app_start" reports 0 for all three durations.
            if(actArray.size()==0){
                run_time_start= System.currentTimeMillis();
                run_time_background_start=0;
                run_time_foreground_start=0;
                sendRunningLog("dka_app_start");
            }
            actArray.put(activity.hashCode(),new ActivityRecord(name));

        }

    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        // Only the background-to-foreground transition restarts the foreground timer. If A resumes
        // at 0 s and B resumes at 3 s with no background in between, the timer still counts from 0
        // s.
        if(!isForeGround){
            isForeGround =true;
            run_time_foreground_start=System.currentTimeMillis();
            sendRunningLog("dka_app_becomeactive");

        }

        if(null != activity){
            mCurrentActivity = new WeakReference(activity);
            EventReporter.submitEvent(CrashEvent.createEvent(RLog.format(activity.getClass().getName(), ">>> %s onResumed <<<")), -1);
            // Only activities seen in onActivityCreated have records; others still get the
            // breadcrumb but no state change.
            ActivityRecord record = (ActivityRecord) actArray.get(activity.hashCode());
            if(record!=null) {
                RLog.i(record.describe());
                record.state = onResume;
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        if(null != activity){
            EventReporter.submitEvent(CrashEvent.createEvent(RLog.format(activity.getClass().getName(), ">>> %s onPaused <<<")), -1);
            ActivityRecord record= (ActivityRecord) actArray.get(activity.hashCode());
            if(record!=null){
                RLog.i(record.describe());
                record.state=onPause;
            }
        }
    }

    public void onActivityStopped(Activity activity) {
        if(null != activity){
           // Checked on stop, after the next activity of the app has resumed: the app counts as
           // backgrounded only when every tracked activity is paused; an empty map also counts.
           boolean checkIsAllBackGround=true;
            for(int i=0;i<actArray.size();i++){
                int key=actArray.keyAt(i);
                ActivityRecord record= (ActivityRecord) actArray.get(key);
                if(record.state!=onPause){
                  checkIsAllBackGround=false;
                    break;
                }
            }
            if(checkIsAllBackGround){
                    isForeGround =false;
                    // The foreground start is not reset here, so "dka_app_enterbackground" reports
                    // the time since the app last became active. For example, active at 10,000 ms
                    // and backgrounded at 42,000 ms reports 32.
                    run_time_background_start=System.currentTimeMillis();
                    sendRunningLog("dka_app_enterbackground");

            }

        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        if(null != activity) {
            EventReporter.submitEvent(CrashEvent.createEvent(RLog.format(activity.getClass().getName(), ">>> %s onDestroyed <<<")), -1);
            ActivityRecord record = (ActivityRecord) actArray.get(activity.hashCode());
            if (record != null) {
                RLog.i(record.describe());
                // The end event below fires whenever the map is empty after this call, even for an
                // activity that was never recorded.
                actArray.remove(activity.hashCode());
            }
            if(actArray.size()==0){
                sendRunningLog("dka_app_end");


            }
        }
    }
    /**
     * Turns each nonzero start into elapsed seconds with truncating division, leaving 0 for unset
     * starts, then submits them with the action. For example, start 10,000 ms and now 75,500 ms
     * give a total of 65, since 65,500 / 1000 truncates.
     */
    private void sendRunningLog(String action){
        RLog.i("action"+action+" "+run_time_start+" "+run_time_background_start+" "+run_time_foreground_start+" "+ System.currentTimeMillis());
        if(run_time_start!=0){
             timeTotal=(System.currentTimeMillis()-run_time_start)/1000;
        }else{
            timeTotal=0;
        }
        if(run_time_foreground_start!=0){
             timeForeground=(System.currentTimeMillis()-run_time_foreground_start)/1000;
        }else{
            timeForeground=0;
        }
        if(run_time_background_start!=0){
            timeBackground=(System.currentTimeMillis()-run_time_background_start)/1000;
        }else{
            timeBackground=0;
        }

        // Submitted with 1, while the lifecycle breadcrumbs use -1.
        EventReporter.submitEvent(CrashEvent.createRunningEvent(
                                            action
                                            ,timeTotal
                                            ,timeForeground
                                            ,timeBackground)
                                            ,1);
    }
}
