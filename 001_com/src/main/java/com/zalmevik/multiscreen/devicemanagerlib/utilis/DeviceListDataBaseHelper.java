/*
 * Keeps a SQLite table of Wi-Fi P2P devices, one row per MAC, each marked white (iswhite 'true')
 * or black ('false'). Static helpers query, insert, delete and update rows and post a change
 * message to DeviceManagerActivity's handler. query and the two check methods take a helper
 * instance. The add, remove and update methods always write through
 * DialogActivity.mWhiteListDataBaseHelper, which must be set before they run. onUpgrade rebuilds
 * tables stored below version 2 into the same schema that onCreate builds, with UNIQUE MAC.
 */
package com.zalmevik.multiscreen.devicemanagerlib.utilis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Message;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.devicemanagerlib.DeviceManagerActivity;
import com.zalmevik.multiscreen.devicemanagerlib.DialogActivity;

public class DeviceListDataBaseHelper extends SQLiteOpenHelper {

    public static final String PHONE_NAME = "phonename";
    public static final String PHONE_MAC = "phonemac";
    public static final String DATE_ADDED = "date_added";
    public static final String ISWHITE = "iswhite";
    /**
     * Opening through the one-argument constructor with this version makes SQLiteOpenHelper call
     * onCreate for a new file, or onUpgrade for a file stored at a lower version.
     */
    private final static int VERSION = 2;
    private static final String DB_NAME = "WhiteListDataBase.db";
    public static final String DATABASE_TABLE_NAME = "blackandwhiteList";
    public static final String DATABASE_TABLE_NAME_NEW = "blackandwhiteList_new";
    private static final String TAG = DeviceListDataBaseHelper.class.getSimpleName();


    public DeviceListDataBaseHelper(final Context context, final  String name, final  SQLiteDatabase.CursorFactory factory,
                              final int version) {
        super(context, name, factory, version);
    }

    public DeviceListDataBaseHelper(Context cxt) {
        this(cxt, DB_NAME, null, VERSION);
    }

    /**
     * Lets a caller choose the version; the rebuild in onUpgrade still runs only for stored
     * versions below 2. A value below the stored version goes to SQLiteOpenHelper's default
     * downgrade handling, which throws.
     */
    public DeviceListDataBaseHelper(Context cxt, int version) {
        this(cxt, DB_NAME, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "create table start");
        db.execSQL("create table blackandwhiteList(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "phonename varchar(20),phonemac varchar(20) UNIQUE,date_added long,iswhite varchar(20));");
        Log.i(TAG, "create table end");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Compares with the constant, not newVersion, so only databases older than version 2 are
        // rebuilt.
        if (oldVersion < VERSION) {
            Log.i(TAG, "onUpgrade dataBase " + oldVersion + " to " + newVersion);
            db.execSQL("create table blackandwhiteList_new(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "phonename varchar(20),phonemac varchar(20) UNIQUE,date_added long,iswhite varchar(20));");
            // Keeps one row per MAC. SQLite takes the other columns from the row holding the
            // smallest _ID, so rows with _ID 3 and 7 and the same MAC become one row with _ID 3
            // and row 3's name and flag.
            db.execSQL("INSERT INTO blackandwhiteList_new (_ID,phonename,phonemac,date_added,iswhite)" +
                    " SELECT MIN(_ID) AS _ID, phonename,phonemac,date_added,iswhite " +
                    "FROM blackandwhiteList GROUP BY phonemac;");
            // The old table is dropped before the rename so its name is free for the new table.
            db.execSQL("DROP TABLE blackandwhiteList;");
            db.execSQL("ALTER TABLE blackandwhiteList_new RENAME TO blackandwhiteList;");
            Log.i(TAG, "onUpgrade dataBase success");
        }
    }

    /**
     * Returns null when no helper is given; otherwise returns a cursor over all columns of the
     * rows matching the selection, which the caller must close.
     */
    public static Cursor query(DeviceListDataBaseHelper DataBaseHelper,String string,String[] strings) {

        Cursor cursor = null;
        if(DataBaseHelper == null) {
            return cursor;
        }
        SQLiteDatabase db = DataBaseHelper.getReadableDatabase();
        cursor = db.query(DATABASE_TABLE_NAME, null, string, strings, null, null, null);
        return cursor;

    }

