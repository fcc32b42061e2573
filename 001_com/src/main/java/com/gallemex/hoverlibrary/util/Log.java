/*
 * Wraps android.util.Log, putting a shared prefix before each tag and letting debug, verbose, info
 * and warn output be switched off through public flags, plus a hex dump helper that prints to
 * standard output.
 */
package com.gallemex.hoverlibrary.util;

/**
 * 日志输出类
 * 
 */
public class Log {
	public static boolean debug = true;
	public static boolean verbose = true;
	public static boolean info =  true;
	public static boolean warn = true;
	public static String TAG = "screenhelper_";
	
	public static int d(String TAG, String msg) {
		// When a flag is off the call skips logging and returns 0; appending "" turns a null
		// message into the text "null".
		return debug ? android.util.Log.i(Log.TAG + TAG, msg + "") : 0;
	}

	public static int v(String TAG, String msg) {
		return verbose ? android.util.Log.i(Log.TAG + TAG, msg + "") : 0;
	}

	public static int e(String TAG, String msg) {
		return android.util.Log.e(Log.TAG + TAG, msg + "");
	}
	
	public static int i(String TAG, String msg) {
		return info ? android.util.Log.i(Log.TAG + TAG, msg + "") : 0;
	}
	 
	public static int w(String TAG, String msg) {
		return warn ? android.util.Log.w(Log.TAG + TAG, msg + "") : 0;
	}

	/**
	 * length is an end index, not a count: with start 2 and length 6 it prints bytes 2 to 5, a
	 * byte 0x0A as "0A", adding "| " after every fourth byte and a newline after every sixteenth.
	 */
	public static void printBytes(byte[] buffer, int length, int start) {
		int i = 0;
		while (i + start < length) {
			String hex = Integer.toHexString(buffer[i + start] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			System.out.print(hex.toUpperCase() + " ");

			i++;
			if (i % 4 == 0) {
				System.out.print("| ");
			}
			if (i % 16 == 0) {
				System.out.print("\n");
			}
		}
		System.out.println("");
	}
}
