/*
 * Collects the settings that HttpManager turns into the HTTP stack: timeouts, disk cache, HTTP DNS
 * and GSLB options, dynamic-address settings, interceptors, pause behaviour, failure listener and
 * SSL. Setters return this so calls can be chained. setCache and setHttpDns check their input and
 * throw IllegalArgumentException on bad values. HttpManager.setupHttpApi copies the object through
 * the copy constructor before using it, and obtainHttpConfig hands out another copy. Later edits
 * to a caller's instance therefore reach the stored config only through the reference fields the
 * copies share.
 */
package com.ju.lib.datacommunication.network.http;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.address.DynamicAddressParam;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.dns.IGSLBListener;
import com.ju.lib.datacommunication.network.http.error.IRequestFailedListener;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

/**
 * Http配置
 */
public class HttpConfig {
    private static final String TAG = "HTTP2.CONFIG";
    /**
     * Read and connect timeouts both default to 5 * 1000 = 5000 ms, and HttpManager passes them
     * straight into the stack config.
     */
    private long mReadTimeOut = 5 * 1000;
    private long mConnectTimeOut = 5 * 1000;
    /**
     * Zero means no disk cache: HttpManager only configures a cache when this is above zero, and
     * setCache keeps mCacheDirectory null in that case.
     */
    private long mCacheSize = 0;
    private File mCacheDirectory;
    private boolean mHttpDnsFlag = false;
    /**
     * Holds the given id only while HTTP DNS is enabled; setHttpDns resets it to an empty string
     * otherwise.
     */
    private String mDeviceId = "";//用户唯一标示
    private File mGslbCacheDirectory;
    private HttpStack.BackoffRetry mBackoffRetry;
    private boolean mEnableLog = true;
    /**
     * Filled by either setDynamicAddress overload; the third-party overload reads it from
     * DynamicAddressParam.getAppVersion().
     */
    private String mAppVersion = "";//动态域名参数
    private File mDynamicAddressDirectory;

    /**
     * True by default. HttpManager builds the JU dynamic-address implementation when this is true,
     * and the third-party one, which also receives mDynamicAddressParam, when it is false.
     */
    private boolean mIsJUUIDynamicAddressConfig = true;//标记动态域名配置是否使用JU认证方式
    private DynamicAddressParam mDynamicAddressParam;

    private String mAppVersionCode = "";
    private String mAppVersionName = "";
    private String mAppPackageName = "";
    private String mJuAppVersion = "";
    /**
     * Both interceptor lists start empty and their getters return the live lists. HttpManager
     * passes them on only when they are non-empty.
     */
    private List<AbsInterceptor> mCustomInterceptors = new ArrayList<>();//设置应用拦截器
    private List<Interceptor> mCustomNetworkInterceptors = new ArrayList<>();//设置网络拦截器

    private IGSLBListener mGSLBListener;
    private INetworkConnectDetector mNetworkConnectDetector;

    /**
     * Null means no pause config; the value is passed as-is to HiHttpClient.setPauseRequestConfig
     * during setup.
     */
    private PauseNetworkRequestConfig mPauseNetworkRequestConfig = null;

    private IRequestFailedListener mRequestFailedListener = null;

    /**
     * ssl认证
     */
    private X509TrustManager mX509TrustManager;
    /**
     * HttpManager installs the factory and the trust manager only when both are non-null, so
     * setting just one of them has no effect.
     */
    private SSLSocketFactory mSSLSocketFactory;

    /**
     * Package-private, so code in other packages gets instances through
     * HttpManager.obtainHttpConfig.
     */
    HttpConfig() {

    }


