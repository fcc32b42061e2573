/*
 * Translates connectivity and TV system broadcasts into integer status codes and pushes each code
 * to the static handlers of the app's screens through notifyActivityStatus. A connectivity change
 * is reduced to connected or not by isConnected and sent as 3001 or 3002. The name-change,
 * shutdown and app-switch actions send 3003, 3006 and 3005. The dialog-exit action sends 2002 only
 * to DialogActivity's handler. The handlers are static fields owned by the screen classes; a
 * screen whose handler is null receives nothing, and codes are not stored for later.
 */
package com.zalmevik.multiscreen.screenhelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.devicemanagerlib.DeviceManagerActivity;
import com.zalmevik.multiscreen.devicemanagerlib.DialogActivity;
import com.zalmevik.multiscreen.screenhelper.ActivityMediashare;
import com.zalmevik.multiscreen.screenhelper.FAQDetailPageActivity;
import com.zalmevik.multiscreen.screenhelper.FAQMainPageActivity;
import com.zalmevik.multiscreen.screenhelper.FileTransActivity;
import com.zalmevik.multiscreen.screenhelper.NewEntranceActivity;
import com.zalmevik.multiscreen.screenhelper.SettingPageActivity;

public class NetReceiver extends BroadcastReceiver {
   private static final String TAG = NetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            boolean connected = isConnected(context);
            netStateChangedProcess(connected);
        } else if ("com.jamdeo.tvsetting_tvname_changed".equals(intent.getAction())) {
            Log.v(TAG, "Configs.NAME_CHANGE");
            notifyActivityStatus(3003);
        } else if ("android.intent.action.ACTION_PREPARE_SHUTDOWN".equals(intent.getAction()) || "android.intent.action.ACTION_PREPARE_SHUTDOWN".equals(intent.getAction())) {
            Log.v(TAG, "Configs.TV_SHUTDOWN");
            notifyActivityStatus(3006);
        } else if ("com.jamdeo.tv.policy.PANEL_EVENT".equals(intent.getAction())) {
            // A missing panel_id_mask extra reads as -1; only value 1 is logged, and no code is
            // sent for any value.
            int value = intent.getIntExtra("panel_id_mask", -1);
            if (value == 1) {
                Log.v(TAG, "Configs.TV_HOME_KEY");
                Log.v(TAG, "HOME_KEY pressed ");
            }
        } else if ("com.jamdeo.launcher.appswitch".equals(intent.getAction())) {
            Log.v(TAG, "Configs.TV_ZHUANCHANG_SWITCHAPP");
            String preApp = intent.getStringExtra("previousAPP");
            String nowApp = intent.getStringExtra("newAPP");
            // Only a switch into one of these three packages reacts; previousAPP is read just for
            // logging.
            if (nowApp.equals("com.jamdeo.tv.livetv") || (nowApp.equals("com.multiscreen.airplay"))|| nowApp.equals("com.jamdeo.tv.mediacenter")) {

                Log.v(TAG, "preApp:" + preApp);
                Log.v(TAG, "nowApp:" + nowApp);
                notifyActivityStatus(3005);
                // Sent through LocalBroadcastManager, so only receivers registered with that
                // manager in this process see ACTION_CLOSE_ACTIVITY.
                Intent intentCloseActivity = new Intent("ACTION_CLOSE_ACTIVITY");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentCloseActivity);
            }
        } else if ("com.screenhelper.devicemanage.dialog.exit".equals(intent.getAction())) {
            Log.v(TAG, "Configs.TV_EXIT_DIALOG_DEVICE_MANAGER");
            // 2002 goes to the dialog's handler alone, not through notifyActivityStatus.
            if (DialogActivity.mDialogHandler != null) {
                DialogActivity.mDialogHandler.sendEmptyMessage(2002);
            }
        }
    }

    // 判断是否有网络连接
    public static boolean isConnected(Context context) {
        // getNetworkInfo returns null for a network type the device does not support, hence the
        // null checks before every use below.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ethernetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (ethernetInfo != null)
            Log.d(TAG, "-------CONNECTIVITY_CHANGE\nethernet:" + ethernetInfo.isConnected());
        if (wifiInfo != null)
            Log.d(TAG, "-------CONNECTIVITY_CHANGE\nwifi:" + wifiInfo.isConnected());
        if (activeInfo != null)
            Log.d(TAG, "-------CONNECTIVITY_CHANGE\nactive:" + activeInfo.getTypeName());

        // Connected means ethernet or Wi-Fi in state CONNECTED, or any active network whose type
        // name is not empty. Example: ethernet null, Wi-Fi DISCONNECTED and an active network
        // named MOBILE give true through the third test; all three null give false.
        boolean isConnected = (ethernetInfo != null && ethernetInfo.getState().equals(NetworkInfo.State.CONNECTED))
                || (wifiInfo != null && wifiInfo.getState().equals(NetworkInfo.State.CONNECTED))
                || (activeInfo != null && !activeInfo.getTypeName().equals(""));
        Log.d(TAG, "CONNECTIVITY_CHANGE isConnected=" + isConnected);
        return isConnected;
    }

    private void netStateChangedProcess(boolean isconnected) {
        // Every connectivity broadcast sends one of the two codes, even when the state has not
        // changed since the previous broadcast.
        if (isconnected) {
            Log.d(TAG, "-------netStateChangedProcess() is connected");
            notifyActivityStatus(3001);
        } else {
            Log.d(TAG, "-------netStateChangedProcess() is disconnected");
            notifyActivityStatus(3002);
        }
    }

    /**
     * Public and static so other classes can push a code too. Each non-null handler gets its own
     * message with the same what value; sendEmptyMessage only queues it, so each screen handles
     * the code later on its handler's looper thread.
     */
    public static void notifyActivityStatus(int state) {
        if (NewEntranceActivity.mHandler != null) {
            NewEntranceActivity.mHandler.sendEmptyMessage(state);
        }
        if ( NewEntranceActivity.mEntraceActivityHandler != null) {
            NewEntranceActivity.mEntraceActivityHandler.sendEmptyMessage(state);
        }
        if (ActivityMediashare.mActivityHandler != null) {
            ActivityMediashare.mActivityHandler.sendEmptyMessage(state);
        }
        if (FAQMainPageActivity.mHandler != null) {
            FAQMainPageActivity.mHandler.sendEmptyMessage(state);
        }
        if (FAQDetailPageActivity.mHandler != null) {
            FAQDetailPageActivity.mHandler.sendEmptyMessage(state);
        }
        if (FileTransActivity.mHandler != null) {
            FileTransActivity.mHandler.sendEmptyMessage(state);
        }
        if (FileTransActivity.mHandlerStartThread != null) {
            FileTransActivity.mHandlerStartThread.sendEmptyMessage(state);
        }
        if (DeviceManagerActivity.mDeviceManagerHandler != null) {
            DeviceManagerActivity.mDeviceManagerHandler.sendEmptyMessage(state);
        }
        if (SettingPageActivity.mHandler != null) {
            SettingPageActivity.mHandler.sendEmptyMessage(state);
        }
    }
}
