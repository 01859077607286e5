package com.valneza.telecaller.calllogs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;

/** The system's call log (authority call_log), as the phone app writes it; Robolectric has none. */
public class SystemCallLog extends ContentProvider {
    private SQLiteDatabase db;

    public static void register() {
        // Created under CallLog.AUTHORITY, so the app's queries on CallLog.Calls.CONTENT_URI reach
        // this provider.
        Robolectric.buildContentProvider(SystemCallLog.class).create(CallLog.AUTHORITY);
    }

    /** A finished call, as the phone app records it. */
    public static void add(String number, int type, int seconds, long date) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, seconds);
        v.put(CallLog.Calls.DATE, date);
        // Inserted through the resolver, the same path the app's queries take.
        ApplicationProvider.getApplicationContext().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        // An in-memory database, so every register() starts with an empty call log.
        db = SQLiteDatabase.create(null);
        // Column names match the CallLog.Calls constants; add() leaves name and subscription_id
        // null.
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, duration INTEGER, type INTEGER,"
                + " date INTEGER, subscription_id TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI is ignored; every query reads the single calls table.
        return db.query("calls", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the URI with the new row id appended; the id is -1 if the insert failed.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("calls", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes nothing and reports zero rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes nothing and reports zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
