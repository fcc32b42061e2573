/*
 * Static helpers that answer device and feature questions mostly from Android system properties,
 * plus a few Settings.Global switches, package checks, a license lookup and unit conversions. Most
 * property readers compare the string against a fixed value and fall back to false when the read
 * throws, so an unset property reads as its default. getMiracastmodel combines the property chain
 * in getMiracastmodelOfProprity with a package version check, and getTvName needs the context
 * stored by CloudLogJuHaoKan.Init(Context). getLicense queries a content provider once and caches
 * the answer in a static field for all later calls.
 */
package com.zalmevik.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

/**
 * 公共方法
 */
public class Common {
    private static final String TAG = "Common";

    public static final String SETTING_DEVICE_NAME_KEY = "device_name";
    public static final String DEFAULT_TV_NAME = "TV";

    private static final String PROP_PERSIST_THEME_CHANGE_DEFAULT =
                                        "persist.vt.theme_change_default";
    private static final String PROP_DEVICE_NAME = "persist.sys.product.name";

    private static final String PROP_PERSIST_THEME_CHANGE_DEFAULT_SUPPORT = "1";
    private static final String PROP_PERSIST_THEME_CHANGE_DEFAULT_NOT_SUPPORT = "0";

    private static final String PROP_PRODUCT_PRODUCT_DEVICE = "ro.product.product.device";
    private static final String PROP_PRODUCT_PRODUCT_DEVICE_HIPAD = "HIPAD";
    private static final String PROP_PRODUCT_PRODUCT_DEVICE_FAMILYMOBILEPAD = "FamilyMobilePad";

    private static final String PROP_LASER_MACHINE_TYPE = "ro.his.laser_machine_type";

    private static final String PROP_RO_TV_LAUNCHER_DEFAULT_THEME =
                                        "ro.tv.launcher_default_theme";
    private static final String PROP_RO_TV_LAUNCHER_DEFAULT_THEME_LEICA_RED =
                                        "Leica_Red";
    private static final String PROP_RO_TV_LAUNCHER_DEFAULT_THEME_HISENSE_GRAY =
                                        "Hisense_Gray";
    private static final String PROP_RO_TV_LAUNCHER_DEFAULT_THEME_LASER_GRAY =
                                        "Laser_Gray";

    private static final String PROP_RO_VT_THEME_CHANGE_SUP =
                                        "ro.vt.theme_change_sup";
    private static final String PROP_RO_VT_THEME_CHANGE_SUP_SUPPORT = "1";
    private static final String PROP_RO_VT_THEME_CHANGE_SUP_NOT_SUPPORT = "0";

    private static final int AIR_PLAY_VERSION_CODE = 304002000;

    /**
     * Cache for getLicense; once set, including to the fallback value, the provider is never
     * queried again in this process.
     */
    private static String mCurrentLicense = null;

    /**
     * True only when the hotel menu property is "1" and the multiscreen switch is not "on"; if
     * hotel mode is off, the switch is ignored.
     */
    public static boolean isHotelMenuMode() {
        String str = "0";
        String swithStatus = "off";
        str = SystemProperties.get("persist.sys.hotel_menu_mode", "0");
        swithStatus = SystemProperties.get("persist.B2B.multiscreen.switch", "off");
        if (str.equals("1")) {
            return !swithStatus.equals("on");
        } else {
            return false;
        }
    }

