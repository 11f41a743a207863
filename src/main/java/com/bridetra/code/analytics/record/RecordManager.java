package com.bridetra.code.analytics.record;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.store.EventReporter;

import java.util.Map;

/**
 * Turns the API's logs into event records for the reporter.
 */
public class RecordManager {

    public static void init() {
        // ReportConfig's log config becomes the same RecordConfig singleton that record checks.
        ReportConfig.getInstance().setLogConfig(RecordConfig.getInstance());
    }

    /**
     * mode 0 stores the record for the next batch, mode 1 uploads it at once; while the app id is
     * invalid or reporting is closed the record is dropped.
     */
    public static void record(String type, Map data, int mode) {
        RecordConfig recordConfig = RecordConfig.getInstance();
        // Both flags are read on every call, so a config reply that closes reporting drops later
        // records.
        if (!recordConfig.isValid() || !recordConfig.isOpen()) {
            RLog.u("Reporting is closed or the app id is invalid, dropping: " + type);
            return;
        }
        EventReporter.submitEvent(EventRecord.create(type, data), mode);
    }

    public static void flush() {
        EventReporter.flush();
    }
}
