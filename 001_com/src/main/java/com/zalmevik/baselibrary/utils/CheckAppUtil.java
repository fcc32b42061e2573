/*
 * Answers feature-support questions by reading string or int values from the application meta-data
 * of installed packages, and starts the apps that declare them through an intent action. One
 * instance holds the package manager, a snapshot of installed packages and two concurrent caches:
 * one maps a package name to its ApplicationInfo, the other maps a bare meta key, or a
 * "package/key" string, to a lookup result. refreshPackageInfoList reloads the snapshot, empties
 * both caches and re-seeds the info cache with a fixed list of cast-related packages; the
 * constructor runs it once. Static helpers combine these lookups with an install check and a
 * system property to decide whether Wi-Fi display or USB cast is available, and to launch it.
 */
package com.zalmevik.baselibrary.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.zalmevik.baselibrary.bean.HashMapValueBean;
import com.zalmevik.baselibrary.bean.HashMapValueInfoBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CheckAppUtil {
    private static final String TAG = "CheckAppUtil";
    public static final String SUPPORT_WHITE_BLACK_LIST = "support_white_black_list";
    public static final String SUPPORT = "support";
    public static final String SUPPORT_NO_DATABASE = "support_no_database";

    /**
     * Meta-data keys searched across installed packages; a non-empty string value under one of
     * them counts as support, and the value itself is used as the intent action to launch.
     */
    public static final String META_MULTICAST_WINDOWS_SUPPORT = "multicast_windows_support";
    public static final String META_MULTI_NFC_SUPPORT = "multi_nfc_support";
    public static final String META_WIFI_DISPLAY_SUPPORT = "wifi_display_support";

    /**
     * USB cast keys; startUsbCast reads one or the other depending on whether PROP_USBCAST_SUPPORT
     * is set.
     */
    private static final String META_USBCAST_SUPPORT = "usbcast_support";
    private static final String META_USBCAST_UCASTAPP_SUPPORT = "usbcast_ucastapp_support";
    public static final String PROP_USBCAST_SUPPORT = "ro.his.tv.usbcast_support";
    public static final String MESSAGECENTER_NO_DISTURB_SUPPORT = "Messagecenter_No_Disturb_Support";
    public static final String MEDIACENTER_BREAKPOINT_SUPPORT = "Mediacenter_Breakpoint_Support";

    public static final int NUM_603000000 = 603000000;
    public static final int NUM_604000000 = 604000000;


    /**
     * An empty bean here marks a package that was checked and not found, so lookups skip it until
     * the next refresh instead of asking PackageManager again.
     */
    private final ConcurrentHashMap<String, HashMapValueInfoBean> mCacheMetaInfoMap;
    /**
     * Entries come from getStringValueForMetaKey, keyed by the bare meta key, and from the
     * per-package getters, keyed by "package/key". An empty bean records a miss, so a repeated
     * miss skips the package scan.
     */
    private final ConcurrentHashMap<String, HashMapValueBean> mCacheMetaValueMap;
    public final PackageManager mPackageManager;
    /**
     * Snapshot taken at the last refresh; packages installed later are not seen until
     * refreshPackageInfoList runs again.
     */
    public List<PackageInfo> mPackageInfoList;

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance once
     * another thread has published it.
     */
    private static volatile CheckAppUtil instance;

    /**
     * Double-checked locking: only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static CheckAppUtil getInstance(Context context) {
        if (null == instance) {
            synchronized (CheckAppUtil.class) {
                if (null == instance) {
                    instance = new CheckAppUtil(context);
                }
            }
        }
        return instance;
    }

    private CheckAppUtil(Context context) {
        Log.i(TAG, "CheckAppUtil");
        mCacheMetaInfoMap = new ConcurrentHashMap<>();
        mCacheMetaValueMap = new ConcurrentHashMap<>();
        mPackageManager = context.getPackageManager();
        // Must come after both maps are created, because the refresh clears and fills them.
        refreshPackageInfoList();
    }

    public void refreshPackageInfoList() {
        Log.i(TAG, "refreshPackageInfoList apk install/remove/replace mCacheMetaKeyMap clear");
        // 获取已安装的所有的应用程序集合
        mPackageInfoList = mPackageManager.getInstalledPackages(0);
        // Both caches are cleared because any stored value or recorded miss may no longer hold
        // after a package is installed, removed or replaced.
        mCacheMetaInfoMap.clear();
        mCacheMetaValueMap.clear();
        initDefaultPackage();
    }

    /**
     * Packages whose ApplicationInfo is loaded on every refresh, so getStringValueForMetaKey
     * searches their meta-data before it scans the rest.
     */
    private final String[] mTemp = {
            "com.ms.ucast.ucastapp",
            "com.zalmevik.wifidisplay",
            "com.zalmevik.ms.webhicastapp",
            "com.ms.ucast.usbcast",
            "com.multiscreen.airplay",
            "com.jamdeo.updateservice"
    };

    private void initDefaultPackage() {
        for (String packageName : mTemp) {
            try {
                ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (null == applicationInfo) {
                    mCacheMetaInfoMap.put(packageName, new HashMapValueInfoBean());
                } else {
                    mCacheMetaInfoMap.put(packageName, new HashMapValueInfoBean(applicationInfo));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing default package still gets an empty bean, so the full scan in
                // getStringValueForMetaKey skips it.
                mCacheMetaInfoMap.put(packageName, new HashMapValueInfoBean());
                Log.e(TAG, "initDefaultPackage***" + packageName + " package not found********" + e.getMessage());
            }
        }

    }

    /**
     * @param metaKey
     * @return if metaKeyValue is null return null
     */
    public String getStringValueForMetaKey(String metaKey) {
        if (null == mPackageInfoList) {
            Log.e(TAG, "getStringValueForMetaKey but packages is null");
            return null;
        }
        //已经缓存--
        if (mCacheMetaValueMap.containsKey(metaKey)) {
            HashMapValueBean hashMapValueBean = mCacheMetaValueMap.get(metaKey);
            if (hashMapValueBean != null) {
                Log.v(TAG, "getStringValueForMetaKey1 mCacheMetaValueMap.get(" + metaKey + ")  = " + hashMapValueBean.valueObject);
                if (hashMapValueBean.valueObject instanceof String) {
                    return ((String) hashMapValueBean.valueObject);
                }
            }
            Log.v(TAG, "getStringValueForMetaKey1 mCacheMetaValueMap metaKey = " + metaKey + " : null");
            return null;
        }

        //cache的不有指定的key，那就存入--
        for (Map.Entry<String, HashMapValueInfoBean> entry : mCacheMetaInfoMap.entrySet()) {
            HashMapValueInfoBean hashMapValueInfoBean = entry.getValue();
            if (hashMapValueInfoBean != null && hashMapValueInfoBean.valueInfo != null && hashMapValueInfoBean.valueInfo.metaData != null) {
                String metaValue = hashMapValueInfoBean.valueInfo.metaData.getString(metaKey);
                if (metaValue != null) {
                    mCacheMetaValueMap.put(metaKey, new HashMapValueBean(metaValue));
                    Log.v(TAG, "getStringValueForMetaKey2 mCacheMetaValueMap.put(" + metaKey + ", " + metaValue + ") ");
                    return metaValue;
                }
            }
        }

        // The second pass loads each uncached package in turn, caching its ApplicationInfo, and
        // stops at the first one that defines the key. Packages after that one stay uncached for
        // later calls.
        for (PackageInfo packageInfo : mPackageInfoList) {
            if (mCacheMetaInfoMap.containsKey(((PackageInfo) packageInfo).packageName)) {
                continue;
            }
            try {
                //application存的值
                ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(((PackageInfo) packageInfo).packageName,
                        PackageManager.GET_META_DATA);
                //缓存application
                if (null == applicationInfo) {
                    mCacheMetaInfoMap.put(packageInfo.packageName, new HashMapValueInfoBean());
                } else {
                    mCacheMetaInfoMap.put(packageInfo.packageName, new HashMapValueInfoBean(applicationInfo));
                }
                // A package without meta-data stays cached, so later scans skip it as well.
                if (null == applicationInfo || null == applicationInfo.metaData) {
                    continue;
                }
                //缓存计算结果
                String metaValue = applicationInfo.metaData.getString(metaKey);
                if (metaValue == null) {
                    //该应用没有此 key，继续查找下一个应用
                    continue;
                } else {
                    mCacheMetaValueMap.put(metaKey, new HashMapValueBean(metaValue));
                }
                Log.v(TAG, "getStringValueForMetaKey3 " + "mCacheMetaValueMap.put(" + metaKey + ", " + metaValue + ") ");
                return metaValue;
            } catch (PackageManager.NameNotFoundException e) {
                // A package removed since the snapshot is marked empty, so it is not retried.
                mCacheMetaInfoMap.put(packageInfo.packageName, new HashMapValueInfoBean());
                Log.e(TAG, "***getStringValueForPackage***package not found********" + e.getMessage());
            }
        }
        // Records the miss, so the next call for this key returns null from the cache instead of
        // rescanning every package.
        mCacheMetaValueMap.put(metaKey, new HashMapValueBean());
        Log.v(TAG, "getStringValueForMetaKey4 " + "mCacheMetaValueMap.put(" + metaKey + ", null) ");
        Log.v(TAG, "----getStringValueForMetaKey not found " + metaKey);
        return null;
    }

    /**
     * @param packageName
     * @param metaKey
     * @return if metaKeyValue is null return null
     */
    public String getStringValueForPackage(String packageName, String metaKey) {
        String metaKeyValue = null;
        // For example "com.ms.ucast.usbcast/usbcast_support". getIntValueForMetaKey builds the
        // same string, so both methods read and write one entry per package-and-key pair, kept
        // apart from the bare keys above.
        String cacheKey = packageName + "/" + metaKey;
        if (mCacheMetaValueMap
                .containsKey(cacheKey)) {
            HashMapValueBean hashMapValueBean = mCacheMetaValueMap.get(cacheKey);
            if (hashMapValueBean != null) {
                Log.v(TAG, "getStringValueForPackage mCacheMetaValueMap.get(" + metaKey + ")  = " + hashMapValueBean.valueObject);
                if (hashMapValueBean.valueObject instanceof String) {
                    return (String) hashMapValueBean.valueObject;
                }
            }
        } else {
            //application存的值
            try {
                // Unlike getStringValueForMetaKey, this path neither reads nor fills
                // mCacheMetaInfoMap.
                ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (null == applicationInfo) {
                    metaKeyValue = null;
                } else {
                    if (applicationInfo.metaData == null) {
                        metaKeyValue = null;
                    } else {
                        metaKeyValue = applicationInfo.metaData.getString(metaKey);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "***getStringValueForPackage***package not found********" + e.getMessage());
            }
        }
        // Reached after a fresh lookup, or when a cached entry holds no string; the result, or an
        // empty bean for a miss, is stored so the next call is answered from the cache.
        if (metaKeyValue == null) {
            mCacheMetaValueMap.put(cacheKey, new HashMapValueBean());
        } else {
            mCacheMetaValueMap.put(cacheKey, new HashMapValueBean(metaKeyValue));
        }
        Log.v(TAG, "getStringValueForPackage3 " + "end(" + metaKey + ", " + metaKeyValue + ") ");
        return metaKeyValue;
    }

    /**
     * @param packageName
     * @param metaKey
     * @return -1 if no value is found
     */
    public int getIntValueForMetaKey(String packageName, String metaKey) {
        String cacheKey = packageName + "/" + metaKey;
        if (mCacheMetaValueMap.containsKey(cacheKey)) {
            HashMapValueBean hashMapValueBean = mCacheMetaValueMap.get(cacheKey);
            if (hashMapValueBean != null) {
                Log.v(TAG, "getIntValueForMetaKey1 mCacheMetaValueMap.get(" + metaKey + ")  = " + hashMapValueBean.valueObject);
                if (hashMapValueBean.valueObject instanceof Integer) {
                    return (Integer) hashMapValueBean.valueObject;
                }
            }
            // A cached entry without an Integer, such as a recorded miss, is reported as -1.
            return -1;
        }
        int metaValue = -1;
        // When the package is in the info cache, that entry is used, including an empty bean for a
        // missing package, which gives -1 without asking PackageManager.
        if (mCacheMetaInfoMap.containsKey(packageName)) {
            HashMapValueInfoBean hashMapValueInfoBean = mCacheMetaInfoMap.get(packageName);
            if (hashMapValueInfoBean != null && hashMapValueInfoBean.valueInfo != null && hashMapValueInfoBean.valueInfo.metaData != null) {
                // getInt returns the default -1 when the key is absent or holds a value of another
                // type, such as a string.
                metaValue = hashMapValueInfoBean.valueInfo.metaData.getInt(metaKey, -1);
                Log.v(TAG, "getIntValueForMetaKey2" + " mCacheMetaValueMap.put(" + metaKey + ", " + metaValue + ") ");
            }
        } else {
            try {
                //application存的值
                ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (null != applicationInfo && null != applicationInfo.metaData) {
                    metaValue = applicationInfo.metaData.getInt(metaKey, -1);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // A real meta-data value of -1 cannot be told apart from absence, so it is cached as a
        // miss too.
        if (metaValue == -1) {
            mCacheMetaValueMap.put(cacheKey, new HashMapValueBean());
        } else {
            mCacheMetaValueMap.put(cacheKey, new HashMapValueBean(metaValue));
        }
        Log.v(TAG, "getIntValueForMetaKey3" + " end (" + metaKey + ", " + metaValue + ") ");
        return metaValue;
    }

    /**
     * Check whether the app support corresponding function, For keys per module
     *
     * @param metaDataKey
     * @return true supported
     */
    public static boolean checkHasAppForMetaKey(Context context, String metaDataKey) {
        String metaValue = CheckAppUtil.getInstance(context).getStringValueForMetaKey(metaDataKey);
        //如果key对应的Value为空,则key对应的功能App不存在
        if (TextUtils.isEmpty(metaValue)) {
            Log.i(TAG, "metaValue = " + metaValue);
            return false;
        }
        Log.i(TAG, "metaValue = " + metaValue);
        return true;
    }

    public static boolean checkSupportWifiDisplay(Context context) {
        // The meta-key lookup runs only when Common.isAppInstalled reports the Wi-Fi display
        // package as not installed.
        return Common.isAppInstalled(context, "com.zalmevik.wifidisplay") || checkHasAppForMetaKey(context, META_WIFI_DISPLAY_SUPPORT);
    }

    public static void startWifiDisplay(Context context) {
        // Prefers the action named by the meta value; the fixed action is used only when no
        // package declares one and the Wi-Fi display package is reported installed. If neither
        // holds, nothing starts.
        if (checkHasAppForMetaKey(context, META_WIFI_DISPLAY_SUPPORT)) {
            // Answered from mCacheMetaValueMap, which the check just above filled.
            String actionApp = CheckAppUtil.getInstance(context).getStringValueForMetaKey(META_WIFI_DISPLAY_SUPPORT);
            startActivityForAction(context, actionApp);
        } else if (Common.isAppInstalled(context, "com.zalmevik.wifidisplay")) {
            startActivityForAction(context, "com.zalmevik.action.WIFIDISPLAY");
        }
    }

    /**
     * 跳转
     *
     * @param context
     * @param actionApp
     */
    public static void startActivityForAction(Context context, String actionApp) {
        Log.i(TAG, "actionApp = <" + actionApp + ">");
        // A null action is logged and ignored; an empty string is not caught here.
        if (actionApp == null) {
            Log.e(TAG, "startActivityForAction actionApp == null");
            return;
        }
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(actionApp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 启动 ucastapp 的 startmpcastapp 服务
     * @param context
     */
    public static void startExternalService(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.ms.ucast.ucastapp.sink.service.startmpcastapp");
            // setPackage makes the service intent explicit to that package, which Android requires
            // for starting services.
            intent.setPackage("com.ms.ucast.ucastapp");
            context.startService(intent);
            Log.v(TAG, "startExternalService startmpcastapp====");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * 检查U盘投屏是否存在
     *
     * @param context
     * @return
     */
    public static boolean isSupportUsbCast(Context context) {
        // A non-empty property decides on its own: "-1" or "0" gives false, and any other value,
        // such as "1", gives true without looking at packages. Only when the property is null or
        // empty is the meta key checked.
        String usbCastProp = getUsbCastProp();
        Log.i(TAG, "isSupportUsbCast = " + usbCastProp);
        if (TextUtils.isEmpty(usbCastProp)) {
            boolean usbCast = checkHasAppForMetaKey(context, META_USBCAST_SUPPORT);
            Log.i(TAG, "isEmpty usbCastProp usbCast = " + usbCast);
            if (usbCast) {
                return true;
            } else {
                return false;
            }
        } else {
            if ("-1".equals(usbCastProp)) {
                Log.i(TAG, "usbCastProp -1 false");
                return false;
            }
            if ("0".equals(usbCastProp)) {
                Log.i(TAG, "usbCastProp 0 false");
                return false;
            } else {
                Log.i(TAG, "usbCastProp " + usbCastProp + " true");
                return true;
            }
        }
    }

    /**
     * Null when reading the property throws; callers test with TextUtils.isEmpty, so null and an
     * empty value are treated alike as unset.
     */
    private static String getUsbCastProp() {
        String usbSupport = null;
        try {
            usbSupport = SystemProperties.get(PROP_USBCAST_SUPPORT);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.i(TAG, "ro.his.tv.usbcast_support = " + usbSupport);
        return usbSupport;
    }

    /**
     * 启动或跳转到usbCast
     * @param context
     */
    public static void startUsbCast(Context context) {
        // Property unset: the action comes from usbcast_support. Property set to anything, even
        // "0" or "-1": the action comes from usbcast_ucastapp_support. If the key is not found,
        // the action is null and startActivityForAction only logs it.
        if (TextUtils.isEmpty(getUsbCastProp())) {
            Log.i(TAG, "start META_USBCAST_SUPPORT");
            String usbCastAction = CheckAppUtil.getInstance(context).getStringValueForMetaKey(META_USBCAST_SUPPORT);
            startActivityForAction(context, usbCastAction);
        } else {
            Log.i(TAG, "start META_USBCAST_UCASTAPP_SUPPORT");
            String usbCastAction = CheckAppUtil.getInstance(context).getStringValueForMetaKey(META_USBCAST_UCASTAPP_SUPPORT);
            startActivityForAction(context, usbCastAction);
        }
    }
}
