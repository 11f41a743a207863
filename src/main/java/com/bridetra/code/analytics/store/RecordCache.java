package com.bridetra.code.analytics.store;

import org.json.JSONArray;

/**
 * One batch of stored records, with the highest row id in it.
 */
public class RecordCache {
    private final String lastId;
    private final JSONArray records;

    /**
     * Keeps the given array itself, so later changes to it show through getRecords.
     */
    RecordCache(String lastId, JSONArray records) {
        this.lastId = lastId;
        this.records = records;
    }

    public String getLastId() {
        return lastId;
    }

    public JSONArray getRecords() {
        return records;
    }
}