    /**
     * Returns true when the MAC has a white row. Because MAC is unique, the loop sees at most one
     * row. For that row, the name and date_added are rewritten with NAME and the current time, the
     * row stays white, and a change with arg1 2 is posted. A null MAC becomes the text "null"
     * through String.valueOf.
     */
    public static boolean checkIsInWhiteList(DeviceListDataBaseHelper DataBaseHelper,String MAC,final String NAME) {

        Cursor cursor = query(DataBaseHelper,ISWHITE + "=\'" + "true" + "\'" + " AND " + PHONE_MAC + "=?",
                new String[]{String.valueOf(MAC)});

        if (null == cursor) {
            return false;
        }

        // No matching row: the cursor is closed and the device is reported absent.
        if (!cursor.moveToFirst()) {
            Log.i(TAG,"Cursor ==== null not device finded");
            cursor.close();
            return false;
        }

        for (int i = 0; i < cursor.getCount(); i++) {
            int index = cursor.getColumnIndex(PHONE_NAME);
            Log.i(TAG, "white name is :" + cursor.getString(index));
            index = cursor.getColumnIndex(PHONE_MAC);
            Log.i(TAG,"white mac is :" + cursor.getString(index));
            String macstring = cursor.getString(index);
            if (macstring.equals(MAC)) {
                UpdateFromList(true, NAME, MAC);
                NotifyUiChange(false, 0);
            }
            cursor.moveToNext();
        }
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Mirrors checkIsInWhiteList for rows with iswhite 'false'; a match is rewritten as black with
     * NAME and the current time.
     */
    public static boolean checkIsInBlackList(DeviceListDataBaseHelper DataBaseHelper,String MAC,final String NAME) {

        Cursor cursor = query(DataBaseHelper,ISWHITE + "=\'" + "false" + "\'" + " AND " + PHONE_MAC + "=?",
                new String[]{String.valueOf(MAC)});

        if (null == cursor) {
            return false;
        }

        if (!cursor.moveToFirst()) {
            Log.d(TAG,"Cursor ==== null not device finded");
            cursor.close();
            return false;
        }

        for (int i = 0; i < cursor.getCount(); i++) {
            int index = cursor.getColumnIndex(PHONE_NAME);
            Log.i(TAG, "black name is :" + cursor.getString(index));
            index = cursor.getColumnIndex(PHONE_MAC);
            Log.i(TAG, "black mac is :" + cursor.getString(index));
            String macstring = cursor.getString(index);
            if (macstring.equals(MAC)) {
                UpdateFromList(false, NAME, MAC);
                NotifyUiChange(false, 0);
            }
            cursor.moveToNext();
        }
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Inserts a row for this address. If one exists, the UNIQUE phonemac rule and the REPLACE
     * conflict mode replace it, so re-adding a listed device switches its list and gives it a new
     * _ID. date_added is in whole seconds: 12,345 ms since the epoch stores 12.
     */
    public static void AddToList(boolean iswhitetype,String deviceName,String deviceAddress) {
        Log.d(TAG,"AddToList()");
        String iswhitestr;
        if(iswhitetype) {
            iswhitestr = "true";
        } else {
            iswhitestr = "false";
        }

        SQLiteDatabase db = DialogActivity.mWhiteListDataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PHONE_NAME,deviceName);
        values.put(PHONE_MAC,deviceAddress);
        values.put(DATE_ADDED, (System.currentTimeMillis() / 1000));
        values.put(ISWHITE,iswhitestr);
        db.insertWithOnConflict(DATABASE_TABLE_NAME,null,values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes only a row whose address and name both match, so a device renamed since it was
     * stored stays; the list flag is not part of the match.
     */
    public static void RemoveFromList(boolean iswhitetype,String deviceName,String deviceAddress) {
        Log.d(TAG,"RemoveFromList()");
        SQLiteDatabase db = DialogActivity.mWhiteListDataBaseHelper.getWritableDatabase();
        db.delete(DeviceListDataBaseHelper.DATABASE_TABLE_NAME,PHONE_MAC + "=? AND " + PHONE_NAME + "=?",new String[]{deviceAddress,deviceName});

    }

    /**
     * Rewrites the name, date_added and flag of the row with this address; if no row matches,
     * nothing changes and nothing is inserted.
     */
    public static void UpdateFromList(boolean iswhitetype,String deviceName,String deviceAddress) {
        Log.d(TAG,"UpdateFromList()");
        String iswhitestr;
        if(iswhitetype) {
            iswhitestr = "true";
        } else {
            iswhitestr = "false";
        }

        SQLiteDatabase db = DialogActivity.mWhiteListDataBaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PHONE_NAME,deviceName);
        values.put(PHONE_MAC,deviceAddress);
        values.put(DATE_ADDED, (System.currentTimeMillis() / 1000));
        values.put(ISWHITE,iswhitestr);
        db.update(DATABASE_TABLE_NAME,values, PHONE_MAC + "=?", new String[]{deviceAddress});
    }

    /**
     * Posts what 115 with arg1 1 for white or 2 for black, and arg2 as the position. When the
     * handler is null nothing is sent, and the change exists only in the table.
     */
    public static void NotifyUiChange(boolean iswhite,int position) {
        int type;
        if(iswhite) {
            type = 1;
        } else {
            type = 2;
        }
        if(DeviceManagerActivity.mDeviceManagerHandler != null) {
            Message msg = DeviceManagerActivity.mDeviceManagerHandler.obtainMessage();
            msg.arg1 = type;
            msg.arg2 = position;
            msg.what = 115;
            DeviceManagerActivity.mDeviceManagerHandler.sendMessage(msg);
        }
    }

}
