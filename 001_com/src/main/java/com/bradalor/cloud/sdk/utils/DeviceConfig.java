package com.bradalor.cloud.sdk.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.bradalor.cloud.sdk.parse.ResponseParser;

/**
 * Device identity for the cloud calls, kept in the preferences ResponseParser manages, and system
 * properties. com.zalmevik.baselibrary.utils.DeviceConfig and com.zalmevik.hitv.hicloud.util.DeviceConfig
 * are this class under the names their callers use.
 */
public class DeviceConfig {

    /**
     * The stored device id, else the UUID created once and kept; never empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = ResponseParser.getHisDeviceId(context);
        return TextUtils.isEmpty(deviceId) ? ResponseParser.getOrCreateUuid(context) : deviceId;
    }

    /**
     * The stored MAC, "" when none is stored; never null.
     */
    public static String getMacAddress(Context context) {
        return ResponseParser.getMac(context);
    }

    public static String getSerialTVNo(Context context) {
        return getProp("ro.serialno");
    }

    /**
     * The system property, "" when it is unset.
     */
    public static String getProp(String key) {
        return SystemProperties.get(key, "");
    }
}
