/*
 * Reads and writes the app's saved state in one private SharedPreferences file, using the key
 * constants below. Banner lists and the main list are turned into JSON with Gson on write and
 * parsed back on read. Widget data is stored as the raw string it arrives as, and the update time
 * as a long. Most methods use ShareCenterApplication.getAppContext() and return an empty or
 * default result when it is null. The two recycler-list methods check their context argument
 * instead, but still go through the application context. Every write uses commit(), which saves
 * synchronously before returning.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.bean.MainPageBean;
import com.zalmevik.multiscreen.screenhelper.ShareCenterApplication;
import com.zalmevik.multiscreen.screenhelper.widgets.MainBanner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersistenceHelper {

    private static final String TAG = "PersistenceHelper";

    /**
     * Name of the single preferences file that every method opens; all keys below are stored
     * inside it.
     */
    private static final String SHARE_SHARE_PREFERENCES = "MsScreenHelper";
    private static final String SH_MAINBANNER_LIST = "mainbannerlist";
    private static final String SH_MAINBANNER_FINISH = "mainbannerfinish";
    private static final String SH_UPDATETIME = "updatetime";
    private static final String SH_TEMP_MAINBANNER_LIST = "tempmainbannerlist";
    private static final String SH_TEMP_MAINBANNER_FINISH = "tempmainbannerfinish";
    private static final String SH_WIDGET_DATA = "widgetData";
    private static final String SH_MAIN_BANNER_DATA = "mainbannerdata";
    private static final String SH_MAIN_LIST_DATA = "main_list_data";     //主页列表数据 的SP key


    /**
     * Returns 0 both when there is no application context and when no time has been saved yet, so
     * callers cannot tell these two cases apart.
     */
    public static long getupdatetime() {
        if (ShareCenterApplication.getAppContext() == null) {
            return 0;
        }
        return ShareCenterApplication.getAppContext().getSharedPreferences(SHARE_SHARE_PREFERENCES,
                Context.MODE_PRIVATE).getLong(SH_UPDATETIME, 0);
    }

    /**
     * The log line runs before the context check, so a value is logged even when nothing gets
     * saved.
     */
    public static void setupdatetime(long lastupdatetime) {
        Log.d(TAG, "set lastupdatetime  is ["+lastupdatetime+"]");
        if (ShareCenterApplication.getAppContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = ShareCenterApplication.getAppContext()
                .getSharedPreferences(SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putLong(SH_UPDATETIME, lastupdatetime);
        editor.commit();
    }

    /**
     * Starts from an empty list, so a missing context or an absent key gives an empty list rather
     * than null.
     */
    public static ArrayList<MainBanner> getTempMainBannerList() {
        ArrayList<MainBanner> imageList = new ArrayList<MainBanner>();
        if (ShareCenterApplication.getAppContext() == null) {
            return imageList;
        }
        String json = ShareCenterApplication.getAppContext()
                .getSharedPreferences(SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE).getString(SH_TEMP_MAINBANNER_LIST, null);
        if (json != null) {
            Gson  gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // MainBanner objects instead of generic maps.
            Type type = new TypeToken<List<MainBanner>>() {
            }.getType();
            imageList = gson.fromJson(json, type);
        }
        return imageList;
    }

    /**
     * Replaces the whole stored temp list with the JSON of the argument; nothing is merged with
     * what was stored before.
     */
    public static void setTempBannerList(ArrayList<MainBanner> imagelist) {
        if (ShareCenterApplication.getAppContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = ShareCenterApplication.getAppContext()
                .getSharedPreferences(SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(imagelist);
        Log.d(TAG, "setTempBannerList saved json is "+json);
        editor.putString(SH_TEMP_MAINBANNER_LIST, json);
        editor.commit();
    }

    /**
     * Same read path as the temp list but under its own key, so the temp list and the main list
     * are stored side by side without overwriting each other.
     */
    public static ArrayList<MainBanner> getMainBannerList() {
        ArrayList<MainBanner> imageList = new ArrayList<MainBanner>();
        if (ShareCenterApplication.getAppContext() == null) {
            return imageList;
        }
        String json = ShareCenterApplication.getAppContext()
                .getSharedPreferences(SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE).getString(SH_MAINBANNER_LIST, null);
        if (json != null) {
            Gson  gson = new Gson();
            Type type = new TypeToken<List<MainBanner>>() {
            }.getType();
            imageList = gson.fromJson(json, type);
        }
        return imageList;
    }



    public static void setMainBannerList(ArrayList<MainBanner> imagelist) {
        if (ShareCenterApplication.getAppContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = ShareCenterApplication.getAppContext()
                .getSharedPreferences(SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(imagelist);
        Log.d(TAG, "setMainBannerList saved json is "+json);
        editor.putString(SH_MAINBANNER_LIST, json);
        editor.commit();
    }

    /**
     * The string is stored exactly as given, without parsing, so it is not checked to be valid
     * JSON here.
     */
    public static void setWidgetData(String widgetDataJsonString) {
        if (ShareCenterApplication.getAppContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = ShareCenterApplication.getAppContext()
                .getSharedPreferences(SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE).edit();
        Log.d(TAG, "setWidgetData saved json is "+widgetDataJsonString);
        editor.putString(SH_WIDGET_DATA, widgetDataJsonString);
        editor.commit();

    }

    /**
     * Returns null when there is no application context or when nothing has been stored yet.
     */
    public static String getWidgetData() {
        if (ShareCenterApplication.getAppContext() == null) {
            return null;
        }
        String  json = ShareCenterApplication.getAppContext().getSharedPreferences(SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE).getString
                (SH_WIDGET_DATA, null);
        // Both branches produce json, so a null value passes through unchanged.
        return json != null ? json : null;
    }

    /**
     * Serializes the whole MainPageBean into one JSON string under the mainbannerdata key.
     */
    public static void setNetDataToSharedPreferences(MainPageBean NetData) {
        if (ShareCenterApplication.getAppContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = ShareCenterApplication.getAppContext()
                .getSharedPreferences(SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(NetData);
        Log.i(TAG, "setMainBannerList saved json  string is " + json);
        editor.putString(SH_MAIN_BANNER_DATA, json);
        editor.commit();
    }

    /**
     * Unlike the banner getters, this returns null rather than an empty list when the context is
     * null, the key is absent, or parsing fails. Only the argument is null-checked; the read
     * itself always goes through the application context.
     */
    public static List<MainBanner> getRecyclerListForSp(Context context) {
        List<MainBanner> pageBeanList = null;
        if (context == null) {
            return null;
        }
        String json = ShareCenterApplication.getAppContext().getSharedPreferences(SHARE_SHARE_PREFERENCES,
                Context.MODE_PRIVATE).getString
                (SH_MAIN_LIST_DATA, null);
        Log.i(TAG, "getRecyclerListForSp get  json  string is " + json);
        if (json != null) {
            Gson  gson = new Gson();
            Type type = new TypeToken<ArrayList<MainBanner>>() {
            }.getType();
            // Malformed stored JSON is caught and logged here, so the caller gets null instead of
            // an exception.
            try {
                pageBeanList = gson.fromJson(json, type);
            } catch (Exception e) {
                Log.e(TAG, "getRecyclerListForSp error " + e.getMessage());
            }
        }
        return pageBeanList;
    }

    /**
     * A null or empty list is ignored, so the list saved earlier stays in place; this method
     * cannot clear the stored list.
     */
    public static void setRecyclerListForSp(Context context, List<MainBanner> recyclerList) {
        if (context == null) {
            return;
        }

        if (recyclerList == null || recyclerList.size() == 0) {
            return;
        }

        SharedPreferences.Editor editor = ShareCenterApplication.getAppContext()
                .getSharedPreferences(SHARE_SHARE_PREFERENCES, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(recyclerList);
        Log.i(TAG, "setRecyclerListForSp saved json  string is " + json);
        editor.putString(SH_MAIN_LIST_DATA, json);
        editor.commit();
    }

}
