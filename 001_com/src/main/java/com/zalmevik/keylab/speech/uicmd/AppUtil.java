/*
 * Reports whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException is logged and gives false.
 */
package com.zalmevik.keylab.speech.uicmd;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppUtil {
	public static String TAG = "speech_AppUtil";

	public static boolean isAppInstalled(Context context, String packagename) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, e.getMessage()+"");
		}
		boolean ret = packageInfo != null;
		Log.i(TAG, packagename + ",isAppInstalled ret:" + ret);
		return packageInfo != null;
	}
}
