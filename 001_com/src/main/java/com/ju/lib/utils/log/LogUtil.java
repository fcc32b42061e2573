package com.ju.lib.utils.log;

import android.util.Log;

/**
 * Log helper: joins the parts of a message (a Throwable part adds its stack trace) and writes
 * them to android.util.Log.
 */
public class LogUtil {

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void w(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    /**
     * Forced log: the monitors call it only when their own debug switch is on.
     */
    public static void f(String tag, Object... parts) {
        Log.println(Log.ASSERT, tag, join(parts));
    }

    private static String join(Object... parts) {
        if (parts == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (part instanceof Throwable) {
                sb.append('\n').append(Log.getStackTraceString((Throwable) part));
            } else {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
