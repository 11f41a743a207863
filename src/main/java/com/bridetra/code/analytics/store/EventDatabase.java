/*
 * Keeps event payloads as rows of the events table, reached through a ContentResolver at a
 * provider URI built from the authority. insert trims the oldest batch of up to 100 rows when the
 * database file outgrows its limit, fetchEvents returns the oldest rows with the id of the last
 * one, and deleteEventsUpTo removes rows up to that id once the batch is handled. insert and
 * deleteEventsUpTo return the rows left, or a negative code.
 */
package com.bridetra.code.analytics.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.record.RecordConfig;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventDatabase {

    private final Context context;
    private final File databaseFile;
    private ContentResolver resolver;
    private Uri contentUri;

    /**
     * Falls back to the 32 MiB default when no log config is set or reading it throws.
     */
    private long getCacheLimit() {
        try {
            RecordConfig logConfig = ReportConfig.getInstance().getLogConfig();
            return null == logConfig ? RecordConfig.DEFAULT_CACHE : logConfig.getMaxCacheSize();
        } catch (Exception e) {
            e.printStackTrace();
            return RecordConfig.DEFAULT_CACHE;
        }
    }

    private boolean hasEnoughSpace() {
        if (databaseFile.exists()) {
            // The file counts as too large only when its length exceeds both the usable disk space
            // and the cache limit: with a 40 MiB file, 10 MiB usable and the 32 MiB limit, the
            // larger value is 32 MiB, below 40, so insert trims old rows.
            long size = Math.max(databaseFile.getUsableSpace(), getCacheLimit());
            return size >= databaseFile.length();
        } else {
            return true;
        }
    }

    public EventDatabase(Context context, String authority) {
        this.context = context;
        resolver = this.context.getContentResolver();
        this.databaseFile = this.context.getDatabasePath(authority);
        contentUri = Uri.parse("content://" + authority + ".ReportDataContentProvider/" + ReportTable.EVENTS.getName());
    }

    public int insert(String data) {
        Cursor cursor = null;
        // -1 is returned when an exception occurs before the count is read, -2 when trimming finds
        // no rows or its delete fails.
        int messageCount = -1;
        try {
            if (!hasEnoughSpace()) {
                RLog.i("There is not enough space left on the device to store events, so will delete some old events");
                ReportTable eventTable = ReportTable.EVENTS;
                RecordCache eventCache = fetchEvents(eventTable, 100);
                if (eventCache == null) {
                    return -2;
                } else {
                    messageCount = deleteEventsUpTo(eventCache.getLastId(), eventTable);
                    if (messageCount < 0) {
                        return -2;
                    }
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("data", data);
            contentValues.put("created_at", System.currentTimeMillis());
            resolver.insert(contentUri, contentValues);
            // The count comes from querying every row after the insert, so it is the total queued,
            // which WorkerHandler compares with the batch size.
            cursor = resolver.query(contentUri, null, null, null, null);
            if(cursor != null){
                messageCount = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return messageCount;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return messageCount;
    }

    public int deleteEventsUpTo(String lastId, ReportTable table) {
        Cursor cursor = null;
        int messageCount = -1;
        try {
            // Removes every row with an id up to lastId, the last row of a fetched batch.
            resolver.delete(contentUri, "_id" + " <= ?", new String[]{lastId});
            cursor = resolver.query(contentUri, null, null, null, null);
            if(cursor != null){
                messageCount = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return messageCount;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return messageCount;
    }

    public RecordCache fetchEvents(ReportTable table, int limit) {
        Cursor cursor = null;
        JSONArray arr = new JSONArray();
        String lastId = null;
        String queueTable = table.getName();
        try {
            // The LIMIT clause rides on the sort-order argument, giving the oldest rows first by
            // created_at.
            cursor = resolver.query(contentUri, null, null, null, "created_at" + " ASC" + " LIMIT " + String.valueOf(limit));
            if(cursor != null){
                while (cursor.moveToNext()){
                    // Only the final row's id is kept, as the upper bound for deleteEventsUpTo.
                    if (cursor.isLast()){
                        lastId = cursor.getString(cursor.getColumnIndex("_id"));
                    }
                    // A row whose data is not valid JSON is left out of the array without stopping
                    // the loop.
                    try {
                        JSONObject dataObject = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
                        arr.put(dataObject);
                    } catch (JSONException e) {
                    }
                }

            }
        } catch (SQLiteException e) {
            lastId = null;
            RLog.i("Could not pull records for ReportData out of database " + queueTable + ". Waiting to send." + e);

        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // null means nothing to send: no rows, a query error, or every row unreadable.
        if (lastId != null && arr.length() > 0) {
            return new RecordCache(lastId, arr);
        } else {
            return null;
        }
    }
}
