/*
 * Callbacks from MouseConnectReceiver for dongle plug state and network connectivity, implemented
 * by MouseHelper.
 */
package com.zalmevik.multiscreen.screenhelper.mouse

interface OnNetworkAndDongleChangedListener {
    /**
     * 手机插上dongle的回调
     */
    fun onDonglePluggedChanged(isPlugged: Boolean)

    /**
     * 手机连接网络的回调
     */
    fun onNetworkConnectedChanged(connected: Boolean)

}
