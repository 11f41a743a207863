/*
 * Builds a report event of type 2 from an action name and caller properties, held in a common
 * ReportEvent that supplies the JSON payload and the indented debug log.
 */
package com.bridetra.code.analytics.record;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.store.ReportEvent;

import java.util.Map;

public class EventRecord implements ReportEvent {
    private final com.bridetra.code.analytics.common.ReportEvent properties;

    private EventRecord(String action, Map properties) {
        this.properties = com.bridetra.code.analytics.common.ReportEvent.create();
        // Seconds since the epoch as a string, e.g. 12345678 ms gives "12345"; 'action', then the
        // global properties, then the caller's map are put after it.
        this.properties.put("operatetime", (System.currentTimeMillis() / 1000) + "");
        this.properties.put("action", action);
        this.properties.putAll(ReportConfig.getInstance().getLogConfig().getGlobalProperties());
        this.properties.putAll(properties);
    }

    static EventRecord create(String action, Map properties) {
        return new EventRecord(action, properties);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getPayload() {
        return properties.toJsonString();
    }

    @Override
    public void printLog() {
        RLog.u(properties.toIndentedString(2));
    }
}
