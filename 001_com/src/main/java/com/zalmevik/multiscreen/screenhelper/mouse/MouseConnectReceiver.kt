/*
 * Turns two broadcasts into listener calls: a dongle status broadcast becomes
 * onDonglePluggedChanged, and a connectivity change becomes onNetworkConnectedChanged with the
 * connection state read from NetReceiver. Other actions are ignored, and with a null listener the
 * receiver only logs.
 */
package com.zalmevik.multiscreen.screenhelper.mouse

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager.CONNECTIVITY_ACTION

import com.zalmevik.multiscreen.screenhelper.receiver.NetReceiver
import com.gallemex.hoverlibrary.util.Log

/**
 * dongle和网络变化的广播
 *
 */
class MouseConnectReceiver(private val mListener: OnNetworkAndDongleChangedListener?) :
    BroadcastReceiver() {
    companion object {
        const val ACTION_DONDLE_STATUS = "hisense.intent.action.DONGLE_STATUS"

        private const val INTENT_KEY_STATUS = "status"
        private const val INTENT_VALUE_CONNECTED = "1"
        private const val INTENT_VALUE_DISCONNECTED = "0"
        private const val TAG = "MouseConnectReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_DONDLE_STATUS == intent.action) {
            val stringExtra = intent.getStringExtra(INTENT_KEY_STATUS)
            Log.i(TAG, "onDonglePluggedChanged status = $stringExtra")
            // Only the exact string "1" reports plugged, so "0", any other value or a missing
            // status extra all report unplugged.
            mListener?.onDonglePluggedChanged(INTENT_VALUE_CONNECTED == stringExtra)
        } else if (CONNECTIVITY_ACTION == intent.action) {
            // No extras of the connectivity broadcast are read, and the state is queried fresh
            // from the context.
            val isConnected = NetReceiver.isConnected(context)
            Log.i(TAG, "CONNECTIVITY_CHANGE isConnected = $isConnected")
            mListener?.onNetworkConnectedChanged(isConnected)
        }

    }
}