    /**
     * Copies every field. DynamicAddressParam is duplicated through copyObject when present, but
     * the interceptor lists and the other objects are shared references, so adding an interceptor
     * to a copy also changes the source's list.
     */
    HttpConfig(HttpConfig config) {
        mReadTimeOut = config.mReadTimeOut;
        mConnectTimeOut = config.mConnectTimeOut;
        mCacheSize = config.mCacheSize;
        mCacheDirectory = config.mCacheDirectory;
        mHttpDnsFlag = config.mHttpDnsFlag;
        mDeviceId = config.mDeviceId;
        mGslbCacheDirectory = config.mGslbCacheDirectory;

        mBackoffRetry = config.mBackoffRetry;
        mEnableLog = config.mEnableLog;
        mAppVersion = config.mAppVersion;
        mDynamicAddressDirectory = config.mDynamicAddressDirectory;

        mAppPackageName = config.mAppPackageName;
        mAppVersionCode = config.mAppVersionCode;
        mAppVersionName = config.mAppVersionName;
        mJuAppVersion = config.mJuAppVersion;
        mCustomInterceptors = config.mCustomInterceptors;
        mCustomNetworkInterceptors = config.mCustomNetworkInterceptors;
        mGSLBListener = config.mGSLBListener;
        mNetworkConnectDetector = config.mNetworkConnectDetector;
        mIsJUUIDynamicAddressConfig = config.mIsJUUIDynamicAddressConfig;
        if (config.mDynamicAddressParam != null) {
            mDynamicAddressParam = config.mDynamicAddressParam.copyObject();
        }
        mPauseNetworkRequestConfig = config.mPauseNetworkRequestConfig;
        mRequestFailedListener = config.mRequestFailedListener;

        mX509TrustManager = config.mX509TrustManager;
        mSSLSocketFactory = config.mSSLSocketFactory;
    }

    public boolean isEnableLog() {
        return mEnableLog;
    }

    /**
     * 是否启用日志
     *
     * @param enableLog
     * @return
     */
    public HttpConfig setEnableLog(boolean enableLog) {
        this.mEnableLog = enableLog;
        return this;
    }

    public long getReadTimeOut() {
        return mReadTimeOut;
    }

    /**
     * 设置读取数据超时时间
     *
     * @param readTimeOut 毫秒单位
     * @return
     */
    public HttpConfig setReadTimeOut(long readTimeOut) {
        this.mReadTimeOut = readTimeOut;
        return this;
    }

    public long getCacheSize() {
        return mCacheSize;
    }

    public File getCacheDirectory() {
        return mCacheDirectory;
    }

    /**
     * 设置缓存
     *
     * @param directory 缓存目录
     * @param size      大小 (字节单位) size > 0 启用缓存
     * @return
     */
    public HttpConfig setCache(File directory, long size) {
        // A size of zero or less turns the cache off, clears the directory and skips the directory
        // checks; for example setCache(null, 0) is accepted.
        if (size > 0) {
            if (directory == null) {
                throw new IllegalArgumentException("Directory is null! ");
            }

            // An existing path must be a folder. A missing path is created with mkdirs, and if
            // that fails the call throws.
            if (directory.exists()) {
                if (!directory.isDirectory()) {
                    throw new IllegalArgumentException("Directory is not a folder! ");
                }
            } else {
                if (!directory.mkdirs()) {
                    throw new IllegalArgumentException("Directory can not create! ");
                }
            }

            this.mCacheDirectory = directory;
        } else {
            this.mCacheDirectory = null;
        }

        // The size is stored even when it is not positive, so -1 stays -1; only values above zero
        // enable the cache.
        this.mCacheSize = size;
        return this;
    }


    public long getConnectTimeOut() {
        return mConnectTimeOut;
    }

    /**
     * 设置连接超时时间
     *
     * @param connectTimeOut 毫秒单位
     * @return
     */
    public HttpConfig setConnectTimeOut(long connectTimeOut) {
        this.mConnectTimeOut = connectTimeOut;
        return this;
    }

