/*
 * Chooses the theme style resource for the widgets and wraps a context with it. A theme set
 * through setCustomTheme takes precedence for the rest of the process. Otherwise the launcher
 * theme property and the device brand are read on each call, and the light theme properties can
 * replace that result.
 */
package com.qualeren.widget.tvwidget.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.qualeren.widget.tvwidget.R;

/**
 * Theme style controller, selects the theme style from system properties and brand.
 */
public class StyleController {

    private static final String KEY_SYSTEM_STYLE = "ro.tv.launcher_default_theme";
    private static final String HIS_STYLE = "His_green";
    private static final String DEFAULT_STYLE_HIS = "Hisense_Gray";
    private static final String DEFAULT_STYLE_LASER = "Laser_Gray";
    private static final String LEIKA_STYLE = "Leica_Red";
    private static final String PRODUCT_BRAND = "ro.product.brand";
    private static final String PRODUCT_DEFAULT_BRAND = "Hisense";
    public static final String TOSHIBA_BRAND = "Toshiba";

    /**
     * Only used once mUseCustomTheme is true.
     */
    private static int mCustomThemeId = R.style.theme_red_black;
    private static boolean mUseCustomTheme = false;
    private static final String KEY_CHANGE_THEME_SUP = "ro.vt.theme_change_sup";
    private static final int VALUE_CHANGE_THEME_SUP = 1;
    private static final int VALUE_CHANGE_THEME_NOT_SUP = 0;
    private static final String KEY_CHANGE_THEME_DEFAULT ="persist.vt.theme_change_default";
    private static final int VALUE_CHANGE_THEME_LIGHT_THEME = 1;
    private static final int VALUE_CHANGE_THEME_DEFAULT = 0;

    /**
     * Example: the theme property is unset and the brand equals TOSHIBA_BRAND, so the else branch
     * picks HiTvToshibaGrayTheme. A non-empty unknown value on that brand gives theme_default
     * instead, because isToshibaGray needs an empty property.
     */
    public static int getThemeStyleId() {
        if (mUseCustomTheme) {
            return mCustomThemeId;
        }
        String style = SystemProperties.get(KEY_SYSTEM_STYLE);
        int resourceId;
        if (TextUtils.equals(style, LEIKA_STYLE)) {
            resourceId = R.style.theme_leika;
        } else if (TextUtils.equals(style, DEFAULT_STYLE_HIS)
            || TextUtils.equals(style, DEFAULT_STYLE_LASER)) {
            resourceId = R.style.theme_red_black;
        } else {
            resourceId = isToshibaGray() ?
                R.style.HiTvToshibaGrayTheme : R.style.theme_default;
        }
        // Applied after the property branch, so the light theme beats every property-based choice
        // but not a custom theme, which returned earlier.
        if(isLightTheme()){
            resourceId=  R.style.theme_light_blue;
        }
        Log.i("StyleController", "Theme Id:" + resourceId + ", Style=" + style);
        return resourceId;
    }

    public static Context getThemeContext(Context context) {
        return new ContextThemeWrapper(context, getThemeStyleId());
    }

    private static String getTvBrand() {
        // When the property is unset the default brand is returned, so isToshibaBrand is false.
        return SystemProperties.get(PRODUCT_BRAND, PRODUCT_DEFAULT_BRAND);
    }

    private static boolean isToshibaBrand() {
        return getTvBrand().equals(TOSHIBA_BRAND);
    }

    /**
     * Gray theme applies when the brand is TOSHIBA_BRAND and no default theme is set.
     */
    public static boolean isToshibaGray() {
        return StyleController.isToshibaBrand() && TextUtils
            .isEmpty(SystemProperties.get(KEY_SYSTEM_STYLE));
    }

    /*
     * set custom theme id.
     */
    public static void setCustomTheme(int thememId) {
        // mUseCustomTheme is never cleared, so from here on getThemeStyleId returns this id and
        // ignores all system properties.
        mCustomThemeId = thememId;
        mUseCustomTheme = true;
    }

    public static boolean isLightTheme(){
        // Both properties must equal 1. A missing property reads as 0, which makes the result
        // false.
        return SystemProperties.getInt(KEY_CHANGE_THEME_SUP,VALUE_CHANGE_THEME_NOT_SUP)
            ==VALUE_CHANGE_THEME_SUP
            &&  SystemProperties.getInt(KEY_CHANGE_THEME_DEFAULT,VALUE_CHANGE_THEME_DEFAULT)
            ==VALUE_CHANGE_THEME_LIGHT_THEME;
    }
}
