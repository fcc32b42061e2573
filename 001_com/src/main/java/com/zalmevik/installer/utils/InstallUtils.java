/*
 * Gathers helpers for the installer: an MD5 digest of package files, a free-space check on /data,
 * the notification channel the install services post to while in the foreground, permission
 * changes on the APK file, and reflective get and set of system properties. It picks the install
 * service for the running release, InstallServiceLow before Pie and InstallService from Pie on,
 * and starts it unless the test property is set. For the white and black list it obtains a token
 * by anonymous sign-in, cached in a static field until it expires, sends a signed GET request
 * carrying the device and app fields, and parses the JSON reply with a shared Gson instance.
 */
package com.zalmevik.installer.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalmevik.installer.R;
import com.zalmevik.installer.service.InstallService;
import com.zalmevik.installer.service.InstallServiceLow;
import com.zalmevik.installer.whiteblacklist.AppWhiteAndBlackListService;
import com.zalmevik.installer.whiteblacklist.JuWhiteBlackReply;
import com.zalmevik.installer.whiteblacklist.TokenInfo;
import com.zalmevik.installer.whiteblacklist.WhiteBlackListRequest;
import com.zalmevik.installer.whiteblacklist.WhiteBlackResponse;
import com.bradalor.cloud.sdk.bean.account.SignonReplyInfo;
import com.bradalor.cloud.sdk.factory.HiCloudServiceFactory;
import com.bradalor.cloud.sdk.service.HiCloudAccountService;
import com.bradalor.cloud.sdk.utils.DeviceConfig;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * @description 安装工具类
 */

public class InstallUtils {

    private static final String TAG = "InstallUtils";

    public static final String DOWNLOAD_PATH = "/data";

    /**
     * 50 MiB that must stay free beyond the package's own needs; isSpaceEnough never uses a
     * smaller margin than this.
     */
    private static final long DEFAULT_LOW_SPACE_SIZE = 50 * 1024 * 1024;

    /**
     * The -1 start value leaves the default in force, because isSpaceEnough takes the larger of
     * the two.
     */
    private static long sInstallLowSpace = -1;

    /**
     * Reflective handle to SystemProperties.set, looked up on first use and reused after that.
     */
    private static Method sSetMethod;

    /**
     * Reflective handle to SystemProperties.get, looked up on first use and reused after that.
     */
    private static Method sGetStringMethod;

    private static final String BLACK_LIST_URL = "https://param-launcher.smartbox.example/paramApi/v1.0/staticSecondParams";

    public static final String TEST_MODE = "1";
    /**
     * When this property reads exactly "1", startServiceInternal starts no install service.
     */
    public static final String TEST_PROP = "sys.vt.installer.test";

    /**
     * Token shared by all callers of getToken, which returns it without a network call while its
     * expiry time lies in the future.
     */
    private static TokenInfo sTokenInfo = new TokenInfo();

    /**
     * Held while a new token is filled in and published to sTokenInfo.
     */
    private static final Object TOKEN_LOCK = new Object();

    private static NotificationManager sAndroidNotificationManager;

    private static Gson sGson = new Gson();

