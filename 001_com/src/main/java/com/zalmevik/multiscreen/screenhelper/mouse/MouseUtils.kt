/*
 * Holds stateless checks that gate mouse support: a system property, the ucast app's metadata, and
 * UhdManager dongle, air-mouse and BLE status. Each check logs its result, and those taking a
 * nullable manager return false for null instead of throwing.
 */
package com.zalmevik.multiscreen.screenhelper.mouse

import android.content.Context
import android.os.SystemProperties

import com.zalmevik.baselibrary.utils.CheckAppUtil
import com.zalmevik.baselibrary.utils.Log
import com.vt.uhd.sdk.UhdManager

object MouseUtils {
    private const val TAG = "MouseUtils"


    private const val SUPPORT_AI_SPLIT_CAST_KEY = "support_aisplitcast"
    private const val SUPPORT_AI_SPLIT_CAST_VALUE = 1

    private const val PROP_AIR_MOUSE_SUPPORT = "ro.vt.point_remote_controller"

    /**
     * 0：不支持（默认）
     */
    private const val PROP_AIR_MOUSE_NOT_SUPPORT = "0"

    private const val OPEN: Byte = 1
    private const val BLE_CONNECTED_STATUS = 1

    /**
     * ucast APP接入了ai折叠屏分享能力
     */
    fun isUCastAppSupportMouse(context: Context): Boolean {
        // Reads an integer meta-data value from the com.ms.ucast.ucastapp package, and support
        // holds only when it equals 1.
        val support = CheckAppUtil.getInstance(context)
            .getIntValueForMetaKey("com.ms.ucast.ucastapp", SUPPORT_AI_SPLIT_CAST_KEY)

        Log.i(TAG, "isUCastAppSupportMouse = $support")
        return SUPPORT_AI_SPLIT_CAST_VALUE == support
    }

    fun isSupportAirMouseProp(): Boolean {
        return try {
            // An unset property yields the default "0", which means unsupported, while any other
            // value such as "1" or "2" counts as supported.
            val support = SystemProperties.get(PROP_AIR_MOUSE_SUPPORT, PROP_AIR_MOUSE_NOT_SUPPORT)
            Log.i(
                TAG,
                "isSupportAirMouseProp = $support |其中 0：不支持（默认）；1：标配指向遥控器  2：选配(备用)"
            )
            PROP_AIR_MOUSE_NOT_SUPPORT != support
        } catch (exception: Exception) {
            Log.e(TAG, "getSupportAirMouse Exception = ${exception.message}")
            false
        }
    }


    fun isAirMouseOpen(manager: UhdManager): Boolean {
        // Only a status byte of exactly 1 counts as open.
        val isOpen = manager.getAirMouseStatus() == OPEN
        Log.i(TAG, "isAirMouseOpen = $isOpen")
        return isOpen
    }

    fun isDonglePlugged(manager: UhdManager?): Boolean {

        return if (manager == null) {
            Log.i(TAG, "isDonglePlugged UhdManager == null")
            false
        } else {
            val isPlugged = manager.isDonglePlugged
            Log.i(TAG, "isDonglePlugged = $isPlugged")
            isPlugged
        }
    }

    fun isBleConnected(manager: UhdManager?): Boolean {
        return if (manager == null) {
            Log.i(TAG, "isBleConnected UhdManager == null")
            return false
        } else {
            val bleStatus = manager.getBleStatus()
            // The status byte is widened to Int and compared with 1, so any other status reports
            // not connected.
            val isConnected = bleStatus.toInt() == BLE_CONNECTED_STATUS
            Log.i(TAG, "(1 connected) isBleConnected = $bleStatus")
            isConnected
        }

    }
}
