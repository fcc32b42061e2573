/*
 * Reads an access token and customer details from a content provider at two fixed content URIs,
 * keeping the token cached with an expiry in epoch seconds. getToken serves the cached token while
 * it is unexpired and otherwise calls getAccountTokenWithRefresh, which queries the signon URI and
 * stores the Token column and a shortened lifetime. getAccountInfoFromUri reads one named column
 * from the customerInfo URI, and getCustomerId uses it for CustomerId. The token methods are
 * synchronized on the shared instance, so a check and a refresh never interleave, and clearToken
 * forces the next getToken to refresh.
 */
package com.zalmevik.multiscreen.imagedownload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalmevik.baselibrary.utils.Log;

/**
 * 获取account相关信息
 */
public class HiAccountManager {
    private static final String TAG = "HiAccountManager";
    /**
     * Shared instance, created on the first getSingleton call.
     */
    private static HiAccountManager mAccountManager = null;
    private String mToken;
    /**
     * Expiry time in epoch seconds; 0 means no valid token.
     */
    private long mTokenValidTime;
    private String mHiCloudAccountUri = "content://com.zalmevik.hitv.hicloud.account/signon/";
    private String mHiCloudAccountInfoUri = "content://com.zalmevik.hitv.hicloud.account/customerInfo/";
    private String mDomainName = "api.tvservice.example";

    public static HiAccountManager getSingleton() {
        if (mAccountManager == null) {
            mAccountManager = new HiAccountManager();
        }
        return mAccountManager;
    }

    /**
     * Reuses mToken only when it is non-null and the current second is before mTokenValidTime; a
     * null token triggers a refresh even if the time is still valid.
     */
    public synchronized String getToken(Context mContext) {
        boolean isValid =false;
        long curTime =System.currentTimeMillis() / 1000;
        if (curTime < mTokenValidTime) {
            isValid = true;
        }
        String token = mToken;
        if (null == token || !isValid) {
            Log.d(TAG,"getAccountTokenWithRefresh=====in  " );
            token = getAccountTokenWithRefresh(mContext);
            Log.d(TAG,"getAccountTokenWithRefresh=====out  " );
        }
        Log.d(TAG, "getToken token present:  " + (token != null));
        return token;
    }

    /**
     * Clears both cached fields first, so an empty cursor or a caught exception leaves them
     * cleared and null is returned rather than an exception thrown.
     */
    public synchronized  String getAccountTokenWithRefresh(Context mContext) {
        mToken = null;
        mTokenValidTime = 0;
        Cursor cursor = null;
        Log.d(TAG,"getAccountTokenWithRefresh    .1." );
        try {
            cursor = mContext.getContentResolver().query(Uri.parse(mHiCloudAccountUri),
                    null, "AppKey =? AND AppSecret=?",
                    new String[] { "YOUR_APP_KEY",
                            "YOUR_APP_SECRET" }, "0");
            Log.d(TAG,"getAccountTokenWithRefresh    .2." );
            // moveToFirst must succeed before the row's columns can be read.
            if (null != cursor && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                mToken = cursor.getString(cursor
                        .getColumnIndex("Token"));
                int tokenLife = cursor.getInt(cursor
                        .getColumnIndex("ValidTime"));
                Log.d(TAG,
                        "hiclound token expired second is:  " + tokenLife );
                // Expires the token at 90% of the reported lifetime, using integer arithmetic:
                // ValidTime 3600 gives now + 3240, a refresh 360 seconds before the provider's
                // limit.
                mTokenValidTime = (System.currentTimeMillis() / 1000) + tokenLife * 9 / 10;
            } else {
                Log.d(TAG,"hiclound token cursor is null.." );
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        finally {
            Log.d(TAG,"getAccountTokenWithRefresh    .3." );
            // The finally block closes the cursor on success, on an empty result and after an
            // exception.
            if (cursor != null)
            {
                cursor.close();
            }
            else
            {
                Log.d(TAG,"finally hiclound token cursor is null.." );
            }
         }

        return mToken;
    }

    public String getCustomerId(Context mContext)
    {
     return getAccountInfoFromUri( mContext , "CustomerId");
    }
    
    /**
     * Returns the column's value from the first row only, and returns "" when the cursor is null
     * or empty or when the query throws.
     */
    public String getAccountInfoFromUri(Context mContext ,String column ) {

        String customerId = "";

        Cursor cursor = null;
 
        try {
            cursor = mContext.getContentResolver().query(Uri.parse(mHiCloudAccountInfoUri),
                    null, "AppKey =? AND AppSecret=?",
                    new String[] { "YOUR_APP_KEY",
                            "YOUR_APP_SECRET" }, "0");

            if (null != cursor && cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    customerId = cursor.getString(cursor
                            .getColumnIndex(column));
                }
                
            }
            
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        finally {
           if (cursor != null)
            {
                cursor.close();
            }
          
        }

        return customerId;
    }

    
    /**
     * Leaves mTokenValidTime unchanged; getToken still refreshes because it checks for a null
     * token.
     */
    public void clearToken()
    {
        mToken = null;
    }
    
}
