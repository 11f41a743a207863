/*
 * Holds upload settings in a single eagerly built instance: required network, batch size, flush
 * interval, cache size, the valid and open flags, global properties and the restart-for-ANR flag.
 * Each field starts from its DEFAULT_ constant and changes only through setters, including those
 * ConfigResponseHandler calls with the server's reply after updateConfig.
 */
package com.bridetra.code.analytics.record;

import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.common.NET;
import com.bridetra.code.analytics.common.ReportEvent;
import com.bridetra.code.analytics.upload.HttpPoster;

import java.util.Map;

public class RecordConfig {

    private NET defaultNet = DEFAULT_NET;

    private int defaultCount = DEFAULT_COUNT;

    /**
     * Seconds between scheduled flushes; WorkerHandler multiplies it by 1000 to get the delay.
     */
    private int defaultInterval = DEFAULT_TIME;

    /**
     * Cache limit in bytes, which EventDatabase weighs against the database file length.
     */
    private long defaultCache = DEFAULT_CACHE;

    private boolean valid = true;

    private boolean isOpen = true;

    private Map globalProperties;

    private boolean defaultRestartForANR = DEFAULT_RESTART_FOR_ANR;

    public static final NET DEFAULT_NET = NET.NET_DEFAULT;

    /**
     * Upload batch size; WorkerHandler also flushes at once when the stored row count exceeds it,
     * e.g. at the 11th stored row with this default.
     */
    public static final int DEFAULT_COUNT = 10;

    public static final int DEFAULT_TIME = 60;

    /**
     * 33,554,432 bytes, i.e. 32 MiB.
     */
    public static final long DEFAULT_CACHE = 32 * 1024 * 1024;

    private static boolean DEFAULT_RESTART_FOR_ANR = false;

    /**
     * Eagerly created, so getInstance() never returns null; declared after the defaults, which
     * its fields start from.
     */
    private static RecordConfig recordConfig = new RecordConfig();

    public static RecordConfig getInstance() {
        return recordConfig;
    }

    private RecordConfig() {

    }

    public final NET getReportNetState() {
        return defaultNet;
    }

    public final int getMaxReportCount() {
        return defaultCount;
    }

    public final long getMaxCacheSize() {
        return defaultCache;
    }

    public final int getMaxReportInterval() {
        return defaultInterval;
    }

    public final Map getGlobalProperties() {
        return globalProperties;
    }

    public final boolean isValid() {
        return valid;
    }

    public boolean isRestartForANR() {
        return defaultRestartForANR;
    }

    public void setRestartForANR(boolean defaultRestartForANR) {
        this.defaultRestartForANR = defaultRestartForANR;
    }

    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    public final boolean isOpen() {
        return isOpen;
    }

    public final void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setGlobalProperties(Map globalProperties) {
        this.globalProperties = globalProperties;
    }

    public void setNet(NET defaultNet) {
        this.defaultNet = defaultNet;
    }

    public void setMaxReportCount(int defaultCount) {
        this.defaultCount = defaultCount;
    }

    public void setFlushInterval(int defaultInterval) {
        this.defaultInterval = defaultInterval;
    }

    public void setMaxCache(long defaultCache) {
        this.defaultCache = defaultCache;
    }

    /**
     * Posts an empty ReportEvent's JSON to the report URL with a ConfigResponseHandler as
     * callback, which writes the reply's settings into getInstance().
     */
    public static void updateConfig() {
        HttpPoster.post(ReportConfig.getInstance().getReportUrl(), ReportEvent.create().toJsonString(),
                new ConfigResponseHandler());
    }
}
