/*
 * Reads text files bundled in the app's assets. For readObject, it also keeps a copy under the app
 * cache directory so later reads can come from there. readObject sorts the target class into
 * Parcelable or Serializable and asks checkCacheValid whether the cached file can be used. If it
 * can't, readObject loads the asset with getFromAssets, parses it with JsonUtil.parse, writes the
 * cache and stores the installed version code in SharedPreferences. Only the first checkCacheValid
 * call in a process compares versions, and it deletes the whole cache directory on a mismatch.
 * Other helpers list asset names by substring and copy an asset to a file.
 */
package com.ju.lib.utils.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Parcelable;

import com.ju.lib.utils.base.JuPlatException;
import com.ju.lib.utils.base.persistence.ParcelablePersistence;
import com.ju.lib.utils.jsonxml.JsonUtil;
import com.ju.lib.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * assets读写
 *
 */
public class Assets {

    private static final String TAG = "Assets";

    /**
     * Process-wide flag. Once set, the version comparison is not repeated until the process
     * restarts.
     */
    private static boolean checkVersion = false;

    private static final String ASSETS_CACHE_DIR = "/assets";

    /**
     * Set lazily from context.getCacheDir(); both path getters are synchronized around that first
     * assignment.
     */
    private static String sCacheDirPath;

    private static final String CACHE_VERSION_FILE_NAME = "assets_version";

    private static final String CACHE_VERSION = "version";

    /**
     * Returned when no version has been stored, so the first comparison fails unless the package
     * version code is also -1.
     */
    private static final int DEFAULT_VERSION = -1;

    enum ParentClassType {
        Serializable, Parcelable, Other
    }

    /**
     * 获取本地存储路径,主要存放从assets缓存的数据
     * @param context 上下文环境
     * @return 本地存储路径
     */
    private synchronized static String getCacheDir(Context context) {
        if (sCacheDirPath == null) {
            sCacheDirPath = String.valueOf(context.getCacheDir());
        }
        // Gives the cache directory followed by "/assets", the directory that a version mismatch
        // deletes as a whole.
        return sCacheDirPath + ASSETS_CACHE_DIR;
    }

    /**
     * 获取存储在本地数据的完整路径信息
     * @param context 上下文环境
     * @param fileName assets文件 相对路径文件名+文件名
     * @return 本地存储路径
     */
    private synchronized static String getCacheFilePath(Context context, String fileName) {
        if (sCacheDirPath == null) {
            sCacheDirPath = String.valueOf(context.getCacheDir());
        }
        // fileName may contain subdirectories, so the cached path mirrors the layout inside
        // assets.
        return sCacheDirPath + ASSETS_CACHE_DIR + File.separator + fileName;//fileName是assets内的相对路径加文件名
    }

    /**
     * 获取SharedPreferences
     * @param context 上下文环境
     * @return SharedPreferences
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(CACHE_VERSION_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取缓存版本号
     * @param context 上下文环境
     * @return 缓存版本号
     */
    private static int readCacheVersion(Context context) {
        return getSharedPreferences(context).getInt(CACHE_VERSION, DEFAULT_VERSION);
    }

    /**
     * 写入缓存
     * @param context 上下文环境
     * @param version 版本号
     * @return  true 成功  false失败
     */
    private static boolean writeCacheVersion(Context context, int version) {
        // commit() writes synchronously and reports whether the write succeeded.
        return getSharedPreferences(context).edit().putInt(CACHE_VERSION, version).commit();
    }

    /**
     * 检测缓存文件是否有效,主要是比对版本号
     * @param context 上下文环境
     * @param cacheFilePath 缓存文件路径信息
     * @return  true 有效  false无效
     * @throws JuPlatException
     */
    private static boolean checkCacheValid(Context context, String cacheFilePath)
            throws JuPlatException {
        boolean ret = false;
        // Only the first call in a process compares versions. Later calls treat the version as
        // matching and depend only on the file check, which fails for files deleted here until
        // readObject writes them again.
        if(!checkVersion) {
            long startTime = System.currentTimeMillis();
            int packageVersion = com.ju.lib.utils.system.Package.getVersionCode(context);
            int cacheVersion = readCacheVersion(context);
            LogUtil.d(TAG, "checkCacheValid(), packageVersion ", packageVersion, ", cacheVersion : ", cacheVersion);
            // 版本变化，删除所有缓存
            if (packageVersion != cacheVersion) {
                File file = new File(getCacheDir(context));
                if(file.exists()) {
                    LogUtil.d(TAG, "checkCacheValid(), delete ", file.getPath());
                    FileProcess.deleteFileOrDirectory(file);
                }
            } else {
                ret = true;
            }
            checkVersion = true;
            LogUtil.d(TAG, "checkCacheValid(Context context, String cachePath), duration : ", (System.currentTimeMillis() - startTime));
        } else {
            ret = true;
        }
        LogUtil.d(TAG, "checkCacheValid(), ret : ", ret);
        // The cache is used only when the version check passed and the file itself looks usable.
        return ret && cacheFileIsValid(cacheFilePath);
    }

