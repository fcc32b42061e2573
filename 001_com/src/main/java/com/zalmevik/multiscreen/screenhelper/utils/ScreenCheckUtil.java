/*
 * Decides whether the screen-casting check should be offered, based on metadata values read
 * through CheckAppUtil and system properties read through DeviceConfig. checkShow first requires a
 * metadata flag in the com.ms.ucast.ucastapp package to equal 1. It then returns true if either
 * the DLNA check or the AirPlay check passes, trying DLNA first.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import android.content.Context;

import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.baselibrary.utils.DeviceConfig;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.ShareCenterApplication;

/**
 * Desc : 投屏检测工具类
 */

public class ScreenCheckUtil {
    private static final String META_KEY_RONGHE_THIRD = "ucast_aidiagnose_support";
    private static final int META_RONGHE_SUPPORT_CHECK_VALUE = 1;
    private static final String TAG = "ScreenCheckUtil";

    /**
     * Desc : 投屏检测工具类  检测
     * Params：[context]
     * Return：boolean
     */
    //对外暴露
    public static boolean checkShow(Context context) {
        // Any value other than 1 returns false right away, whatever the DLNA and AirPlay results
        // would have been.
        int rongheThird = CheckAppUtil.getInstance(context).getIntValueForMetaKey("com.ms.ucast.ucastapp", META_KEY_RONGHE_THIRD);
        Log.i(TAG, "rongheThird = " + rongheThird);
        if (META_RONGHE_SUPPORT_CHECK_VALUE == rongheThird) {
            //为三方 同时满足DLNA或AIRPLAY
            if (checkDLNA()) {
                Log.i(TAG, "checkDLNA true");
                return true;
            } else {
                if (checkAirplay()) {
                    Log.i(TAG, "checkAirplay true");
                    return true;
                }
            }
            Log.i(TAG, "check false");
            return false;
        }
        Log.i(TAG, "check false not third");
        return false;
    }


    //application level META_MULTI_AIRPLAY_SUPPORT declared in manifest
    //and property PROP_RO_HIS_TV_AIRCAST_SUPPORT not equal -1
    private static final String META_MULTI_AIRPLAY_SUPPORT = "multi_airplay_support";
    private static final String PROP_RO_HIS_TV_AIRCAST_SUPPORT = "ro.his.tv.aircast_support";
    private static final String PROP_AIRPLAY_NOT_SUPPORT_CHECK_VALUE = "-1";

    /**
     * Passes when some app declares the multi_airplay_support metadata key and the property is not
     * exactly "-1". Any other property value, including an empty or missing one, counts as
     * supported.
     */
    private static boolean checkAirplay() {
        if (CheckAppUtil.checkHasAppForMetaKey(ShareCenterApplication.getAppContext(), META_MULTI_AIRPLAY_SUPPORT) &&
                !PROP_AIRPLAY_NOT_SUPPORT_CHECK_VALUE.equals(DeviceConfig.getProp(PROP_RO_HIS_TV_AIRCAST_SUPPORT))) {
            return true;
        }
        return false;
    }


    private static final String META_UCAST_DLNA_SUPPORT = "ucast_dlna_support";
    private static final int META_DLNA_SUPPORT_CHECK_VALUE = 1;
    private static final String PROP_DLNA_SUPPORT_CHECK_VALUE = "1";
    private static final String PROP_SETTINGS_DLNA_SUPPORTED = "settings.dlna_supported";

    /**
     * Needs the metadata value to be at least 1 and the property to be exactly "1". For example,
     * metadata 2 with property "1" passes, while metadata 1 with property "true" fails.
     */
    private static boolean checkDLNA() {
        int appSupport = CheckAppUtil.getInstance(ShareCenterApplication.getAppContext()).getIntValueForMetaKey("com.ms.ucast.ucastapp", META_UCAST_DLNA_SUPPORT);
        String propValue = DeviceConfig.getProp(PROP_SETTINGS_DLNA_SUPPORTED);
        if (appSupport >= META_DLNA_SUPPORT_CHECK_VALUE && PROP_DLNA_SUPPORT_CHECK_VALUE.equals(propValue)) {
            return true;
        }
        return false;
    }

}
