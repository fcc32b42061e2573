/*
 * Holds a process-wide IHttpApi and the HttpConfig it was built from in static fields guarded by
 * the class lock. getHttpApi lazily builds a default instance. setupHttpApi stores a copy of the
 * caller's config and rebuilds the API from it, and it can be called again to replace the
 * instance. setup turns the config into an HttpStackConfig, optionally adds HTTP DNS and
 * dynamic-address support, then wraps the resulting HttpStackImpl in a HiHttpClient and an
 * HttpApiImpl.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.address.DynamicAddressImpl;
import com.ju.lib.datacommunication.network.http.address.DynamicAddressUseCase;
import com.ju.lib.datacommunication.network.http.address.ThirdDynamicAddressImpl;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.debug.DebugHelper;
import com.ju.lib.datacommunication.network.http.dns.HttpDns;
import com.ju.lib.datacommunication.network.http.dns.HttpDnsConfig;
import com.ju.lib.datacommunication.network.http.dns.Tools;
import com.ju.lib.datacommunication.network.http.error.RequestFailedManager;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

import java.util.List;
import java.util.Objects;

import okhttp3.Interceptor;

/**
 * HttpManager
 */
public class HttpManager {
    private static final String TAG = "HTTP2." + HttpManager.class.getSimpleName();
    /**
     * Volatile so that the unlocked null check in getHttpApi sees a fully published instance.
     */
    private static volatile IHttpApi HTTP_API;
    private static HttpConfig HTTP_CONFIG;
    private static HttpStack.Dns DNS;
    private static DynamicAddressUseCase mDynamicAddress = null;

    /**
     * 获取HttpApi
     *
     * @return
     */
    public static final IHttpApi getHttpApi() {
        // Double-checked locking: only the first caller builds the default API. The default config
        // built here is not stored in HTTP_CONFIG, so obtainHttpConfig still returns a fresh
        // default afterwards.
        if (HTTP_API == null) {
            synchronized (HttpManager.class) {
                if (HTTP_API == null) {
                    setup(new HttpConfig());
                }
            }
        }

        return HTTP_API;
    }

    /**
     * 获取 HttpConfig
     *
     * @return
     */
    public static final HttpConfig obtainHttpConfig() {
        // Returns a copy so callers can edit it without touching the stored config, or a new
        // default when setupHttpApi has not run.
        synchronized (HttpManager.class) {
            if (HTTP_CONFIG != null) {
                return new HttpConfig(HTTP_CONFIG);
            }
        }
        return new HttpConfig();
    }

    /**
     * 获取HttpApi 同时设置 HttpConfig
     *
     * @param config
     * @return
     */
    public static final IHttpApi setupHttpApi(HttpConfig config) {
        Objects.requireNonNull(config, "HttpConfig is null! ");
        synchronized (HttpManager.class) {
            // The stored copy and the rebuilt API are both set under the same lock, so HTTP_CONFIG
            // and HTTP_API change together.
            HTTP_CONFIG = new HttpConfig(config);
            HttpManager.setup(HTTP_CONFIG);
            return HTTP_API;
        }
    }