    public boolean isHttpDnsFlag() {
        return mHttpDnsFlag;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public File getGslbCacheDirectory() {
        return mGslbCacheDirectory;
    }

    /**
     * http dns 配置
     *
     * @param httpDnsFlag        是否使用 http dns
     * @param deviceId           用户唯一标示
     * @param gslbCacheDirectory 配置文件缓存目录
     * @return
     */
    public HttpConfig setHttpDns(boolean httpDnsFlag, String deviceId, File gslbCacheDirectory, String appVersionCode, String appVersionName, String appPackageName, String juAppVersion) {

        // Delegates with a null GSLB listener.
        return setHttpDns(httpDnsFlag, deviceId, gslbCacheDirectory, null, appVersionCode, appVersionName, appPackageName, juAppVersion);
    }

    /**
     * http dns 配置
     *
     * @param httpDnsFlag        是否使用 http dns
     * @param deviceId           用户唯一标示
     * @param gslbCacheDirectory 配置文件缓存目录
     * @param gslbListener       gslb 数据回调
     * @return
     */
    public HttpConfig setHttpDns(boolean httpDnsFlag, String deviceId, File gslbCacheDirectory, IGSLBListener gslbListener, String appVersionCode, String appVersionName, String appPackageName, String juAppVersion) {
        // Enabling HTTP DNS requires a non-empty device id; otherwise IllegalArgumentException is
        // thrown before any field changes.
        if (httpDnsFlag) {
            if (TextUtils.isEmpty(deviceId)) {
                throw new IllegalArgumentException("Http dns need a real devicdId! ");
            } else {
                HttpLog.d(TAG, "deviceId = " + deviceId);
                this.mDeviceId = deviceId;

                if (gslbCacheDirectory != null) {
                    // The boolean result of mkdirs is ignored, so a directory that cannot be
                    // created does not stop the call.
                    gslbCacheDirectory.mkdirs();
                }
            }
        } else {
            // When HTTP DNS is off the device id is cleared, and this empty id is what HttpManager
            // then passes to the dynamic-address implementations.
            this.mDeviceId = "";
        }

        // App and package values, the GSLB directory and the listener are stored whatever the flag
        // is, so a later call to a shorter overload overwrites them with the defaults it passes.
        this.mAppPackageName = appPackageName;
        this.mAppVersionCode = appVersionCode;
        this.mAppVersionName = appVersionName;
        this.mJuAppVersion = juAppVersion;

        this.mGslbCacheDirectory = gslbCacheDirectory;

        this.mHttpDnsFlag = httpDnsFlag;

        this.mGSLBListener = gslbListener;
        return this;
    }

    public HttpConfig setHttpDns(boolean httpDnsFlag, String deviceId, File gslbCacheDirectory) {

        // Passes a null listener and empty strings for the four app and package values.
        return setHttpDns(httpDnsFlag, deviceId, gslbCacheDirectory, null, "", "", "", "");
    }

    /**
     * 设置网络状态检测接口实现
     *
     * @param networkConnectDetector
     * @return
     */
    public HttpConfig setNetworkConnectDetector(INetworkConnectDetector networkConnectDetector) {
        this.mNetworkConnectDetector = networkConnectDetector;
        return this;
    }


    /**
     * 动态域名配置
     * (使用JU认证方式)
     *
     * @param appVersion                    app版本
     * @param dynamicAddressDownloadDirectory 配置文件缓存目录
     * @return
     */
    public HttpConfig setDynamicAddress(String appVersion, File dynamicAddressDownloadDirectory) {

        // Selects JU mode but leaves any earlier DynamicAddressParam in place; HttpManager does
        // not read it in this mode.
        this.mAppVersion = appVersion;
        // With a null directory, HttpManager skips dynamic-address setup entirely.
        this.mDynamicAddressDirectory = dynamicAddressDownloadDirectory;

        mIsJUUIDynamicAddressConfig = true;
        return this;
    }

    /**
     * 动态域名配置
     * (使用非JU 认证方式)
     *
     * @param dynamicAddressParam
     * @param dynamicAddressDownloadDirectory
     * @return
     */
    public HttpConfig setDynamicAddress(DynamicAddressParam dynamicAddressParam, File dynamicAddressDownloadDirectory) {

        // dynamicAddressParam must not be null, because its app version is read first.
        this.mAppVersion = dynamicAddressParam.getAppVersion();

        this.mDynamicAddressDirectory = dynamicAddressDownloadDirectory;
        mIsJUUIDynamicAddressConfig = false;

        // Kept by reference here; only the copy constructor duplicates it.
        this.mDynamicAddressParam = dynamicAddressParam;
        return this;
    }


    public boolean isJUUIDynamicAddressConfig() {
        return mIsJUUIDynamicAddressConfig;
    }

    public DynamicAddressParam getDynamicAddressParam() {
        return mDynamicAddressParam;
    }

    /**
     * 自定义拦截器
     * @param interceptor
     * @return
     */
    public HttpConfig addCustomInterceptor(AbsInterceptor interceptor) {
        // Null interceptors are ignored rather than added.
        if (interceptor != null) {
            this.mCustomInterceptors.add(interceptor);
        }
        return this;
    }

    /**
     * 自定义拦截器
     * @param interceptor
     * @return
     */
    public HttpConfig addCustomNetworkInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            this.mCustomNetworkInterceptors.add(interceptor);
        }
        return this;
    }

    public File getmDynamicAddressDirectory() {
        return mDynamicAddressDirectory;
    }

    public String getmAppVersion() {
        return mAppVersion;
    }

    public HttpConfig setBackoffRetry(HttpStack.BackoffRetry backoffRetry) {
        this.mBackoffRetry = backoffRetry;
        return this;
    }

    public HttpStack.BackoffRetry getBackoffRetry() {
        return mBackoffRetry;
    }

    public String getmAppVersionCode() {
        return mAppVersionCode;
    }

    public String getmAppVersionName() {
        return mAppVersionName;
    }

    public String getmAppPackageName() {
        return mAppPackageName;
    }

    public String getmJuAppVersion() {
        return mJuAppVersion;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<AbsInterceptor> getCustomInterceptors() {
        return mCustomInterceptors;
    }

    public List<Interceptor> getCustomNetworkInterceptors() {
        return mCustomNetworkInterceptors;
    }

    public IGSLBListener getGSLBListener() {
        return mGSLBListener;
    }

    public INetworkConnectDetector getNetworkConnectDetector() {
        return mNetworkConnectDetector;
    }

    public PauseNetworkRequestConfig getPauseNetworkRequestConfig() {
        return mPauseNetworkRequestConfig;
    }

    public HttpConfig setPauseNetworkRequestConfig(PauseNetworkRequestConfig mPauseNetworkRequestConfig) {
        this.mPauseNetworkRequestConfig = mPauseNetworkRequestConfig;
        return this;
    }


    public HttpConfig setRequestFailedListener(IRequestFailedListener requestFailedListener) {
        this.mRequestFailedListener = requestFailedListener;
        return this;
    }

    public IRequestFailedListener getRequestFailedListener() {
        return mRequestFailedListener;
    }

    /**
     * 设置 ssl
     * @param mSSLSocketFactory
     * @param mX509TrustManager
     * @return
     */
    public HttpConfig sslSocketFactory(SSLSocketFactory mSSLSocketFactory, X509TrustManager mX509TrustManager) {
        this.mSSLSocketFactory = mSSLSocketFactory;
        this.mX509TrustManager = mX509TrustManager;
        return this;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    public X509TrustManager getX509TrustManager() {
        return mX509TrustManager;
    }

    /**
     * 暂停 网络请求
     */
    public static class PauseNetworkRequestConfig {
        /**
         * 暂停模式
         */
        public static enum Mode {
            /**
             * 不暂停
             */
            NotPause,
            /**
             * 当app启动的时候,就暂停
             */
            PauseWhenStartup,
            /**
             * 暂停
             */
            Pause
        }

        public Mode mode;
        /**
         * 最长暂停请求时间(毫秒单位)
         */
        public long maxResumeRequestDuration;

        public PauseNetworkRequestConfig(Mode mode, long maxResumeRequestDuration) {
            this.mode = mode;
            this.maxResumeRequestDuration = maxResumeRequestDuration;
        }
    }
}
