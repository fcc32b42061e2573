package com.zalmevik.multiscreen.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the TV's licence provider (content://com.zalmevik.provider.licenses), part of the
 * TV maker's system that can't be had here: a query on license answers one row (ID, LICENSE) with
 * the licence it holds. Tests register it with
 * Robolectric.setupContentProvider(LicenseProviderStandIn.class, AUTHORITY).
 */
public class LicenseProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.zalmevik.provider.licenses";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"ID", "LICENSE"});
        if ("license".equals(uri.getLastPathSegment())) {
            cursor.addRow(new Object[]{1, "1021"});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
