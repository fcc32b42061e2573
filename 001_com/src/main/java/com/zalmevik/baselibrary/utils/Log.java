/*
 * Wraps android.util.Log so every tag gets the TAG prefix and each level can be turned off through
 * a public static flag; a disabled call logs nothing and returns 0. Both d and v write at info
 * level, e ignores the flags, and printBytes dumps bytes as hex to standard output.
 */
package com.zalmevik.baselibrary.utils;

public class Log {
    public static boolean debug = true;
    public static boolean verbose = true;
    public static boolean info = true;
    public static boolean warn = true;
    public static String TAG = "screenhelper_";

    public static int d(String tag, String msg) {
        if (debug) {
            // Concatenating with an empty string turns a null msg into the text null rather than
            // passing null on.
            return android.util.Log.i(TAG + tag, "" + msg);
        } else {
            return 0;
        }
    }

    public static int v(String tag, String msg) {
        if (verbose) {
            return android.util.Log.i(TAG + tag, "" + msg);
        } else {
            return 0;
        }
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(TAG + tag, "" + msg);
    }

    public static int i(String tag, String msg) {
        if (info) {
            return android.util.Log.i(TAG + tag, "" + msg);
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg) {
        if (warn) {
            return android.util.Log.w(TAG + tag, "" + msg);
        } else {
            return 0;
        }
    }

    /**
     * size is an end index, not a count: size 20 with offset 4 prints bytes[4] to bytes[19],
     * sixteen bytes, as two-digit uppercase hex with a bar after every fourth and a newline after
     * every sixteenth.
     */
    public static void printBytes(byte[] bytes, int size, int offset) {

        for (int i = 0; i < size - offset; i++) {
            int value = bytes[i + offset] & 0xff;
            String s = Integer.toHexString(value);
            if (s.length() == 1) {
                s = "0" + s;
            }

            System.out.print(s.toUpperCase() + " ");
            if ((i + 1) % 4 == 0) {
                System.out.print("| ");
            }
            if ((i + 1) % 16 == 0) {
                System.out.print("\n");
            }
        }
        System.out.println("");
    }
}
