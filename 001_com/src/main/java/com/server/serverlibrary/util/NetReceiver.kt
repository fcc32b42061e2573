/*
 * Receives connectivity and Wi-Fi hotspot broadcasts and passes a derived on/off flag to a weakly
 * held BaseQrCodeActivity. Each onReceive reloads the activity from the weak reference and returns
 * early once it is gone. Connectivity changes report whether any network is usable, and hotspot
 * changes report whether the hotspot is open. Other actions are logged and ignored.
 */
package com.server.serverlibrary.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.zalmevik.baselibrary.utils.Log
import com.server.serverlibrary.BaseQrCodeActivity
import java.lang.ref.WeakReference

class NetReceiver(context: BaseQrCodeActivity) : BroadcastReceiver() {

    /**
     * A weak reference lets the activity be collected even while this receiver is still
     * registered.
     */
    private val mReference: WeakReference<BaseQrCodeActivity?>

    private var activity: BaseQrCodeActivity? = null

    init {
        mReference = WeakReference(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        activity = mReference.get()
        Log.d(TAG, "onReceive action = " + intent.action)
        if (activity == null) {
            Log.e(TAG, "onReceive")
            return
        }
        if (CONNECTIVITY_CHANGE == intent.action) {
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ethernet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)
            val wiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val activeNetwork = connectivityManager.activeNetworkInfo
            ethernet?.let {
                Log.d(TAG, ("-------CONNECTIVITY_CHANGE ethernet:"
                            + it.isConnected))
            }
            wiFi?.let {
                Log.d(TAG, ("-------CONNECTIVITY_CHANGE wifi:"
                            + it.isConnected))
            }
            activeNetwork?.let {
                Log.d(TAG, ("-------CONNECTIVITY_CHANGE active:"
                            + it.typeName))
            }
            // True if ethernet or Wi-Fi is CONNECTED, or if any active network has a non-empty
            // type name. For example, with no ethernet, Wi-Fi DISCONNECTED and an active network
            // named MOBILE, the result is true.
            val isConnected = ethernet?.state == NetworkInfo.State.CONNECTED
                    || wiFi?.state == NetworkInfo.State.CONNECTED
                    || (activeNetwork != null && activeNetwork.typeName != "")
            Log.d(TAG, "netWorkStateChanged CONNECTIVITY_CHANGE isConnected = $isConnected")
            activity?.netWorkStateChanged(isConnected)
        } else if (WIFI_AP_STATE_CHANGED == intent.action) {
            // Null extras give null here, and a missing key gives 0; both fall through to the
            // false branch below.
            val wifiState = intent.extras?.getInt("wifi_state", 0)
            Log.d(
                TAG, ("netWorkStateChanged CONNECTIVITY_CHANGE wifiState = " + wifiState
                        + " (10 closeing,11 closed, 12 opening,13 open)")
            )
            // Only 13, which the log above labels as open, reports true. The closing, closed and
            // opening states all report false.
            if (wifiState != null && wifiState == 13) {
                activity?.apStateChanged(true)
            } else {
                activity?.apStateChanged(false)
            }
        }
    }

    companion object {

        private val TAG: String = NetReceiver::class.java.simpleName

        const val CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"
        const val WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED"
    }
}
