/*
 * Exposes the blackandwhiteList table through a ContentProvider. query, insert, update and delete
 * all act on that one table whatever URI is given, and only log the URI. The database helper is
 * shared with DialogActivity through its static mWhiteListDataBaseHelper. If DialogActivity has
 * not made it yet, it is created here with the application context. Readable and writable handles
 * are opened once in onCreate and reused by every later call.
 */
package com.zalmevik.multiscreen.devicemanagerlib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.devicemanagerlib.utilis.DeviceListDataBaseHelper;

public class DeviceContentProvider extends ContentProvider  {
    private static final String TAG = "wifi-display<DeviceContentProvider>";
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int user = 1;
    private static final int userid = 2;
    DeviceListDataBaseHelper mDataBaseHelper = null;
    SQLiteDatabase dbReadable = null;
    SQLiteDatabase dbWriteable = null;

    static {
        // Registers the "user" path under this provider's authority with the codes user and
        // userid.
        mMatcher.addURI("com.zalmevik.multiscreen.devicemanagerlib.DeviceContentProvider", "user", user);
        mMatcher.addURI("com.zalmevik.multiscreen.devicemanagerlib.DeviceContentProvider", "user", userid);
    }

    @Override
    public boolean onCreate() {
        Log.i(TAG, "onCreate() 1");
        // Whichever of this provider and DialogActivity runs first creates the helper. The
        // application context keeps the shared helper from holding on to one component's context.
        if (DialogActivity.mWhiteListDataBaseHelper == null) {
            Log.i(TAG, "onCreate() 2");
            DialogActivity.mWhiteListDataBaseHelper = new DeviceListDataBaseHelper(getContext().getApplicationContext());
            Log.i(TAG, "onCreate() 3");
        }
        mDataBaseHelper = DialogActivity.mWhiteListDataBaseHelper;
        Log.i(TAG, "onCreate() 4");
        // Both handles are opened here, so a failure to open the database surfaces when the
        // provider is created rather than on the first call.
        dbReadable = mDataBaseHelper.getReadableDatabase();
        Log.i(TAG, "onCreate() 5");
        dbWriteable = mDataBaseHelper.getWritableDatabase();
        Log.i(TAG, "onCreate() 6");
        return true;
    }

    /**
     * Inserts four sample rows, two with iswhite "true" and two with "false", all with date_added
     * 888999. One ContentValues is reused: each round of puts overwrites the same four keys, so
     * every insert carries only that round's values.
     */
    void initdatabase(){
        Log.v(TAG,"initdatabase() for test  ERROR");
        SQLiteDatabase dbWriteable = DialogActivity.mWhiteListDataBaseHelper.getWritableDatabase();
        ContentValues dummyValues = new ContentValues();
        dummyValues.put("phonename", "white device  1");
        dummyValues.put("phonemac", "00:01:02:03:04:01");
        dummyValues.put("date_added",Long.valueOf("888999"));
        dummyValues.put("iswhite","true");
        dbWriteable.insert("blackandwhiteList", null, dummyValues);

        dummyValues.put("phonename", "white device  2");
        dummyValues.put("phonemac", "00:01:02:03:04:02");
        dummyValues.put("date_added",Long.valueOf("888999"));
        dummyValues.put("iswhite","true");
        dbWriteable.insert("blackandwhiteList", null, dummyValues);

        dummyValues.put("phonename", "black device  1");
        dummyValues.put("phonemac", "00:01:02:03:04:03");
        dummyValues.put("date_added",Long.valueOf("888999"));
        dummyValues.put("iswhite","false");
        dbWriteable.insert("blackandwhiteList", null, dummyValues);

        dummyValues.put("phonename", "black device  2");
        dummyValues.put("phonemac", "00:01:02:03:04:04");
        dummyValues.put("date_added",Long.valueOf("888999"));
        dummyValues.put("iswhite","false");
        dbWriteable.insert("blackandwhiteList", null, dummyValues);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.i(TAG, "update()");
        // Returns the number of rows changed; a null selection updates every row.
        return dbWriteable.update("blackandwhiteList", values, selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.i(TAG, "query()" + uri.getPath());
        // The loop logs each row's name, MAC and date. It leaves the cursor past its last row, so
        // callers must reposition it, for example with moveToFirst, before reading.
        Cursor cursor = dbReadable.query("blackandwhiteList", projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor.moveToFirst() && cursor.getCount() >= 1) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Log.d(TAG, "b name is :" + cursor.getString(cursor.getColumnIndex("phonename")));
                Log.d(TAG, "b mac is :" + cursor.getString(cursor.getColumnIndex("phonemac")));
                Log.d(TAG, "b date is :" + cursor.getString(cursor.getColumnIndex("date_added")));
                cursor.moveToNext();
            }
        } else {
            Log.d(TAG, "Cursor count ==== 0");
        }
        return cursor;

    }

    @Override
    public String getType(Uri uri) {
        Log.i(TAG, "getType()");
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.i(TAG, "insert()" + uri.getPath());
        if (values != null) {
            Log.i(TAG, "dbWriteable success " + values.toString());
            // 5 is SQLiteDatabase.CONFLICT_REPLACE: a row that breaks a uniqueness constraint
            // replaces the existing one instead of failing. The given URI is returned unchanged,
            // and null values write nothing.
            dbWriteable.insertWithOnConflict("blackandwhiteList",null,values,5);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.i(TAG, "delete() " + uri);
        // Returns the number of rows deleted; a null selection deletes every row.
        return dbWriteable.delete("blackandwhiteList", selection, selectionArgs);
    }
}
