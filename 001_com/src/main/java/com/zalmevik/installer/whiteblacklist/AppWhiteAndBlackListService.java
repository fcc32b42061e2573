/*
 * Runs as an IntentService that takes an app key and secret from its start intent, obtains a
 * token, and builds a request from device identifiers, fixed app values and a license read from a
 * content provider. It then fetches the install black and white lists and stores them in two
 * global settings. When the reply lacks the lists, both settings are cleared. On API 26 and above,
 * onStartCommand puts the service in the foreground before the base class queues the intent for
 * onHandleIntent on its worker thread.
 */
package com.zalmevik.installer.whiteblacklist;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.installer.utils.InstallUtils;
import com.bradalor.cloud.sdk.utils.DeviceConfig;

public class AppWhiteAndBlackListService extends IntentService {
    /**
     * Also passed to super as the worker thread name.
     */
    private static final String TAG = "AppGetListService";
    private static final Uri LICENSE_URI = Uri.parse("content://com.zalmevik.provider.licenses/license");

    public AppWhiteAndBlackListService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, before the base class queues the intent, so the service is
        // already in the foreground while the work waits.
        startForegroundNow();
        return super.onStartCommand(intent, flags, startId);
    }
    private void startForegroundNow() {
        if (Build.VERSION.SDK_INT >= 26) {
            // Invoked before the notification is built; its return value is not used.
            InstallUtils.getNotificationChannel(getApplicationContext());
            final Notification notification =
                    new Notification.Builder(getApplicationContext(),
                    "installer_id").build();
            // Every start reuses the same notification id. Below API 26 the service is never moved
            // to the foreground.
            startForeground(909099, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String app_key = intent.getStringExtra("app_key");
            String app_secret = intent.getStringExtra("app_secret");
            // If either value is null or empty, only a warning is logged and no setting changes.
            if (!TextUtils.isEmpty(app_key) && !TextUtils.isEmpty(app_secret)) {
                WhiteBlackListRequest request = new WhiteBlackListRequest();
                TokenInfo tokenInfo = InstallUtils.getToken(getApplicationContext(), app_key, app_secret);
                // Returning here skips all settings access, so a token failure leaves the stored
                // lists as they are, unlike a failed list fetch, which clears them.
                if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.mToken)) {
                    Log.w(TAG, "do not get token");
                    return;
                }
                request.accessToken = tokenInfo.mToken;
                request.packageName = getPackageName();
                request.customerId = tokenInfo.mCustomerId;
                // The language, version, scene and product values below are fixed literals, not
                // read from the package.
                request.languageId = "0";
                request.timeStamp = String.valueOf(System.currentTimeMillis());
                request.subscriberId = tokenInfo.mSubscriberId;
                request.appPackageName = getPackageName();
                request.appVersionCode = String.valueOf(94);
                request.appVersionName = "5.5.7";
                request.deviceId = DeviceConfig.getDeviceId(getApplicationContext());
                request.appVersion = "5.5.7";
                request.mac = DeviceConfig.getMacAddress(getApplicationContext());
                request.sceneCode = "APP_COMMON";
                request.productCode = "93";
                // getLicense never returns empty, because it substitutes a default.
                request.license = getLicense();
                Log.i(TAG, "start get black list");
                JuWhiteBlackReply reply = InstallUtils.getWhiteBlackList(request);
                // The stored values are read after the fetch so that updateLocalList can skip
                // writes that would not change anything.
                String oldBlackList = Settings.Global.getString(getApplicationContext()
                        .getContentResolver(), JuCloudConstants.SETTINGS_INSTALL_BLACKLIST);
                String oldWhiteList = Settings.Global.getString(getApplicationContext()
                        .getContentResolver(), JuCloudConstants.SETTINGS_INSTALL_WHITELIST);
                // A null reply or a null bean counts as a failed fetch. If the bean is present but
                // one of its lists is null, only that list is cleared.
                if (reply != null && reply.blackListAndWhiteList != null) {
                    String newBlacklist = reply.blackListAndWhiteList.blackList;
                    String newWhitelist = reply.blackListAndWhiteList.whiteList;
                    updateLocalList(newBlacklist, oldBlackList, JuCloudConstants.SETTINGS_INSTALL_BLACKLIST);
                    updateLocalList(newWhitelist, oldWhiteList, JuCloudConstants.SETTINGS_INSTALL_WHITELIST);
                } else {
                    Log.w(TAG, "can not get black and white list");
                    // Passing an empty string makes updateLocalList clear any stored list.
                    updateLocalList("", oldBlackList, JuCloudConstants.SETTINGS_INSTALL_BLACKLIST);
                    updateLocalList("", oldWhiteList, JuCloudConstants.SETTINGS_INSTALL_WHITELIST);
                }
            } else {
                Log.w(TAG, "appkey or secret error");
            }
        }
    }

    /**
     * Serves both lists despite the parameter names. A null or empty new value writes "" only when
     * the old value is non-empty; otherwise the new value is written only when it differs. For
     * example, new "a,b" with old "a,b" writes nothing, and new null with old "x" writes "".
     */
    private void updateLocalList(String newblacklist, String oldBlackList, String key) {
        if (TextUtils.isEmpty(newblacklist)) {
            if (!TextUtils.isEmpty(oldBlackList)) {
                // need remove
                Settings.Global.putString(getContentResolver(), key, "");
            }
        } else {
            // not empty, need set
            if (!newblacklist.equals(oldBlackList)) {
                //need set
                Settings.Global.putString(getContentResolver(), key, newblacklist);
            }
        }
    }

    /**
     * Returns the LICENSE column of the first provider row. A SecurityException is logged and
     * falls through to the default, while other exceptions propagate. The cursor is closed in
     * finally on every path.
     */
    private String getLicense() {
        Log.i(TAG, "getLicense");
        String license = "";
        String cloumns[] = {
                "ID",
                "LICENSE",
                "APIVERSION",
                "ottTVControlParty",
        };
        Cursor cursor = null;
        try {
            cursor = getContentResolver()
                    .query(LICENSE_URI, cloumns, null, null, null);
            // An empty cursor fails moveToFirst, so license stays "" and the default applies.
            if (cursor != null && cursor.moveToFirst()) {
                license = cursor
                        .getString(cursor.getColumnIndexOrThrow("LICENSE"));
            }
        } catch (SecurityException se) {
            Log.w(TAG, "getLicense error:" + se.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(license)) {
            Log.i(TAG, "no license, use default");
            license = "1015";
        }
        return license;
    }
}
