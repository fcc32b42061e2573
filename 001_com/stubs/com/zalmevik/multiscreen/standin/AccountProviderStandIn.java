package com.zalmevik.multiscreen.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the TV maker's account app's provider (content://com.zalmevik.hitv.hicloud.account),
 * another app that can't be had here. A query on signon/ or customerInfo/ answers one row for the
 * TV's signed-in account: Token (one it issued, reissued once ValidTime seconds have passed),
 * ValidTime and CustomerId. Tests register it
 * with Robolectric.setupContentProvider(AccountProviderStandIn.class, AUTHORITY).
 */
public class AccountProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.zalmevik.hitv.hicloud.account";
    private static final int VALID_TIME = 7200;
    private static final Set<String> sIssued = ConcurrentHashMap.newKeySet();
    private static String sToken;
    private static long sTokenEnd;

    /** Whether the token is one this account provider issued. */
    public static boolean isIssued(String token) {
        return token != null && sIssued.contains(token);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"Token", "ValidTime", "CustomerId"});
        cursor.addRow(new Object[]{token(), VALID_TIME, "20001"});
        return cursor;
    }

    private static synchronized String token() {
        long now = System.currentTimeMillis() / 1000;
        if (sToken == null || now >= sTokenEnd) {
            sToken = UUID.randomUUID().toString().replace("-", "");
            sTokenEnd = now + VALID_TIME;
            sIssued.add(sToken);
        }
        return sToken;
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