    /**
     * 获取包的md5
     *
     * @param fileName 应用包文件
     * @return md5字符串，失败返回null
     */
    public static String getMd5Sum(String fileName) {
        String fileHashString = null;
        Log.d(TAG, "check md5 " + fileName);
        if (fileName == null) {
            Log.w(TAG, "verifyInstallPackage the path is invalid");
            return null;
        }

        FileInputStream input = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            File file = new File(fileName);
            if (!file.exists()) {
                Log.w(TAG, "verifyInstallPackage the path does not exist");
                return null;
            }
            input = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            long read = 0;
            long fileSize = file.length();
            // Reads until as many bytes as file.length() reported have been digested, and stops
            // early if the thread is interrupted.
            while ((read < fileSize) && !Thread.currentThread().isInterrupted()) {
                int len = input.read(buffer);
                read += len;
                messagedigest.update(buffer, 0, len);
            }
            // A short count means the loop stopped on interruption, so no partial hash is
            // returned.
            if (read < fileSize) {
                Log.w(TAG, "md5 calculation interrupted");
                return null;
            }
            byte fileHashBytes[] = messagedigest.digest();
            fileHashString = bytesToHexString(fileHashBytes);
        } catch (Exception e) {
            Log.e(TAG, "error occur verify fail",e);
        }finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e1) {
                    Log.e(TAG, "error occur verify fail"+e1.toString());
                }
            }
        }
        return fileHashString;
    }

    /**
     * 这里将多个字节转化成一个16进制字符串
     *
     * @param bytes 字节
     * @return 字符串
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i];
                // Each byte becomes two lowercase hex digits, high nibble first; masking with 0x0F
                // drops the sign bits, so byte -1 (0xFF) gives "ff" and 0x0A gives "0a".
                v = (v >> 4) & 0x0F;
                sb.append(Integer.toHexString(v));
                v = bytes[i] & 0x0F;
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * 可用空间判断
     *
     * @param context context
     * @param packageSize packageSize
     * @return 可用空间是否足够
     */
    public static boolean isSpaceEnough(Context context, long packageSize) {
        // For a 100 MiB package with sInstallLowSpace unset, the threshold is 50 + 2 × 100 = 250
        // MiB, and more than that must be free on /data.
        long packageLowSpace = Math.max(DEFAULT_LOW_SPACE_SIZE, sInstallLowSpace);
        // 安装时，apk存储和安装需要占用双份空间
        packageLowSpace += packageSize * 2;
        long freeSize = getFreeSize(DOWNLOAD_PATH);
        // Strictly greater, so free space equal to the threshold is not enough; an unreadable path
        // reports 0 free, which fails for any non-negative package size.
        return (freeSize > packageLowSpace);
    }

    private static long getInstallLowSpace(Context context) {
        long installLowSpace = DEFAULT_LOW_SPACE_SIZE;
        StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Calls the hidden StorageManager.getStorageFullBytes for the data directory by
            // reflection; if lookup or call fails, the 50 MiB default is returned.
            Method method = StorageManager.class.getDeclaredMethod("getStorageFullBytes", File.class);
            method.setAccessible(true);
            installLowSpace = (Long)method.invoke(sm, Environment.getDataDirectory());
        } catch (Exception e) {
            Log.w(TAG,"get low space error", e);
        }

        // Logged in MiB by integer division, e.g. 52428800 bytes is logged as 50.
        Log.i(TAG, "installLowSpace:" + (installLowSpace / 1024 / 1024));
        return installLowSpace;
    }

    /**
     * 获取路径下的剩余空间,单位字节(B)
     *
     * @param dir 路径
     * @return 剩余空间
     */
    public static long getFreeSize(String dir) {
        try {
            StatFs stat = new StatFs(dir);
            // getAvailableBytes counts the bytes free on the file system that are available to
            // applications.
            long freeSize = stat.getAvailableBytes();
            Log.i(TAG, "getFreeSize : path:" + dir + ", size:" + freeSize);
            return freeSize;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, dir + " is not exist");
            return 0;
        }
    }

    /**
     * Default channel used for the install services' foreground notification: id installer_id at
     * low importance.
     */
    public static NotificationChannel getNotificationChannel(Context context){
        return getNotificationChannel(context, "installer_id", NotificationManager.IMPORTANCE_LOW);
    }
    public static NotificationChannel getNotificationChannel(Context context, String mChannelID, int importance) {
        NotificationChannel mChannel = null;
        initAndroidNotification(context);
        // Returns null when no NotificationManager can be obtained, and also before Oreo, where
        // channels do not exist.
        if (null == sAndroidNotificationManager) {
            return null;
        }
        if (Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.O) {
            mChannel = sAndroidNotificationManager.getNotificationChannel(mChannelID);
            // A channel that already exists under this id is reused as is; otherwise a new one is
            // created, named after the app.
            if (null == mChannel) {
                mChannel = new NotificationChannel(mChannelID, context.getResources().getString(R.string.app_name), importance);
            }
            sAndroidNotificationManager.createNotificationChannel(mChannel);
        }

        return mChannel;
    }

    /**
     * Looks the manager up once through the application context and keeps it in a static field for
     * later calls.
     */
    private static void initAndroidNotification(Context context) {
        if (null == sAndroidNotificationManager) {
            Context appContext = context.getApplicationContext();
            sAndroidNotificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    public static boolean chmodPath(String pathStr) {
        Log.d(TAG, "chmodPath(String path) path = " + pathStr);
        if (null == pathStr) {
            Log.d(TAG, "path is null");
            return false;
        } else if (pathStr.isEmpty()) {
            Log.d(TAG, "path is empty");
            return false;
        }
        return chmodFile(new File(pathStr));
    }

    private static boolean chmodFile(File file) {
        Log.d(TAG, "chmodFile file = " + file);
        if (null == file) {
            Log.d(TAG, "file is null");
            return false;
        } else if (!file.exists()) {
            Log.d(TAG, "file not exist");
            return false;
        } else {
            boolean hasChmod = true;
            // Readable and executable by everyone, writable only by the owner; each of the three
            // calls must succeed for true, and all three run even if one fails, because &= does
            // not short-circuit.
            hasChmod &= file.setReadable(true, false);
            hasChmod &= file.setWritable(true, true);
            hasChmod &= file.setExecutable(true, false);
            return hasChmod;
        }
    }

    public static boolean isNewInstaller(){
        // Pie (API 28) and later count as new, which makes setInstallService pick InstallService
        // instead of InstallServiceLow.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static void set(String key, String value) {
        try {
            // Any reflection or invoke error is only logged, so the caller gets no sign that the
            // property was not set.
            if (sSetMethod == null) {
                // 创建set方法
                Class<?> params = Class.forName("android.os.SystemProperties");
                sSetMethod = params.getMethod("set", String.class, String.class);
                sSetMethod.setAccessible(true);
            }
            sSetMethod.invoke(null, key, value);
        } catch (Exception e) {
            Log.e(TAG, "Property set invoke error:" + e.toString());
        }
    }

    public static String getString(String key) {
        try {
            if (sGetStringMethod == null) {
                Class<?> params = Class.forName("android.os.SystemProperties");
                sGetStringMethod = params.getMethod("get", String.class);
                sGetStringMethod.setAccessible(true);
            }
            // null is returned only when the reflection or the call fails.
            return (String)sGetStringMethod.invoke(null, key);
        } catch (Exception e) {
            Log.e(TAG, "Property get invoke error: " + e.toString());
        }
        return null;
    }

    public static void setInstallService(Context context, Intent intent) {
        if (!isNewInstaller()) {
            intent.setClass(context, InstallServiceLow.class);
        } else {
            intent.setClass(context, InstallService.class);
        }
    }

    public static void startServiceInternal(Context context, Intent intent){
        // With the test property at "1" the intent is dropped, so no install runs.
        if (TEST_MODE.equals(getString(TEST_PROP))) {
            Log.i(TAG, "test mode, do not install");
            return;
        }
        // From Oreo on the service is started as a foreground service, which is why
        // InstallServiceLow calls startForeground in onStartCommand.
        if (Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static TokenInfo getToken(Context context, String appKey, String appSecret) {
        TokenInfo tokenInfo = new TokenInfo();
        // A cached token still before its expiry is returned without signing in again.
        if (sTokenInfo != null && sTokenInfo.mTokenExpiretime > System.currentTimeMillis()) {
            return sTokenInfo;
        }
        HiCloudAccountService service = HiCloudServiceFactory.getHiCloudAccountService();
        HashMap<String, String> params = new HashMap<>();
        String deviceId = DeviceConfig.getDeviceId(context);
        params.put("appKey", appKey);
        params.put("appSecret", appSecret);
        params.put("deviceId", deviceId);
        params.put("devSerial", DeviceConfig.getSerialTVNo(context));
        params.put("loginName", "");
        params.put("password", "");
        // Anonymous sign-in with empty login name and password; device id and serial come from
        // DeviceConfig.
        SignonReplyInfo replyInfo = service.signIn("anony-auth.smartbox.example", false, params);
        if (replyInfo != null) {
            Log.i(TAG, "get token REPLY:" + replyInfo.getReply());
        }
        // Reply code 0 means success; the reply's expire time is added to the current millisecond
        // clock, so it is treated as a duration in milliseconds.
        if (replyInfo != null && replyInfo.getReply() == 0) {
            synchronized (TOKEN_LOCK) {
                tokenInfo.mToken = replyInfo.getToken();
                tokenInfo.mCustomerId =  replyInfo.getCustomerId() + "";
                tokenInfo.mSubscriberId =  replyInfo.getSubscriberId() + "";
                tokenInfo.mTokenExpiretime = System.currentTimeMillis() + replyInfo.getTokenExpireTime();
                sTokenInfo = tokenInfo;
            }
            Log.i(TAG, "token obtained, expried time:" + sTokenInfo.mTokenExpiretime);
        }else{
            Log.w(TAG, "get token error");
        }
        // On failure this is the newly created, unfilled TokenInfo and the cached token is left
        // unchanged.
        return tokenInfo;
    }

    public static String getData(String url, HashMap<String, String> params) {
        // An empty URL returns an empty string, while a failed status or HttpException returns
        // null; toJuWhiteBlackReply treats both as failure.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            // The X-Sign-For header is computed from the same map that is sent as query
            // parameters, so both must be built from identical params.
            HiResponse response = HttpManager.getHttpApi()
                    .get()
                    .url(url)
                    .addQueryParams(params)
                    .addHeader("X-Sign-For",HiCloudKey.encyptMapMD5(params))
                    .signature(JsonSignature.createJsonSignature())
                    .execute();
            if (response.isSuccessful()) {
                String result = response.getBody().string();
                Log.i(TAG, "getData:" + result);
                return result;
            }else{
                Log.i(TAG, "result error:" + response.getCode());
            }

        } catch (HttpException e) {
            Log.w(TAG, "getData error:", e);
        }
        return null;
    }

    public static JuWhiteBlackReply getWhiteBlackList(WhiteBlackListRequest requestInfo ){
        // A null or empty result from getData makes toJuWhiteBlackReply return null.
        String result = getData(BLACK_LIST_URL, getWhiteBlackListRequest(requestInfo));
        return toJuWhiteBlackReply(result);
    }

    /**
     * Copies each request field into the query map under its own key; a null field is stored as a
     * null value.
     */
    private static HashMap<String, String> getWhiteBlackListRequest(WhiteBlackListRequest whiteBlackListRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mac", whiteBlackListRequest.mac);
        params.put("deviceId", whiteBlackListRequest.deviceId);
        params.put("timeStamp", whiteBlackListRequest.timeStamp);
        params.put("languageId", whiteBlackListRequest.languageId);
        params.put("subscriberId", whiteBlackListRequest.subscriberId);
        params.put("customerId", whiteBlackListRequest.customerId);
        params.put("appPackageName", whiteBlackListRequest.appPackageName);
        params.put("appVersionCode", whiteBlackListRequest.appVersionCode);
        params.put("appVersionName", whiteBlackListRequest.appVersionName);
        params.put("accessToken", whiteBlackListRequest.accessToken);
        params.put("license", whiteBlackListRequest.license);
        params.put("sceneCode", whiteBlackListRequest.sceneCode);
        params.put("productCode", whiteBlackListRequest.productCode);
        params.put("appVersion", whiteBlackListRequest.appVersion);
        return params;
    }

    private static JuWhiteBlackReply toJuWhiteBlackReply(String result) {
        if (TextUtils.isEmpty(result)) {
            Log.w(TAG, "toHiAppInfo failed");
            return null;
        }
        WhiteBlackResponse whiteBlackResponse = sGson.fromJson(result, WhiteBlackResponse.class);
        // Any non-zero resultCode is a failure.
        if (whiteBlackResponse.resultCode != 0) {
            Log.w(TAG, "get ju black list info failed, returnCode: " + 1);
            return null;
        }
        if (whiteBlackResponse.pageParams == null || whiteBlackResponse.pageParams.length <= 0) {
            Log.w(TAG, "toJuWhiteBlackReply, black list is null");
            return null;
        }
        // Only the first entry of pageParams is used; later entries are ignored.
        JuWhiteBlackReply reply = whiteBlackResponse.pageParams[0];
        Log.i(TAG, "get black list info:" + reply);
        return reply;
    }

    public static void getWhiteAndBlackList(Context context, String appKey, String appSecret){
        // Passes the key and secret as app_key and app_secret extras; unlike startServiceInternal,
        // this start does not check the test property.
        Intent intent = new Intent(context, AppWhiteAndBlackListService.class);
        intent.putExtra("app_key", appKey);
        intent.putExtra("app_secret", appSecret);
        if (Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
