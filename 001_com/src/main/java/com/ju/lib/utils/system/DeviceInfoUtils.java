/*
 * Supplies a device id fetched once from DeviceConfig and cached in a static field, and a device
 * model string read from system properties, trying three keys in turn until one is non-empty.
 */
package com.ju.lib.utils.system;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.util.DeviceConfig;

public class DeviceInfoUtils
{
    private static String sDeviceId;

    public static String getDeviceId(Context context)
    {
        // A null result from DeviceConfig is not cached, so the lookup repeats on the next call.
        if (sDeviceId == null)
        {
            sDeviceId = DeviceConfig.getDeviceId(context);
        }
        return sDeviceId;
    }

    public static String getDeviceMessage()
    {
        String message = DeviceConfig.getProp("ro.product.hisense.model");
        if (TextUtils.isEmpty(message))
        {
            message = DeviceConfig.getProp("ro.build.product.name");
        }
        if (TextUtils.isEmpty(message))
        {
            message = DeviceConfig.getProp("ro.product.series");
        }
        return message;
    }
}
