/*
 * Base dialog activity that picks one of four dialog themes before the window is built, then
 * listens for connectivity and Wi-Fi hotspot state broadcasts through a NetReceiver for as long as
 * the activity lives. The receiver is registered at the end of onCreate and unregistered in
 * onDestroy. The open hooks netWorkStateChanged and apStateChanged only log here, and
 * QrCodeDialogActivity overrides both.
 */
package com.server.serverlibrary

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle

import com.zalmevik.baselibrary.BaseAppCompatActivity
import com.zalmevik.baselibrary.utils.Common
import com.zalmevik.baselibrary.utils.Log
import com.server.serverlibrary.util.NetReceiver

open class BaseQrCodeActivity : BaseAppCompatActivity() {

    companion object{
        private const val TAG = "BaseActivity"
    }

    private var netReceiver: NetReceiver? = null

    /**
     * setTheme has to run before super.onCreate so the chosen theme is in place when the window
     * and views are created. The checks run in order and the first true one wins, so a light theme
     * takes priority over the others.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Common.isLight()) {
            setTheme(R.style.AppLightThemeDialog)
        } else if (Common.isLeicaTheme()) {
            setTheme(R.style.AppLeicaThemeDialog)
        } else if (Common.isRedBlack()) {
            setTheme(R.style.AppRedBlackThemeDialog)
        } else {
            setTheme(R.style.AppDefaultThemeDialog)
        }
        super.onCreate(savedInstanceState)
        registerBroadCast()
    }

    override fun resetTheme(): Boolean {
        return false
    }
    private fun registerBroadCast() {
        Log.i(TAG,"registerBroadCast network")
        // The receiver is given this activity and kept in a field so the same instance can be
        // unregistered in onDestroy.
        netReceiver = NetReceiver(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
        registerReceiver(netReceiver as BroadcastReceiver?, intentFilter)
    }

    open fun netWorkStateChanged(isConnected: Boolean) {
        Log.i(TAG, "netWorkStateChanged $isConnected")
    }

    open fun apStateChanged(isConnected: Boolean) {
        Log.i(TAG, "apStateChanged $isConnected")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check covers the case where onCreate never got as far as registering the
        // receiver.
        netReceiver?.let {
            unregisterReceiver(it)
        }
    }
}
