package com.bridetra.code.analytics.store;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the events table of the database named after the package, which EventDatabase reads and
 * writes under content://&lt;package&gt;.ReportDataContentProvider/events.
 */
public class ReportDataContentProvider extends ContentProvider {
    private EventDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new EventDbHelper(getContext(), getContext().getPackageName());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The sort order is passed on as given, so a LIMIT appended to it applies.
        return dbHelper.getReadableDatabase().query(ReportTable.EVENTS.getName(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 on failure, and that -1 is appended to the uri as is.
        long id = dbHelper.getWritableDatabase().insert(ReportTable.EVENTS.getName(), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row, as SQLiteDatabase.delete does.
        return dbHelper.getWritableDatabase().delete(ReportTable.EVENTS.getName(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always reports no rows changed; rows are never updated through this provider.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