    private static void setup(HttpConfig config) {
        if (DebugHelper.isDebugModel()) {
            DebugHelper.getInstance().init(config.getmAppPackageName());
        }

        HttpStack.HttpStackConfig httpStackConfig = new HttpStack.HttpStackConfig();
        httpStackConfig.setConnectTimeOut(config.getConnectTimeOut());
        httpStackConfig.setReadTimeOut(config.getReadTimeOut());
        httpStackConfig.setEnableLog(config.isEnableLog());
        // Retry is always on; only the backoff policy comes from the config.
        httpStackConfig.setEnableRetry(true);
        httpStackConfig.setBackoffRetry(config.getBackoffRetry());
        HiHttpClient.setPauseRequestConfig(config.getPauseNetworkRequestConfig());

        if (config.getCacheSize() > 0) {
            httpStackConfig.setCache(config.getCacheDirectory(), config.getCacheSize());
        }

        // SSL is applied only when both the trust manager and the socket factory are set.
        if (config.getX509TrustManager() != null && config.getSSLSocketFactory() != null) {
            httpStackConfig.setSSLSocketFactory(config.getSSLSocketFactory());
            httpStackConfig.setX509TrustManager(config.getX509TrustManager());
        }

        HttpStackImpl client = null;
        if (config.isHttpDnsFlag()) {
            // On a rebuild, the current API's stack is handed to createDnsStack as exStack.
            if (HTTP_API == null) {
                client = createDnsStack(config, null);
            } else {
                client = createDnsStack(config, ((HttpStackImpl) HTTP_API.getHttpClient().getStack()));
            }

            DNS = new HttpDns(new HiHttpClient(client), config.getGslbCacheDirectory(), config.getDeviceId(),
                    config.getmAppVersionCode(), config.getmAppVersionName(), config.getmAppPackageName(), config.getmJuAppVersion(),
                    config.getGSLBListener(), config.getNetworkConnectDetector());

            httpStackConfig.setDns(DNS);
        }

        // Dynamic addresses are set up only when a directory was configured. The JU flag picks the
        // implementation, and only the third-party one receives DynamicAddressParam.
        if (config.getmDynamicAddressDirectory() != null) {
            if (config.isJUUIDynamicAddressConfig()) {
                mDynamicAddress = DynamicAddressImpl.getInstance(config.getmDynamicAddressDirectory().getPath(), config.getmAppVersion(), config.getDeviceId());
            } else {
                mDynamicAddress = ThirdDynamicAddressImpl.getInstance(config.getmDynamicAddressDirectory().getPath(), config.getmAppVersion(), config.getDeviceId(), config.getDynamicAddressParam());
            }
            httpStackConfig.setDynamicAddress(mDynamicAddress);
        }

        // The network detector reaches RequestFailedManager only together with a failure listener.
        if (config.getRequestFailedListener() != null) {
            RequestFailedManager.getInstance().setRequestFailedListener(config.getRequestFailedListener());
            RequestFailedManager.getInstance().setNetworkConnectDetector(config.getNetworkConnectDetector());
        }

        List<AbsInterceptor> customInterceptors = config.getCustomInterceptors();
        if (customInterceptors != null && !customInterceptors.isEmpty()) {
            httpStackConfig.setCustomInterceptors(customInterceptors);
        }

        List<Interceptor> customNetworkInterceptors = config.getCustomNetworkInterceptors();
        if (customNetworkInterceptors != null && !customNetworkInterceptors.isEmpty()) {
            httpStackConfig.setCustomNetworkInterceptors(customNetworkInterceptors);
        }

        httpStackConfig.setNetworkConnectDetector(config.getNetworkConnectDetector());

        // The DNS stack is passed as the second argument of the main stack; it is null when HTTP
        // DNS is off.
        client = new HttpStackImpl(httpStackConfig, client);
        HiHttpClient httpClient = new HiHttpClient(client);
        HTTP_API = new HttpApiImpl(httpClient);

        httpClient.initDynamicAddress();
    }


    private static HttpStackImpl createDnsStack(HttpConfig config, HttpStackImpl exStack) {
        return HttpDnsConfig.createDnsStack(Tools.toMilliSecond(1.2d), exStack);
    }

    /**
     * Reads DNS under the class lock; it stays null until a setup runs with HTTP DNS enabled.
     */
    public static HttpStack.Dns getDns() {
        synchronized (HttpManager.class) {
            return DNS;
        }
    }

    public static void resetCustomId(String customId) {
        // Does nothing when HTTP DNS has never been enabled.
        if (DNS != null) {
            DNS.resetCustomId(customId);
        }
    }

    public static void resumeRequest() {
        HiHttpClient.resumeRequest();
    }
}
