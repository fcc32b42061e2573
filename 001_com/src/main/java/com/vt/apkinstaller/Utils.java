/*
 * Holds process-wide static settings for the installer: the chosen theme style, the package URI, a
 * white list and a black list of names, and a flag for whether a point remote controller is
 * present. Theme and URI are set through ApkInstaller. Readers such as getResourceFromAttrs
 * resolve resources from whichever theme is current when they are called.
 */
package com.vt.apkinstaller;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

    private static final String TAG = "AppInstallerUtils";
    private static final int THEME_ID = 0;
    public static final int THEME_ID_RED = 1;
    public static final int THEME_ID_LEICA_RED = 2;
    public static final int THEME_ID_GREEN = 3;
    public static final int THEME_ID_TOSHIBA = 4;
    public static final int THEME_ID_LASER = 5;
    public static final int THEME_ID_V8 = 6;
    public static final int THEME_ID_LIGHT = 7;

    public static final String RO_VT_POINT_REMOTE_CONTROLLER = "ro.vt.point_remote_controller";
    // There are 4 (ID: 1, 2, 3, 4) type point remote controllers
    public static final int[] POINT_REMOTE_CONTROLLER_ARRAY = {1, 2, 3, 4};
    /**
     * Stays as the Leica red style when setupTheme is never called or receives an unknown id.
     */
    private static int mThemeId = R.style.InstallerLeicaStyle_red;
    private static String sUri;
    /**
     * getResourceFromAttrs passes its attr argument as an index into this styleable array.
     */
    private static int[] mAttr = R.styleable.InstallerTheme;
    public static boolean sIsPointRemoteController = false;

    static {
        final int remoteType = SystemPropertyInvoke.getInt(RO_VT_POINT_REMOTE_CONTROLLER, 0);
        Log.i(TAG, "Utils: remoteType = " + remoteType);
        // binarySearch needs a sorted array, which {1, 2, 3, 4} is. Example: a property of 3 finds
        // index 2 and sets the flag, while 0 (the fallback passed) or 5 gives a negative result
        // and leaves it false.
        sIsPointRemoteController = Arrays.binarySearch(POINT_REMOTE_CONTROLLER_ARRAY, remoteType) >= 0;
    }

    private static List<String> sBlackList = new ArrayList<>();
    private static List<String> sWhiteList = new ArrayList<>();

    private Utils() {
    }

    static void setupTheme(int themeId) {
        if (themeId == THEME_ID_GREEN) {
            mThemeId = R.style.InstallerV6Style;
        } else if (themeId == THEME_ID_RED) { // red color
            mThemeId = R.style.InstallerV7Style_red;
        } else if (themeId == THEME_ID_LEICA_RED) { // leica red color
            mThemeId = R.style.InstallerLeicaStyle_red;
        } else if (themeId == THEME_ID_TOSHIBA) {
            mThemeId = R.style.InstallerToshibaStyle;
        } else if (themeId == THEME_ID_LASER) {
            mThemeId = R.style.InstallerLaserStyle;
        } else if (themeId == THEME_ID_V8) {
            mThemeId = R.style.InstallerV8Style;
        } else if (themeId == THEME_ID_LIGHT) {
            mThemeId = R.style.InstallerLightStyle;
        } else {
            // The previous theme stays in place for an unrecognised id, 0 included.
            Log.i(TAG, "setupTheme: wrong theme id");
        }
    }

    static String getUri() {
        return sUri;
    }

    static void setUri(String uri) {
        sUri = uri;
    }

    static void setWhiteList(List<String> list) {
        // The contents are copied, so later changes to the caller's list have no effect here; a
        // null list throws from addAll.
        sWhiteList.clear();
        sWhiteList.addAll(list);
        Log.i(TAG, "setWhiteList: " + Arrays.toString(list.toArray()));
    }

    static void setBlackList(List<String> list) {
        sBlackList.clear();
        sBlackList.addAll(list);
        Log.i(TAG, "setBlackList: " + Arrays.toString(list.toArray()));
    }

    static void cleanWhiteAndBlackList() {
        sBlackList.clear();
        sWhiteList.clear();
    }

    static int getThemeId() {
        Log.i(TAG, "getThemeId: " + mThemeId);
        return mThemeId;
    }

    static Context getContextThemeWrapper(Context ctx) {
        return new ContextThemeWrapper(ctx, getThemeId());
    }

    static int getResourceFromAttrs(Context context, int attr) {
        int resId = -1;
        if (context == null) {
            Log.w(TAG, "getResourceFromAttrs: context == null");
            return resId;
        }
        try {
            // The attributes are read straight from the current theme style, not from the
            // context's own theme.
            TypedArray ta = context.obtainStyledAttributes(getThemeId(), mAttr);
            resId = ta.getResourceId(attr, -1);
            ta.recycle();
        } catch (Resources.NotFoundException | NullPointerException e) {
            // Avoid to from being crashed.
            Log.w(TAG, "getResourceFromAttrs: ", e);
        }
        // Returns -1 when the context is null, the attribute is unset, or the lookup throws.
        return resId;
    }

    static boolean isAllowed(String name) {
        // A non-empty white list wins outright. With white [a] and black [a], a is allowed and b
        // is refused. The black list is consulted only when the white list is empty, and with both
        // lists empty every name passes.
        if (sWhiteList.isEmpty() && sBlackList.isEmpty()) {
            return true; // ignore
        }
        if (!sWhiteList.isEmpty()) {
            return isInWhiteList(name);
        }
        return !isInBlackList(name);
    }

    private static boolean isInWhiteList(String name) {
        return sWhiteList.contains(name);
    }

    private static boolean isInBlackList(String name) {
        return sBlackList.contains(name);
    }
}
