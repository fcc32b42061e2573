/*
 * Gates the HTTP stack's debug, info, warning and error logging behind one global switch and hands
 * enabled messages to LogUtil.
 */
package com.ju.lib.datacommunication.network.http.utils;

import com.ju.lib.utils.log.LogUtil;

/**
 * The HTTP stack's log: written only while logging is enabled (HttpConfig.setEnableLog).
 */
public class HttpLog {
    /**
     * On by default; volatile so a change made on one thread is seen by requests logging on
     * others.
     */
    private static volatile boolean sEnableLog = true;

    public static void setEnableLog(boolean enableLog) {
        sEnableLog = enableLog;
    }

    public static boolean isHttpStackLogAble() {
        return sEnableLog;
    }

    public static void d(String tag, Object... parts) {
        if (sEnableLog) {
            LogUtil.d(tag, parts);
        }
    }

    public static void i(String tag, Object... parts) {
        if (sEnableLog) {
            LogUtil.i(tag, parts);
        }
    }

    public static void w(String tag, Object... parts) {
        if (sEnableLog) {
            LogUtil.w(tag, parts);
        }
    }

    public static void e(String tag, Object... parts) {
        if (sEnableLog) {
            LogUtil.e(tag, parts);
        }
    }
}
