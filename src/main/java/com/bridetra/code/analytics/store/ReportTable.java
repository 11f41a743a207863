/*
 * Gives the table name, events, that the content provider queries, inserts into and deletes from.
 */
package com.bridetra.code.analytics.store;

public enum ReportTable {
    EVENTS("events");

    private final String name;

    ReportTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