    //检查投屏信息是否要显示在指定电视
    public static boolean isYanJiScreen() {
        String str = "0";
        str = SystemProperties.get("ro.his.product_type", "0");
        // Only the exact value "7" counts; the default "0" and any other type give false.
        if (str.equals("7")) {
            return true;
        }
        return false;
    }
    public static boolean isX7HScreen() {
        String str = "0";
        str = SystemProperties.get("isX7H", "0");
        if (str.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * True only for one of the two pad device values; anything else, an unset property or a failed
     * read gives false.
     */
    public static boolean isPad() {
        boolean isPad = false;
        try {
            String device = SystemProperties.get(PROP_PRODUCT_PRODUCT_DEVICE, "");
            if (PROP_PRODUCT_PRODUCT_DEVICE_FAMILYMOBILEPAD.equals(device) ||
                PROP_PRODUCT_PRODUCT_DEVICE_HIPAD.equals(device)) {
                isPad = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "get " + PROP_PRODUCT_PRODUCT_DEVICE + " failed. " + e.getMessage());
        }
        return isPad;
    }

    /**
     * Only "1" means true; the read value is logged each time for diagnosis.
     */
    public static boolean isCommercialLaser() {
        boolean isLaser = false;
        try {
            String laserMachine = SystemProperties.get(
                    PROP_LASER_MACHINE_TYPE, "");
            Log.i(TAG, "isLaser get " + PROP_LASER_MACHINE_TYPE
                    + " value:" + laserMachine);
            if ("1".equals(laserMachine)) {
                isLaser = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "get " + PROP_LASER_MACHINE_TYPE + " failed. " + e.getMessage());
        }
        return isLaser;
    }

    /**
     * get TV name.
     */
    public static String getTvName() {
        String tvName;
        if (isPad()) {
            tvName = android.provider.Settings.Global.getString(
                CloudLogJuHaoKan.getContext().getContentResolver(), SETTING_DEVICE_NAME_KEY);
            if (TextUtils.isEmpty(tvName)) {
                tvName = DEFAULT_TV_NAME;
            }
        } else {
            tvName = SystemProperties.get(PROP_DEVICE_NAME, DEFAULT_TV_NAME);
        }
        return tvName;
    }


    @Deprecated
    public static boolean isNotShowXiaojuePic() {
        try {
            String imageproperty = SystemProperties.get("ro.his.image_them_type", "-1");
            // An unset property reads as "-1", so it behaves like "0"; any other value, for
            // example "2", returns true.
            if (imageproperty.equals("0") || imageproperty.equals("-1")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isNoJuHaoKanElement get ro.his.image_them_type failed." + e.getMessage());
            return false;
        }
    }
    /**
     * True only when the mirror NFC property is exactly "1".
     */
    public static boolean isNfcCastmodelProprityTrue() {
        String str = "0";
        try {
            str = SystemProperties.get("persist.ms.mirror.nfc", "0");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (str.equals("1")) {
            return true;
        }
        return false;
    }
    /**
     * Only a property result of 2 is checked further: it stays 2 when isMiracastPrd182 passes and
     * becomes 0 otherwise. Results 0, 1 or any other value return at once without the log line.
     */
    public static int getMiracastmodel(Context mcontext) {
        int result = getMiracastmodelOfProprity();
        if (result == 2) {
            if (isMiracastPrd182(mcontext)) {
                result = 2;
            } else {
                result = 0;
            }
        } else {
            return result;
        }
        Log.i(TAG, "getMiracastmodel =  " + result);
        return result;
    }
    /**
     * A "support" meta value wins outright; otherwise the wifidisplay package version must lie
     * strictly between 603000000 and 604000000, so 603500000 passes and 604000000 does not.
     */
    public static boolean isMiracastPrd182(Context mcontext) {
        boolean flage = false;
        if ("support".equals(CheckAppUtil.getInstance(mcontext)
                .getStringValueForMetaKey("support_no_database"))) {
            return true;
        } else {
            if (AppUtils.getVersionCodeForPackage(mcontext, "com.zalmevik.wifidisplay") > 603000000
                    && AppUtils.getVersionCodeForPackage(mcontext, "com.zalmevik.wifidisplay") < 604000000) {
                flage = true;
            } else {
                flage = false;
            }
        }
        return flage;
    }
    /**
     * Checks the package list cached in CheckAppUtil rather than asking the package manager; a
     * null list or a null or empty name gives false.
     */
    public static boolean isAppInstalled(Context mContext, String packageName) {
        Log.i(TAG, "isAppInstalled =  " + packageName);
        if (mContext == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<PackageInfo> mPackages = CheckAppUtil.getInstance(mContext).mPackageInfoList;
        if (mPackages != null) {
            for (int i = 0; i < mPackages.size(); i++) {
                if (packageName.equals(mPackages.get(i).packageName)) {
                    Log.v(TAG, "isAppInstalled for =  " + packageName);
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Needs the NFC property first; then either the airplay package newer than
     * AIR_PLAY_VERSION_CODE or the NFC meta key is enough.
     */
    public static boolean isNfcCastmodel(Context mcontext) {
        if (isNfcCastmodelProprityTrue()) {
            if (AppUtils.getVersionCodeForPackage(mcontext, "com.multiscreen.airplay")
                    > AIR_PLAY_VERSION_CODE
                    || CheckAppUtil.checkHasAppForMetaKey(mcontext, "multi_nfc_support")) {
                return true;
            }
        }
        return false;
    }
    public static boolean isVenderTypeMT9638() {
        String vendorTpye = "0";
        try {
            vendorTpye = SystemProperties.get("ro.product.vendor.device", "0");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Only the exact vendor device string matched here returns true.
        if (vendorTpye.equals("MTK9638")) {
            return true;
        }
        return false;
    }
    /**
     * Splits long messages so each logged line stays at most 3072 characters: a 7000-character
     * message goes out as 3072, 3072 and 856. Null or empty tag or message logs nothing.
     */
    public static void e(String tag, String log) {
        if (tag == null || tag.length() == 0 || log == null || log.length() == 0) {
            return;
        }
        long flag = 3072;
        if (log.length() <= flag) {
            Log.e(tag, log);
        } else {
            while (log.length() > flag) {
                String sub = log.substring(0, (int) flag);
                log = log.substring((int) flag);
                Log.e(tag, sub);
            }
            Log.e(tag, log);
        }
    }
    /**
     * Returns "1015" when the provider is absent, returns no row or lacks a LICENSE column;
     * getColumnIndexOrThrow's exception is caught the same way.
     */
    public static String getLicense(Context mContext) {

        if (mCurrentLicense != null) {
            return mCurrentLicense;
        }

        Uri uri = Uri.parse("content://com.zalmevik.provider.licenses/license");
        String license = "1015";

        Log.i(TAG, "getLicense");
        String[] projection = { "ID", "LICENSE" };
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                license = cursor.getString(cursor.getColumnIndexOrThrow("LICENSE"));
                Log.i(TAG, "getLicense cursor =" + license);
            }
        } catch (Exception e) {
            Log.e(TAG, "getLicense:" + e.getMessage());
        }
        // Closed in its own try so a failure while closing still lets the value be cached and
        // returned.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        mCurrentLicense = license;
        Log.i(TAG, "getLicense =" + license);
        return license;
    }
    /**
     * Values "1" and "2" both count as rotation support.
     */
    public static boolean isRotateTVmodel() {
        String isRotate = "0";
        try {
            isRotate = SystemProperties.get("ro.his.rotation_support", "0");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (isRotate.equals("1")
                || isRotate.equals("2")) {
            return true;
        }
        return false;
    }

    /**
     * True only for the gray launcher theme value; an unset property reads "default" and gives
     * false.
     */
    public static boolean isX7GTV() {
        try {
            String theme = SystemProperties.get("ro.tv.launcher_default_theme", "default");
            if (theme.equals("default")) {
                return false;
            } else {
                if (theme.equals("Hisense_Gray")) {
                    return true;
                }

                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, "screenhelper get isRedThemeforLasterTV failed." + e.getMessage());
            return false;
        }
    }
    public static boolean isX7hTvSet() {
        String strKey = "0";
        try {
            strKey = SystemProperties.get("ro.tv.series", "0");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (strKey.equals("X7H")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * The constant is the receiver of equals, so an unset property with a null default still gives
     * false instead of throwing.
     */
    public static boolean isLeicaTheme() {
        try {
            return PROP_RO_TV_LAUNCHER_DEFAULT_THEME_LEICA_RED.equals(
                SystemProperties.get(PROP_RO_TV_LAUNCHER_DEFAULT_THEME, null));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }
    /**
     * Either of the two gray theme values gives true.
     */
    public static boolean isRedBlack() {
        try {
            String theme = SystemProperties.get(PROP_RO_TV_LAUNCHER_DEFAULT_THEME, null);
            return PROP_RO_TV_LAUNCHER_DEFAULT_THEME_HISENSE_GRAY.equals(theme)
                   || PROP_RO_TV_LAUNCHER_DEFAULT_THEME_LASER_GRAY.equals(theme);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }
    public static boolean isSupportLightTheme() {
        try {
            return PROP_RO_VT_THEME_CHANGE_SUP_SUPPORT.equals(
                SystemProperties.get(PROP_RO_VT_THEME_CHANGE_SUP,
                PROP_RO_VT_THEME_CHANGE_SUP_NOT_SUPPORT));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * 判断亮分支的是否是亮色还是黑色.
     */
    public static boolean isLight() {
        // Both the read-only support property and the persisted default property must be "1";
        // either one unset counts as "0".
        try {
            if (isSupportLightTheme()
                    && PROP_PERSIST_THEME_CHANGE_DEFAULT_SUPPORT.equals(
                        SystemProperties.get(PROP_PERSIST_THEME_CHANGE_DEFAULT,
                        PROP_PERSIST_THEME_CHANGE_DEFAULT_NOT_SUPPORT))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }
    // 依次读取多个投屏属性点，取第一个已设置的值
    public static int getMiracastmodelOfProprity() {
        // Tries three properties in order and returns the first that is not "-1", parsed as an
        // int. For example, with the first unset and the second "2", the result is 2; with all
        // three unset it is 0. A non-numeric value throws NumberFormatException, which is not
        // caught.
        String str = "-1";
        try {
            str = SystemProperties.get("persist.miracast.anytime", "-1");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (!str.equals("-1")) {
            return Integer.valueOf(str);
        }
        try {
            str = SystemProperties.get("ro.his.miracast.anytime","-1");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
       if (!str.equals("-1")) {
           return Integer.valueOf(str);
       }
       try {
           str = SystemProperties.get("persist.his.miracast.anytime","-1");
       } catch (Exception e) {
           Log.e(TAG, e.getMessage());
       }
       if (!str.equals("-1")) {
           return Integer.valueOf(str);
       }
        return 0;
    }
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 11 dp at
        // density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dpValue * scale + 0.5f);
    }
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 1.5 is about 66.7, plus 0.5 gives 67.
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * true if NoDisturbSwitch status is open.
     */
    public static boolean getNoDisturbSwitchStatus(Context cx) {
        // An unset setting (-1) is written as 0 so the switch starts off; any value other than 1
        // returns false.
        int value = 0;
        value = android.provider.Settings.Global.getInt(cx.getContentResolver(),
                "muti_screen_messagecenter_no_disturb", -1);
        if (value == 0) {
            return false;
        } else if (value == 1) {
            return true;
        } else if (value == -1) {
            android.provider.Settings.Global.putInt(cx.getContentResolver(),
                    "muti_screen_messagecenter_no_disturb", 0);
        }
        return false;
    }
    /**
     * set NoDisturbSwitch status.
     */
    public static void setNoDisturbSwitchStatus(Context cx, boolean status) {
        android.provider.Settings.Global.putInt(cx.getContentResolver(),
                "muti_screen_messagecenter_no_disturb", status ? 1 : 0);
    }
    /**
     * true if BreakpointerSwitch status is open.
     */
    public static boolean getBreakpointerSwitchStatus(Context cx) {
        // Same rule as the no-disturb switch: unset is stored as 0 and only 1 returns true.
        int value = 0;
        value = android.provider.Settings.Global.getInt(cx.getContentResolver(),
            "muti_screen_mediacenter_breakpoint", -1);
        if (value == 0) {
            return false;
        } else if (value == 1) {
            return true;
        } else if (value == -1) {
            android.provider.Settings.Global.putInt(cx.getContentResolver(),
                    "muti_screen_mediacenter_breakpoint", 0);
        }
        return false;
    }
    /**
     * set BreakpointerSwitch status.
     */
    public static void setBreakpointerSwitchStatus(Context cx, boolean status) {
        android.provider.Settings.Global.putInt(cx.getContentResolver(),
                "muti_screen_mediacenter_breakpoint", status ? 1 : 0);
    }
    /**
     * true if MiracastSwitch status is open.
     */
    public static boolean getMiracastSwitchStatus(Context cx) {
        // Defaults the other way: unset is stored as 1, and every value except 0 returns true.
        int value = 0;
        value = android.provider.Settings.Global.getInt(cx.getContentResolver(),
            "muti_screen_miracast_switch", -1);
        if (value == 0) {
            return false;
        } else if (value == 1) {
            return true;
        } else if (value == -1) {
            android.provider.Settings.Global.putInt(cx.getContentResolver(),
                    "muti_screen_miracast_switch", 1);
        }
        return true;
    }
    /**
     * set MiracastSwitch status.
     */
    public static void setMiracastSwitchStatus(Context cx, boolean status) {
        android.provider.Settings.Global.putInt(cx.getContentResolver(),
                "muti_screen_miracast_switch", status ? 1 : 0);
    }
}
