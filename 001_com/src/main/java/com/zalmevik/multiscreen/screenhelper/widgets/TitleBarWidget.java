/*
 * Keeps an activity's title bar in step with network and device-name changes. The constructor
 * computes the current network label, builds a TitleBuilder over the activity's views and fills in
 * the device name and network label. Other code sends integer message codes to the handler from
 * getmHandler, which refreshes the network label, rereads the device name, reloads guide data on
 * two specific activities or finishes the activity. clearAll drops queued messages so none run
 * after the owner stops using the widget.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.multiscreen.imagedownload.LoadGuidData;
import com.zalmevik.multiscreen.screenhelper.ActivityMediashare;
import com.zalmevik.multiscreen.screenhelper.NewEntranceActivity;
import com.zalmevik.multiscreen.screenhelper.R;

/**
 * Class for wraping tittle-bar used by current activity.
 *
 */
public class TitleBarWidget {
    private static final String TAG = "TitleBarWidget";
    private static final String PPPOE_LOWER = "pppoe";
    private static final String PPPOE_UPPER = "PPPOE";
    private final Activity mContext;
    private final TitleBuilder mTitle;
    private final NetWorkManager mNetManager;
    private final Handler mHandler;

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that creates the widget, normally the UI thread that the view updates here need.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // network disconnected
                case 3002:
                    refreshTileBarNetwork(false);
                    Log.d(TAG, "Configs.WIF_STATD_DISCONNECTED");
                    break;
                // network connected
                case 3001:
                    Log.e(TAG, "WIFI_STATE_CONNECTED handleMessage 4");
                    refreshTileBarNetwork(true);
                    // Only these two activities reload guide data on reconnect; other activities
                    // just get the refreshed label.
                    if (mContext instanceof NewEntranceActivity || mContext instanceof ActivityMediashare) {
                        Log.d(TAG, "current page is (NewEntranceActivity or ActivityMediashare) loadGuideData");
                        LoadGuidData.getInstance(mContext).loadGuideData();
                    }
                    Log.d(TAG, "Configs.WIFI_STATE_CONNECTED");
                    break;
                // device name changed
                case 3003:
                    Log.d(TAG, "receive Configs.DEVICE_NAME_CHANGE");
                    refreshTileBarDeviceName();
                    break;
                // home key pressed
                case 3005:
                // Both codes share this branch and close the hosting activity.
                case 3006:
                    Log.d(TAG, "initCommonHandler  HOME_KEY_PRESSED_EVENT ");
                    mContext.finish();
                    break;
                default:
                    Log.d(TAG, "default msg:" + msg.what);
                    break;
            }
        }
    }

    /**
     * The activity's layout must already be set, because TitleBuilder looks up its views with
     * findViewById and setNextwork and setDevicename use the text views without null checks.
     */
    public TitleBarWidget(Activity context) {
        this.mContext = context;
        mHandler = new MyHandler();
        mNetManager = NetWorkManager.getInstance(context);
        String networkTitle = getNetWorkName(context, mNetManager);
        mTitle = new TitleBuilder(context);
        mTitle.setDevicename(Common.getTvName());
        mTitle.setNextwork(networkTitle);
    }

    /**
     * 获取网络的类型名：
     */
    public static String getNetWorkName(Context context, NetWorkManager mNetManager) {
        String networkTitle;
        // Maps the manager's type code to a label: 1001 gives the Wi-Fi name, 1002 the
        // current_network_eth string, 1003 the mobile string, and 1004 or any unlisted code the
        // unknown string.
        switch (mNetManager.getNewWorkType()) {
            case 1001:
                networkTitle = mNetManager.getWifiName();
                break;
            case 1002:
                networkTitle = context.getResources().getString(
                        R.string.current_network_eth);
                break;
            case 1003:
                networkTitle = context.getResources().getString(
                        R.string.current_network_mobile);
                break;

            case 1004:
                networkTitle = context.getResources().getString(
                        R.string.current_network_unknown);
                break;
            default:
                networkTitle = context.getResources().getString(
                        R.string.current_network_unknown);
                break;
        }

        NetWorkManager mNetWorkManager = NetWorkManager.getInstance(context);
        ConnectivityManager connectivityManager = mNetWorkManager.getConnectivityManager();
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // The active network's type name overrides the label when it is exactly pppoe or PPPOE, so
        // a 1002 code with type name PPPOE returns PPPOE. Other casings, or no active network,
        // keep the switch result.
        if (info != null) {
            String type = info.getTypeName();
            if (type.equals(PPPOE_LOWER) || type.equals(PPPOE_UPPER)) {
                networkTitle = type;
            }
        }
        return networkTitle;
    }

    private void refreshTileBarNetwork(boolean connected) {
        // When disconnected the label is the unknown string, which makes TitleBuilder show the
        // failed icon.
        String networkTitle = connected ? getNetWorkName(
                mContext, mNetManager) : mContext.getResources().getString(
                R.string.current_network_unknown);
        mTitle.setNextwork(networkTitle);
    }

    private void refreshTileBarDeviceName() {
        mTitle.setDevicename(Common.getTvName());
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public TitleBuilder getmTitle() {
        return mTitle;
    }

    public void clearAll() {
        if (mHandler != null) {
            // A null token removes every pending message and callback for this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
