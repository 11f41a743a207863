package com.bridetra.code.analytics.store;

/**
 * An event that the dispatcher stores and uploads; its type 0 marks a crash that is handed on
 * after the upload.
 */
public interface ReportEvent {
    int getType();

    /**
     * The stored and uploaded text; LifecycleTest parses it as a JSON object.
     */
    String getPayload();

    void printLog();
}
