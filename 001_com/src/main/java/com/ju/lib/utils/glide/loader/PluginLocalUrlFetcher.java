/*
 * Glide data fetcher that opens an InputStream for the component image url held in a
 * PluginLocalUrl. loadData passes the model to loadResource, which splits the url on '@', asks
 * PluginLocalUrlHelper to classify the third segment, and opens that path from the component's raw
 * resources, its assets or a file on storage. The opened stream is kept in mData so that cleanup
 * can close it once Glide has read it. Errors inside loadResource are logged and give a null
 * result rather than an exception.
 */
package com.ju.lib.utils.glide.loader;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PluginLocalUrlFetcher implements DataFetcher<InputStream> {

    private static final String TAG = "PluginLocalUrlFetcher";
    private final Context mContext;
    private final PluginLocalUrl mPluginLocalUrl;
    /**
     * Stream opened by loadData; cleanup closes it.
     */
    private InputStream mData;


    @Override
    public String getId() {
        // 以组件对应的Resources的唯一值和组件url拼接即可表示当前请求的id
        return mPluginLocalUrl.url + mPluginLocalUrl.resources.hashCode();
    }

    public PluginLocalUrlFetcher(Context mContext, PluginLocalUrl mPluginLocalUrl) {
        this.mContext = mContext;
        this.mPluginLocalUrl = mPluginLocalUrl;
    }

    @SuppressWarnings("WrongThread")
    @Override
    public InputStream loadData(Priority priority) throws Exception {
        LogUtil.i(TAG, "PluginLocalUrlFetcher loadData, pluginLocalUrlFetcher:", this);
        // 调用自实现逻辑去加载图片
        mData = loadResource(mPluginLocalUrl);
        LogUtil.i(TAG, "PluginLocalUrlFetcher loadData, mData:", mData, ", pluginLocalUrlFetcher:", this);
        return mData;
    }

    /**
     * 图片加载实现入口，url格式如下：
     * Component@TestPluginApk@file://resource:2131165587
     * Component@TestPluginApk@file://storage:/storage/emulated/0/Android/data/com.example.testpluginapk/files/Pictures/JPEG_20221102_144124_-1371640039578744416.jpg
     * Component@TestPluginApk@file:///android_asset/test.png
     * 当前支持从assets、drawable及storage下加载图片
     */
    private InputStream loadResource(PluginLocalUrl pluginLocalUrl) {
        if (pluginLocalUrl == null || TextUtils.isEmpty(pluginLocalUrl.url) || pluginLocalUrl.resources == null) {
            LogUtil.i(TAG, "pluginLocalUrl == null || TextUtils.isEmpty(pluginLocalUrl.url) || pluginLocalUrl.resources == null");
            return null;
        }

        try {
            // Segment 0 is the flag, 1 the component name and 2 the path. A url with fewer than
            // three segments throws here and is caught below, and a path that itself contains '@'
            // is cut at that point.
            String[] urlArray = pluginLocalUrl.url.split("@");
            final int localUrlType = PluginLocalUrlHelper.getLocalUrlType(urlArray[2]);
            LogUtil.i(TAG, "localUrlType:", localUrlType, ", pluginLocalUrl.url:", pluginLocalUrl.url);
            switch (localUrlType) {
                case PluginLocalUrlHelper.UNKNOWN_IMAGE_PATH_TYPE:
                    break;
                case PluginLocalUrlHelper.DRAWABLE_IMAGE_PATH_TYPE:
                    mData = dealWithComponentDrawableImage(pluginLocalUrl.resources, urlArray[2]);
                    break;
                case PluginLocalUrlHelper.STORAGE_IMAGE_PATH_TYPE:
                    mData = dealWithComponentStorageImage(pluginLocalUrl.resources, urlArray[2]);
                    break;
                case PluginLocalUrlHelper.ASSETS_IMAGE_PATH_TYPE:
                    mData = dealWithComponentAssetsImage(pluginLocalUrl.resources, urlArray[2]);
                    break;
                default:
                    break;
            }
            return mData;
        } catch (Exception e) {
            LogUtil.e(TAG, "e:" + e);
            return null;
        }
    }

    /**
     * 处理drawable下的图片
     */
    private InputStream dealWithComponentDrawableImage(Resources resources, String pathUrl) {
        try {
            int rawId = Integer.parseInt(pathUrl.substring(PluginLocalUrlHelper.RESOURCE_IMAGE_PATH_PREFIX.length()));
            return resources.openRawResource(rawId);
        } catch (Exception e) {
            LogUtil.e(TAG, "e:" + e);
            return null;
        }
    }

    /**
     * 处理assets下的图片
     */
    private InputStream dealWithComponentAssetsImage(Resources resources, String pathUrl) {
        try {
            String filePath = pathUrl.substring(PluginLocalUrlHelper.ASSETS_IMAGE_PATH_PREFIX.length());
            return resources.getAssets().open(filePath);
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException:", e, ", pathUrl:", pathUrl);
            return null;
        }
    }

    /**
     * 处理storage下的图片
     */
    private InputStream dealWithComponentStorageImage(Resources resources, String pathUrl) {
        try {
            String filePath = pathUrl.substring(PluginLocalUrlHelper.STORAGE_FILE_PATH_PREFIX.length());
            File file = new File(filePath);
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "FileNotFoundException, pathUrl:" , pathUrl);
            return null;
        }
    }

    @Override
    public void cleanup() {
        // mData stays null when nothing was opened, and then there is nothing to close.
        if (mData != null) {
            try {
                mData.close();
            } catch (IOException e) {
                // Ignored
                LogUtil.d(TAG, "failed to close data", e);
            }
        }
    }

    @Override
    public void cancel() {
        // Cancelled, ignored
    }
}
