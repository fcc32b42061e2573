/*
 * Keeps CheckAppUtil's package information current by asking it to refresh whenever a package is
 * added, removed or replaced; other actions are logged and ignored.
 */
package com.zalmevik.multiscreen.screenhelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalmevik.baselibrary.utils.CheckAppUtil;

public class ApkInstallReceiver extends BroadcastReceiver {
    private static final String TAG = "SUN_ApkInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Action = " + intent.getAction());
        // All three actions lead to the same refresh call; the package named in the intent data is
        // not read.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            CheckAppUtil.getInstance(context).refreshPackageInfoList();
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            CheckAppUtil.getInstance(context).refreshPackageInfoList();
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            CheckAppUtil.getInstance(context).refreshPackageInfoList();
        }
    }
}
