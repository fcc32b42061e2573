/*
 * Stores and reads one boolean switch state in a private preferences file; it reads as false when
 * it was never set or when no context is given.
 */
package com.zalmevik.multiscreen.devicemanagerlib.utilis;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmevik.baselibrary.utils.Log;

public class PersistenceHelper {
    private static final String TAG = PersistenceHelper.class.getSimpleName();

    private static final String SHARE_SHARE_PREFERENCES = "MsWifiDisplay";

    private static final String SWITCH_STATUS = "SwitchStatus";

    public static boolean getSwitchStatus(Context cx) {
        if (cx == null) {
            return false;
        }
        SharedPreferences sharedPreferences = cx.getSharedPreferences(
                SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE);
        // The false default covers a file or key that has not been written yet.
        boolean switch_status = sharedPreferences.getBoolean(SWITCH_STATUS,
                false);
        Log.d(TAG, "get SWITCH_STATUS  is [" +  switch_status + "]");
        return switch_status;
    }

    /**
     * A null context ends the call after logging, so nothing is stored.
     */
    public static void setSwitchStatus(Context cx, boolean switch_status) {
        Log.d(TAG, "set SWITCH_STATUS  is [" +  switch_status + "]");
        if (cx == null) {
            return;
        }
        SharedPreferences sharedPreferences = cx.getSharedPreferences(
                SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SWITCH_STATUS, switch_status);
        // commit writes synchronously and returns only after the value is saved, so a later
        // getSwitchStatus reads it.
        editor.commit();
    }
}
