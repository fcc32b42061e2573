/*
 * Parses component image urls of the form 'Component@<name>@<path>' and classifies their path
 * part. isLocalImageLoad is a quick prefix test. getPluginLocalUrl checks the split url and looks
 * up the component's Resources through a handle registered with setResourcesHandle.
 * getLocalUrlType tells the fetcher which source the path points to. The handle is static shared
 * state, so setResourcesHandle must run first, or getPluginLocalUrl returns only null.
 */
package com.ju.lib.utils.glide.loader;

import android.content.res.Resources;
import android.text.TextUtils;

import com.ju.lib.utils.glide.GlideUtils;
import com.ju.lib.utils.log.LogUtil;

public class PluginLocalUrlHelper {
    public static final String LOCAL_IMAGE_PREFIX = "file://";
    public static final String RESOURCE_IMAGE_PATH_PREFIX = "file://resource:";
    public static final String STORAGE_FILE_PATH_PREFIX = "file://storage:";
    public static final String ASSETS_IMAGE_PATH_PREFIX = "file:///android_asset/";
    public static final String COMPONENT_FLAG = "Component";

    public static final int UNKNOWN_IMAGE_PATH_TYPE = -1;
    public static final int STORAGE_IMAGE_PATH_TYPE = 0;
    public static final int DRAWABLE_IMAGE_PATH_TYPE = 1;
    public static final int ASSETS_IMAGE_PATH_TYPE = 2;

    private static final String TAG = "PluginLocalUrlHelper";

    /**
     * Shared by every caller; while it is null, every component lookup gives null.
     */
    private static GlideUtils.IResourcesComponentHandle sResourcesComponentHandle;

    public static void setResourcesHandle(GlideUtils.IResourcesComponentHandle resourcesComponentHandle) {
        sResourcesComponentHandle = resourcesComponentHandle;
    }

    /**
     * Returns null when no handle is registered, and otherwise whatever the handle returns for the
     * component name.
     */
    private static Resources getComponentResources(String url, String componentName) {
        if (sResourcesComponentHandle != null) {
            return sResourcesComponentHandle.getComponentResources(componentName);
        }
        return null;
    }

    /**
     * 接收组件格式的url，拆分并获取相关组件返回PluginLocalUrl对象，否则为null
     * url示例：Component@TestPluginApk@file://resource:2131165587
     */
    public static PluginLocalUrl getPluginLocalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtil.i(TAG, "getPluginLocalUrl(String url), url is empty, url:", url);
            return null;
        }
        String[] urlArray = url.split("@");
        final boolean componentLocalUrlValid = isComponentLocalUrlValid(urlArray);
        LogUtil.d(TAG, "componentLocalUrlValid:", componentLocalUrlValid, ", url:", url);
        if (!componentLocalUrlValid) {
            LogUtil.e(TAG, "getPluginLocalUrl(url), url is not componentLocalUrl, url:", url);
            return null;
        }
        final String componentName = urlArray[1];
        Resources resources = getComponentResources(url, componentName);
        LogUtil.d(TAG, "componentResources:", resources, ", url:", url);
        // The fetcher opens everything through these Resources, so without them no model is built.
        if (resources == null) {
            LogUtil.e(TAG, "getPluginLocalUrl(url), componentResources is null, url:", url);
            return null;
        }
        PluginLocalUrl pluginLocalUrl = new PluginLocalUrl(resources, url);
        LogUtil.d(TAG, "getPluginLocalUrl(), pluginLocalUrl:", pluginLocalUrl);
        return pluginLocalUrl;
    }

    /**
     * 若url为指定的url格式，即为组件图片，统一后续加载方式
     */
    public static boolean isLocalImageLoad(String url) {
        // Only the prefix is tested, so 'ComponentX' passes here too; getPluginLocalUrl checks the
        // full shape later.
        final boolean localImageLoad = !TextUtils.isEmpty(url) && url.startsWith(PluginLocalUrlHelper.COMPONENT_FLAG);
        LogUtil.d(TAG, "localImageLoad:", localImageLoad, ", url:", url);
        return localImageLoad;
    }

    /**
     * Segments beyond the third are allowed, but the first must equal the flag exactly.
     */
    private static boolean isComponentLocalUrlValid(String[] array) {
        return array != null
                && array.length >= 3
                && PluginLocalUrlHelper.COMPONENT_FLAG.equals(array[0]);
    }

    public static int getLocalUrlType(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) {
            return UNKNOWN_IMAGE_PATH_TYPE;
        } else if (urlPath.startsWith(PluginLocalUrlHelper.ASSETS_IMAGE_PATH_PREFIX) && urlPath.length() > PluginLocalUrlHelper.ASSETS_IMAGE_PATH_PREFIX.length()) {
            return ASSETS_IMAGE_PATH_TYPE;
        } else if (urlPath.startsWith(PluginLocalUrlHelper.RESOURCE_IMAGE_PATH_PREFIX) && urlPath.length() > PluginLocalUrlHelper.RESOURCE_IMAGE_PATH_PREFIX.length()) {
            return DRAWABLE_IMAGE_PATH_TYPE;
        } else if (urlPath.startsWith(PluginLocalUrlHelper.STORAGE_FILE_PATH_PREFIX) && urlPath.length() > PluginLocalUrlHelper.STORAGE_FILE_PATH_PREFIX.length()) {
            return STORAGE_IMAGE_PATH_TYPE;
        }
        return UNKNOWN_IMAGE_PATH_TYPE;
    }
}