    /**
     * 检测文件是否有效
     * @param path 路径信息
     * @return true 有效 false无效
     */
    private static boolean cacheFileIsValid(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        // A missing file, a directory or an empty file all count as invalid.
        return (file.isFile() && file.length() > 0);
    }

    /**
     * 更新缓存版本号
     * @param context 上下文环境
     */
    private static void updateCacheVersion(Context context) {
        // Stores the installed package's version code, which the next process compares against.
        writeCacheVersion(context, com.ju.lib.utils.system.Package.getVersionCode(context));
    }

    /**
     * 从assets获取文件内容
     * @param context 上下文环境
     * @param fileName assets文件 相对路径文件名+文件名
     * @return 文件内容
     */
    public synchronized static String getFromAssets(Context context, String fileName) {
        String ret = null;
        // A null context gives null, and a JuPlatException from the AssetManager overload (null
        // fileName) is swallowed and also gives null.
        if (context == null) {
            return ret;
        }
        try {
            ret = getFromAssets(context.getAssets(), fileName);
        } catch (JuPlatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取文件流信息
     * @param assetManager 管理类
     * @param fileName assets文件 相对路径文件名+文件名
     * @return 文件内容
     * @throws JuPlatException
     */
    public synchronized static String getFromAssets(AssetManager assetManager, String fileName)
            throws JuPlatException {
        String result = null;
        if (assetManager == null || fileName == null) {
            throw new JuPlatException(0, "param is invalid");
        }
        long startTime = System.currentTimeMillis();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        try {
            // Decodes the asset as UTF-8 and reads it 1024 chars at a time into one buffer.
            inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
            bufReader = new BufferedReader(inputStreamReader);
            char[] chars = new char[1024];
            int count;
            StringBuffer buffer = new StringBuffer();
            while ((count = bufReader.read(chars)) != -1) {
                buffer.append(chars, 0, count);
            }
            result = buffer.toString();
            LogUtil.d(TAG, "getFromAssets(AssetManager assetManager, String fileName), fileName : ", fileName
                    , ", duration : ", (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            // Any read failure, such as a missing asset whose open throws IOException, leaves
            // result null.
            e.printStackTrace();
        } finally {
            // 关闭资源
            try{
                // Closing the BufferedReader also closes the InputStreamReader it wraps.
                if(bufReader != null){
                    bufReader.close();
                }
                if(inputStreamReader != null){
                    inputStreamReader.close();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 读取文件并转成对象(Parcelable/Serializable/其他)
     * @param context 上下文环境
     * @param fileName assets文件 相对路径文件名+文件名
     * @param classOfT 想转换后对象对应的Class
     * @return
     * @throws JuPlatException
     */
    @SuppressWarnings("unchecked")
    public synchronized static <T> T readObject(Context context, String fileName, Class<T> classOfT) throws JuPlatException { // 文件操作需要同步
        // Null arguments throw instead of returning null.
        if (context == null || fileName == null || classOfT == null) {
            throw new JuPlatException(0, "readObject() param is null");
        }

        long startTime = System.currentTimeMillis();
        T result = null;

        ParentClassType type = getParentClassType(classOfT);
        String cacheFilePath = getCacheFilePath(context, fileName);
        String fromAssets = null;
        ParcelablePersistence parcelablePersistence = null;
        // When the cache is valid, Parcelable classes are read through ParcelablePersistence with
        // the class's own ClassLoader. Serializable classes have their cached text read back and
        // parsed again with JsonUtil. Other classes throw.
        if (checkCacheValid(context, cacheFilePath)) {// 结果为true表示切换数据源 从存储中读取
            LogUtil.d(TAG, "readObject(Context context, String fileName, Class<T> classOfT) cache is valid"
                    , " fileName :", fileName);
            switch (type) {
                case Parcelable:
                    parcelablePersistence = new ParcelablePersistence();
                    result = (T) parcelablePersistence.read(cacheFilePath, classOfT.getClassLoader());
                    break;
                case Serializable:
                    fromAssets = FileProcess.readFromFile(cacheFilePath);
                    result = JsonUtil.parse(fromAssets, classOfT);
                    break;
                default:
                    throw new JuPlatException(0, "readObject() classOfT is invalid");
            }
        } else {
            LogUtil.d(TAG, "readObject(Context context, String fileName, Class<T> classOfT) cache invalid"
                    , " fileName :", fileName);
            // 从assets中读取
            fromAssets = getFromAssets(context, fileName);
            // A missing or unreadable asset returns null without writing any cache or version.
            if (fromAssets == null) {
                return null;
            }
            // The asset is parsed before the type switch, so for an Other class the parse still
            // happens before the exception below.
            result = JsonUtil.parse(fromAssets, classOfT);
            switch (type) {
                case Parcelable:
                    parcelablePersistence = new ParcelablePersistence();
                    // The version is recorded only if the Parcelable cache write reports success.
                    if(parcelablePersistence.write(cacheFilePath, result)) {
                        updateCacheVersion(context);
                    }
                    break;
                case Serializable:
                    // For Serializable classes, the raw asset text is cached rather than the
                    // parsed object, and the version is recorded without checking the write.
                    FileProcess.saveObjectToFile(fromAssets, cacheFilePath);
                    updateCacheVersion(context);
                    break;
                default:
                    throw new JuPlatException(0, "readObject() classOfT is invalid");
            }
        }
        LogUtil.d(TAG, "readObject(Context context, String fileName, Class<T> classOfT) "
                , " fileName : ", fileName, ", type : ", type, ", duration : "
                , (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * 检测class父层结构
     * @param classOfT
     * @return
     */
    private static ParentClassType getParentClassType(Class classOfT) {
        ParentClassType type = ParentClassType.Other;
        // Parcelable is tested first, so a class implementing both interfaces is treated as
        // Parcelable.
        if (Parcelable.class.isAssignableFrom(classOfT)) {
            type = ParentClassType.Parcelable;
        } else if (Serializable.class.isAssignableFrom(classOfT)) {
            type = ParentClassType.Serializable;
        }
        return type;
    }

    /**
     * 获取Assets下所有或包含特定字符的文件信息
     * @param context 上下文环境
     * @param path 相对路径
     * @param matchingWord 包含字符
     * @return
     */
    public static List<String> getAssetsMatchingItems(Context context,
            String path, String matchingWord) {
        if (context == null) {
            return null;
        }
        List<String> list = null;
        try {
            list = getAssetsMatchingItems(context.getAssets(), path, matchingWord);
        } catch (JuPlatException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取Assets下所有或包含特定字符的文件信息
     * @param assetManager 管理类
     * @param path 相对路径
     * @param matchingWord 包含字符
     * @return
     * @throws JuPlatException
     */
    public static List<String> getAssetsMatchingItems(AssetManager assetManager,
            String path, String matchingWord) throws JuPlatException {
        LogUtil.i(TAG, "getAssetsMatchingItems(), path : ", path, ", matchingWord : ", matchingWord);
        if (assetManager == null || path == null) {
            throw new JuPlatException(0, "param is invalid");
        }
        List<String> list = null;
        try {
            String[] arr = assetManager.list(path);
            // A missing or empty asset directory gives null, not an empty list.
            if (arr == null || arr.length == 0) {
                LogUtil.i(TAG, "getAssetsMatchingItems(), ret is null");
                return null;
            }
            // With no filter, the result is Arrays.asList over the listing array. It is
            // fixed-size, so add or remove throws UnsupportedOperationException; the filtered
            // branch returns a resizable ArrayList.
            if (matchingWord == null || "".equals(matchingWord)) {
                LogUtil.d(TAG, "getAssetsMatchingItems(), length : ", arr.length);
                list = Arrays.asList(arr);
            } else {
                list = new ArrayList<String>();
                for (int i = 0; i < arr.length; i++) {
                    // The match is a case-sensitive substring test on the entry name, not on its
                    // full path.
                    if (arr[i].contains(matchingWord)) {
                        list.add(arr[i]);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from listing is printed and the method returns null.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 复制assets下面的文件到指定目录
     * @param context 上下文环境
     * @param assetsFileName assets文件 相对路径文件名+文件名
     * @param targetFilePath 复制后的完整路径信息
     */
    public static void copyFileToDataDir(Context context, String assetsFileName, String targetFilePath) {
        File targetFile;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            targetFile = new File(targetFilePath);
            // If the target is missing, its parent directories are created first. If it already
            // exists, it is deleted and recreated, so the copy always starts from an empty file.
            if (!targetFile.exists()) {
                new File(targetFile.getParent()).mkdirs();
            } else {
                targetFile.delete();
            }
            targetFile.createNewFile();
            is = context.getAssets().open(assetsFileName);
            fos = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies 1024 bytes at a time until read returns -1 at end of stream.
            while (-1 != (count = is.read(buffer))) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } catch (Exception e) {
            // All failures are swallowed, so the target may be left empty or partly written with
            // nothing to tell the caller.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
