package com.vt.apkinstaller;

import android.os.SystemProperties;

/**
 * System properties with a default.
 */
public class SystemPropertyInvoke {

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
