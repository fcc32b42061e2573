package com.gallemex.hoverlibrary.util;

import android.os.SystemProperties;

/**
 * System properties with a default.
 */
public class PropertyUtils {

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
