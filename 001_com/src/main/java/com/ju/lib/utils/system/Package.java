/*
 * Looks up PackageInfo, version code and version name for the running app or any named package
 * through PackageManager. Results for the app's own package are kept in static fields, so after
 * the first successful lookup the manager is not asked again for it. The one-argument getters fall
 * back to defaults on a null context or a failed lookup, while the two-argument ones return -1 or
 * null. Verbose logging runs only when setDebug(true) was called or the "Package" tag is loggable
 * at DEBUG.
 */
package com.ju.lib.utils.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ju.lib.utils.log.LogUtil;

public class Package
{
    /**
     * Read once at class load, so a later change of the log level has no effect here until the
     * process restarts.
     */
    private static final boolean DEBUG = Log.isLoggable("Package", Log.DEBUG);

    private final static String TAG = "Package";

    private static boolean isDebug = false;


    private static final int DEFAULT_VERSION_CODE = 0;

    private static final String DEFAULT_VERSION_NAME = "";


    public static void setDebug(boolean isDebug)
    {
        Package.isDebug = isDebug;
    }


    public static int getVersionCode(Context context)
    {
        logUtili(TAG, "getVersionCode,context=", context, ",sVersionCode=", sVersionCode);
        if (context == null)
        {
            logUtili(TAG, "getVersionCode,context==null,return=", DEFAULT_VERSION_CODE);
            return DEFAULT_VERSION_CODE;
        }

        // Zero doubles as the "not cached" marker, so an app whose versionCode is 0 goes through
        // getPackageInfo on every call, which then returns the cached sPackageInfo.
        if (sVersionCode != 0)
        {
            logUtili(TAG, "getVersionCode,sVersionCode != 0,return=", sVersionCode);
            return sVersionCode;
        }

        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null)
        {
            sVersionCode = packageInfo.versionCode;
            logUtili(TAG, "getVersionCode,from getPackageInfo(context),return=", sVersionCode);
            return sVersionCode;
        }
        logUtili(TAG, "getVersionCode,,return=", DEFAULT_VERSION_CODE);
        return DEFAULT_VERSION_CODE;
    }

    public static int getVersionCode(Context context, String packageName)
    {
        logUtili(TAG, "getVersionCode,context=", context, ",packageName=", packageName);
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        // -1 marks a package that is not installed or bad arguments, unlike the 0 default of the
        // one-argument form.
        if (packageInfo == null)
        {
            return -1;
        }
        return packageInfo.versionCode;
    }

    public static String getVersionName(Context context)
    {
        logUtili(TAG, "getVersionName,context=", context, ",sVersionName=", sVersionName);
        if (context == null)
        {
            logUtili(TAG, "getVersionName,context==null,return=", DEFAULT_VERSION_NAME);
            return DEFAULT_VERSION_NAME;
        }
        // Null means not cached; if the package's versionName is itself null it is re-read on each
        // call and null is returned, not the empty default.
        if (sVersionName != null)
        {
            logUtili(TAG, "getVersionName,sVersionName != null,return=", sVersionName);
            return sVersionName;
        }
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null)
        {
            sVersionName = packageInfo.versionName;
            logUtili(TAG, "getVersionName,from getPackageInfo(context),return=", sVersionName);
            return sVersionName;
        }
        logUtili(TAG, "getVersionName,return=", DEFAULT_VERSION_NAME);
        return DEFAULT_VERSION_NAME;
    }

    public static String getVersionName(Context context, String packageName)
    {
        logUtili(TAG, "getVersionName,context=", context, ",packageName=", packageName);
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo == null)
        {
            return null;
        }
        return packageInfo.versionName;
    }

    /**
     * Caches for the calling app's own package only; filled lazily and never cleared, so they keep
     * the values from the first lookup for the life of the process.
     */
    private static int sVersionCode;
    private static String sVersionName;
    private static PackageInfo sPackageInfo;

    public static PackageInfo getPackageInfo(Context context)
    {
        logUtili(TAG, "getPackageInfo,context=", context, ",sPackageInfo=", sPackageInfo);
        if (context == null)
        {
            logUtili(TAG, "getPackageInfo,context is null,return null");
            return null;
        }
        if (sPackageInfo != null)
        {
            logUtili(TAG, "getPackageInfo,sPackageInfo != null,return=", sPackageInfo);
            return sPackageInfo;
        }
        // Delegates so both overloads share one cache; a failed lookup leaves sPackageInfo null
        // and the next call retries.
        sPackageInfo = getPackageInfo(context, context.getPackageName());
        logUtili(TAG, "getPackageInfo,getPackageInfo(context, context.getPackageName()),return=", sPackageInfo);
        return sPackageInfo;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName)
    {
        logUtili(TAG, "getPackageInfo,context=", context, ",packageName=", packageName);
        if (context == null || packageName == null || packageName.equals(""))
        {
            logUtili(TAG, "getPackageInfo,parms is null,return null ");
            return null;
        }
        boolean isCurrentPackage = false;
        // Only the app's own package is cached; other packages are queried afresh on each call, so
        // an install or update shows up at once.
        if (context.getPackageName() != null && packageName.equals(context.getPackageName()))
        {
            isCurrentPackage = true;
        }
        logUtili(TAG, "getPackageInfo,isCurrentPackage=", isCurrentPackage, ",context.getPackageName()=", context.getPackageName());
        if (isCurrentPackage && sPackageInfo != null)
        {
            logUtili(TAG, "getPackageInfo,sPackageInfo=", sPackageInfo);
            return sPackageInfo;
        }
        PackageInfo packageInfo = null;
        try
        {
            // Flags 0 asks for basic fields only; NameNotFoundException means not installed and
            // leaves the result null.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (isCurrentPackage)
            {
                sPackageInfo = packageInfo;
            }
            logUtili(TAG, "getPackageInfo,packageInfo=", packageInfo, ",versionCode=", packageInfo.versionCode, ",versionName=", packageInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static boolean isInstalled(Context context, String packageName)
    {
        // Any null or empty input also yields false.
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        return packageInfo != null;
    }

    private static void logUtili(String TAG, Object... args)
    {
        if (isDebug || DEBUG)
        {
            LogUtil.i(TAG, args);
        }
    }

}
