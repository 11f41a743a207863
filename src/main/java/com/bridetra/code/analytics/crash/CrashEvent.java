/*
 * A report event for breadcrumbs and running-time records that captures the calling thread and
 * process when built. createEvent stores free text under "payload" with action "unknown".
 * createRunningEvent stores total, foreground and background seconds as strings under the given
 * action. Both constructors build a common ReportEvent record holding operatetime, action and the
 * msg JSON; getPayload serialises it and printLog logs it indented with 2 spaces. getType returns
 * 1 for every instance.
 */
package com.bridetra.code.analytics.crash;

import android.os.Process;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.common.ReportEvent;
import com.bridetra.code.analytics.common.device.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the store ReportEvent interface, while logRecord is the common ReportEvent type; the
 * two share a simple name, hence the qualified name.
 */
public class CrashEvent implements com.bridetra.code.analytics.store.ReportEvent {
    private final String processName;
    private final String threadName;
    private final String groupName;
    private final Thread.State threadState;
    private final long threadId;
    private final int priority;
    private final int pid;
    private  final  String payload;
    private final  String action;
    /**
     * Filled by the constructors and placed into logRecord under "msg".
     */
    private JSONObject msgJson;

    private ReportEvent logRecord;

    /**
     * Breadcrumb form: the action is "unknown", and msg holds the payload under "payload".
     */
    private CrashEvent(Thread thread, String payload){
        this.msgJson=new JSONObject();
        this.processName= SystemInfo.getProcessName( Process.myPid());
        this.threadName=thread.getName();
        this.priority=thread.getPriority();
        this.threadState=thread.getState();
        this.threadId=thread.getId();
        this.pid= Process.myPid();
        final ThreadGroup group = thread.getThreadGroup();
        if (group != null) {
            this.groupName = group.getName();
        } else {
            // Thread.getThreadGroup returns null once a thread has terminated.
            this.groupName = "null";
        }
        this.payload=payload;
        try {
            this.msgJson.put("payload",payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.action="unknown";
        fillRecord(this);
    }

    public CrashEvent(Thread thread, String action_name,long time_run_total ,long timeForeground ,long timeBackground){
        this.msgJson=new JSONObject();
        this.processName= SystemInfo.getProcessName( Process.myPid());
        this.threadName=thread.getName();
        this.priority=thread.getPriority();
        this.threadState=thread.getState();
        this.threadId=thread.getId();
        this.pid= Process.myPid();
        final ThreadGroup group = thread.getThreadGroup();
        if (group != null) {
            this.groupName = group.getName();
        } else {
            // Unlike the breadcrumb constructor, a missing group is named "unknown" here.
            this.groupName = "unknown";
        }
        try {
            // Numbers are stored as strings, so 65 becomes "65".
            this.msgJson.put("time_run_total",time_run_total+"");
            msgJson.put("time_run_foreground",timeForeground+"");
            msgJson.put("time_run_background",timeBackground+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For running events the payload field is the msg JSON text, such as
        // {"time_run_total":"65",...}.
        this.payload=msgJson.toString();
        this.action=action_name;
        fillRecord(this);
    }

    public static CrashEvent createEvent(String payload){
        return new CrashEvent(Thread.currentThread(),payload);
    }

    public static CrashEvent createRunningEvent(String action_name,long time_run_total ,long timeForeground ,long timeBackground){
        return new CrashEvent(Thread.currentThread(),action_name,time_run_total,timeForeground,timeBackground);
    }


    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getPayload() {
        if (logRecord == null) {
            fillRecord(this);
        }
        return logRecord.toJsonString();
    }

    @Override
    public void printLog() {
        if (logRecord == null) {
            fillRecord(this);
        }
        RLog.u(logRecord.toIndentedString(2));
    }

    /**
     * Creates the record once, then overwrites its three keys. operatetime is wall-clock seconds
     * as a string, so 75,500 ms gives "75".
     */
    private void fillRecord(CrashEvent event) {
        if (event.logRecord == null)
            event.logRecord = ReportEvent.create();

        event.logRecord.put("operatetime",System.currentTimeMillis()/1000+"");
        event.logRecord.put("action", event.action);
        event.logRecord.put("msg",event.msgJson);

    }

}
