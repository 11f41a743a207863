/*
 * Creates the events table, with an autoincrement id, the JSON payload and a creation time, plus
 * an index on the creation time that EventDatabase sorts by when fetching batches.
 */
package com.bridetra.code.analytics.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.code.analytics.RLog;

public class EventDbHelper extends SQLiteOpenHelper {
    private static final String createTableSql = "CREATE TABLE IF NOT EXISTS "
            + ReportTable.EVENTS.getName() + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "data" + " STRING NOT NULL, "
            + "created_at" + " INTEGER NOT NULL" + ");";
    private static final String createIndexSql =
            "CREATE INDEX IF NOT EXISTS time_idx ON " + ReportTable.EVENTS.getName() +
                    " (" + "created_at" + ");";

    public EventDbHelper(Context context, String databaseName) {
        // Schema version 100; opening a database of a lower version runs onUpgrade.
        super(context, databaseName, null, 100);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RLog.i("Creating a new Report Analytics DB");
        db.execSQL(createTableSql);
        db.execSQL(createIndexSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RLog.i("Upgrading app, replacing Report Analytics DB");
        // Upgrading drops the table, so queued events that were not uploaded are lost.
        db.execSQL("DROP TABLE IF EXISTS " + ReportTable.EVENTS.getName());
        db.execSQL(createTableSql);
        db.execSQL(createIndexSql);
    }

}
