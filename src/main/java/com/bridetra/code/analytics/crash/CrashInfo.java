/*
 * A crash report built from a thread and a Throwable, with the cause chain turned into nested
 * CrashInfo instances. Only the outermost instance samples timestamp, CPU, memory, background
 * state and uptime; causes carry exception data only. buildReport produces a cached readable trace
 * and collectLines a flat list of lines. fillRecord places thread info, the sampled values and the
 * collectLines output in the JSON record that getPayload returns. getType returns status, which is
 * 0 unless setStatus changes it, as AnrReceiver does for ANRs.
 */
package com.bridetra.code.analytics.crash;

import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.common.device.DeviceInfo;
import com.bridetra.code.analytics.common.device.SystemInfo;
import com.bridetra.code.analytics.store.ReportEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CrashInfo implements ReportEvent {
    private final String processName;
    private final String threadName;
    private final String threadGroupName;
    private final Thread.State threadState;
    private final long threadId;
    private final int priority;
    private final int pid;
    /**
     * One nested CrashInfo per getCause level, built recursively in the constructor; recursion
     * stops at the first null cause.
     */
    private final CrashInfo cause;
    private final Throwable[] suppressed;
    private final StackTraceElement[] stackTrace;
    private final String exceptionClass;
    private final String message;
    private final Throwable throwable;
    private final Thread thread;
    private com.bridetra.code.analytics.common.ReportEvent logRecord;
    private  long timestamp;
    private boolean isCause;
    /**
     * Public entry point; the instance it builds is the top level, so it samples the device data.
     */
    public static CrashInfo create(Thread thread, Throwable throwable){
        return  createInternal(thread, throwable, false);
    }

    private static CrashInfo createInternal(Thread thread, Throwable throwable, boolean isCause){
        return new CrashInfo(thread,throwable,isCause);
    }


    /**
     * These defaults remain for cause instances, and memoryInfo also stays "unknown" below Jelly
     * Bean.
     */
    private String cpuInfo="unknown";
    private  String memoryInfo="unknown";
    private boolean isBackGround;
    private int status=0;

    private long timeRunTotal;


    @Override
    public int getType() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    private CrashInfo(Thread thread, Throwable throwable, boolean isCause){

        this.isCause = isCause;
        this.throwable=throwable;
        this.thread=thread;
        this.processName= SystemInfo.getProcessName( Process.myPid());
        this.threadName=thread.getName();
        this.priority=thread.getPriority();
        this.threadState=thread.getState();
        this.threadId=thread.getId();
        this.pid= Process.myPid();
        final ThreadGroup group = thread.getThreadGroup();
        if (group != null) {
            this.threadGroupName = group.getName();
        } else {
            this.threadGroupName = "null";
        }
        exceptionClass=throwable.getClass().getName();
        message=throwable.getMessage();
        stackTrace=throwable.getStackTrace();
        if(throwable.getCause()!=null){
            cause=createInternal(thread,throwable.getCause(),true);
        }else{
            cause=null;
        }

        // getSuppressed exists from API 19; older devices get null and no suppressed lines.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            suppressed=throwable.getSuppressed();
        }else{
            suppressed=null;
        }
        // Only the top-level report samples the device; nested causes skip these calls.
        if(!this.isCause){
            timestamp=System.currentTimeMillis()/1000;
            cpuInfo=  SystemInfo.getCpuUsage();
            isBackGround= SystemInfo.isAppBackground();
            this.timeRunTotal= DeviceInfo.getUptimeSeconds();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                memoryInfo = SystemInfo.getMemoryInfo(0);
            }

        }

    }

    /**
     * Set by the first buildReport and returned from then on; an empty result is rebuilt on each
     * call.
     */
    private String cachedReport;

    public String describeThread() {

        return new StringBuilder()
            .append("Thread").append(" :\t")
            .append("[ ").append("Process").append(" : ").append(processName).append("]").append(" \t")
            .append("[ ").append("Name").append(" : ").append(threadName).append("]").append(" \t")
            .append("[ ").append("Pid").append(" : ").append(pid).append("]").append(" \t")
            .append("[ ").append("Id").append(" : ").append(threadId).append("]").append(" \t")
            .append("[ ").append("State").append(" : ").append(threadState).append("]").append("\n")
            .toString();
    }

    public String buildReport() {
        if (!TextUtils.isEmpty(cachedReport)) {
            return cachedReport;
        }

        // The package of this class is the filter prefix, so a frame in
        // com.bridetra.code.analytics.crash.AnrError is left out while com.example.Main is kept.
        final String className = CrashInfo.class.getName();
        final String ownPackage = className.substring(0, className.lastIndexOf("."));

        final StringBuilder sb = new StringBuilder();

        sb.append(exceptionClass).append("\t")
          .append(message)
          .append("\n");
        for (final StackTraceElement element : stackTrace) {
            if (!element.getClassName().startsWith(ownPackage)) {
                sb.append("\tat ")
                  .append(element)
                  .append("\n");
            }
        }

        // Each cause appends its own report recursively and caches it in its own instance.
        if (cause != null) {
            sb.append("Caused by: ")
              .append(cause.buildReport());
        }

        // Suppressed throwables contribute only their localized message, with no stack frames.
        if (suppressed != null) {
            for (final Throwable throwable : suppressed) {
                sb.append("Suppressed: ")
                  .append(throwable.getLocalizedMessage())
                  .append("\n");
            }
        }
        cachedReport = sb.toString();
        return cachedReport;
    }

    /**
     * Appends to the caller's list and returns it: a "class message" line, frames outside this
     * package, then "Caused by" and the cause's lines, recursively; suppressed throwables are not
     * included. For example, RuntimeException("x") caused by an ArithmeticException yields
     * "java.lang.RuntimeException x", its frames, "Caused by", then "java.lang.ArithmeticException
     * divide by zero" and its frames.
     */
    public List collectLines(List outList) {
        final String className = CrashInfo.class.getName();
        final String ownPackage = className.substring(0, className.lastIndexOf("."));
        // A null message appears as "null" through string concatenation.
        outList.add(exceptionClass + " " + message);
        for (StackTraceElement stackTraceElement : this.stackTrace) {
            if (!stackTraceElement.getClassName().startsWith(ownPackage)) {
                outList.add(stackTraceElement.toString());
            }
        }
        if (cause != null) {
            outList.add("Caused by");
            cause.collectLines(outList);
        }
        return outList;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Thread getThread() {
        return thread;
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
        RLog.u(this.describeThread());
        RLog.u(this.buildReport());
    }
    /**
     * Called lazily from getPayload, so operatetime is the time of the first payload request,
     * which can differ from the timestamp taken at construction.
     */
    private void fillRecord(CrashInfo event) {
        if (event.logRecord == null)
            event.logRecord = com.bridetra.code.analytics.common.ReportEvent.create();

        event.logRecord.put("operatetime",System.currentTimeMillis()/1000+"");
        event.logRecord.put("action","dka_app_crash");
        // A null process or thread name is written as "unknown".
        event.logRecord.putMsg("threadInfo",(event.processName!=null?event.processName:"unknown")+"|"+(event.threadName!=null?event.threadName:"unknown"));
        event.logRecord.putMsg("time_run_total",event.timeRunTotal+"");
        event.logRecord.putMsg("cpuInfo",event.cpuInfo);
        event.logRecord.putMsg("crashName",event.exceptionClass);
        event.logRecord.putMsg("crashMessage",event.message);
        event.logRecord.putMsg("memoryInfo",event.memoryInfo);
        event.logRecord.putMsg("isBackGround",event.isBackGround +"");
        // The "isRoot" key holds the value of SystemInfo.isMainProcess().
        event.logRecord.putMsg("isRoot",SystemInfo.isMainProcess());
        List crashLines= collectLines(new ArrayList());
        JSONArray crashArray=new JSONArray();
        for (Object crashLine : crashLines) {
            crashArray.put(crashLine);
        }
        event.logRecord.putMsg("stackTrace",crashArray);

    }

}
