/*
 * Reads the version name or version code of an installed package through the package manager held
 * by the CheckAppUtil singleton. If the lookup throws, the failure is logged and a default comes
 * back: an empty string for the name, 0 for the code.
 */
package com.zalmevik.baselibrary.utils;

import android.content.Context;

public class AppUtils {
    private static final String TAG = "AppUtils";


    /**
     * 获取当前应用版本名
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        // Uses the same lookup as for any other package, passing this app's own package name.
        return getVersionNameForPackage(context, context.getPackageName());
    }

    /**
     * return 0 error
     *
     * @param context
     * @return
     */
    public static int getVersionCodeForPackage(Context context, String strPackageName) {
        // Stays 0 when getPackageInfo throws, for example NameNotFoundException for a package that
        // is not installed.
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = CheckAppUtil.getInstance(context).mPackageManager.getPackageInfo(strPackageName, 0).versionCode;
            Log.v(TAG, "getVersionCodeForPackage " + strPackageName + " = " + versionCode);
        } catch (Exception e) {
            Log.v(TAG, "ERROR: -----getVersionCodeForPackage----failed----" + e.getMessage());
        }
        return versionCode;
    }

    /**
     * return "" error
     *
     * @param context
     * @return
     */
    public static String getVersionNameForPackage(Context context, String strPackageName) {
        // Stays empty when the lookup throws, so callers see "" rather than null for an unknown
        // package.
        String verName = "";
        try {
            // ---get the package info---
            verName = CheckAppUtil.getInstance(context).mPackageManager.getPackageInfo(strPackageName, 0).versionName;
            Log.v(TAG, "getAppVersionName: packageName = " + strPackageName + "; verName = " + verName);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: -----getVersionNameForPackage----failed----" + e.getMessage());
        }
        return verName;

    }
}
