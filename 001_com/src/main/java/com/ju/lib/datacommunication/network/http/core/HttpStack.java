/*
 * Defines what a network backend must offer: synchronous execute, asynchronous enqueue with an
 * ICallback, cancellation, and a list of running requests. A subclass binds a Cancelable to each
 * request when it starts it and fetches that handle back to cancel; a request with no handle gets
 * a shared no-op one. Nested types carry the pluggable parts: Dns resolution, the exponential
 * BackoffRetry policy, and HttpStackConfig, a mutable set of timeout, TLS, cache, interceptor and
 * resolver settings for the backend to read.
 */
package com.ju.lib.datacommunication.network.http.core;

import com.ju.lib.datacommunication.network.http.INetworkConnectDetector;
import com.ju.lib.datacommunication.network.http.address.DynamicAddressUseCase;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.File;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

/**
 * The layer that sends requests (HttpStackImpl wraps OkHttp).
 */
public abstract class HttpStack {

    /**
     * Shared no-op handle, so cancelling a request that never started does nothing instead of
     * failing on null.
     */
    private static final Cancelable NOT_STARTED = new Cancelable() {
        @Override
        public void cancel() {
        }
    };

    /**
     * Nothing in this class assigns it; subclasses are the ones to set it.
     */
    protected HttpStackConfig mHttpStackConfig;

    /**
     * Blocks until the response arrives or throws HttpException. HiHttpClient calls it only after
     * its pause gate opens.
     */
    public abstract HiResponse execute(HiRequest request) throws HttpException;

    /**
     * Returns at once, and the outcome goes to callback.response or callback.failure.
     */
    public abstract void enqueue(HiRequest request, ICallback callback);

    public abstract void cancel(HiRequest request);

    public abstract List<HiRequest> getRunningRequests();

    public abstract void cancelAll();

    public abstract void initDynamicAddress();

    /**
     * @return the host domain set in the system property persist.his.domain, or null
     */
    public abstract String getSystemSettingsHost();

    protected void bindCancelable(HiRequest request, Cancelable cancelable) {
        // Writes the request's volatile field so that a cancel issued from another thread sees the
        // handle.
        request.mCancelable = cancelable;
    }

    /**
     * @return what cancels the request's call; does nothing for a request not started
     */
    protected Cancelable getCancelable(HiRequest request) {
        Cancelable cancelable = request.mCancelable;
        return cancelable == null ? NOT_STARTED : cancelable;
    }

    public interface Cancelable {
        void cancel();
    }

    /**
     * Resolves host names for the stack (HTTP-DNS).
     */
    public interface Dns {
        /**
         * @return the host's addresses, or null if it cannot be resolved
         */
        HostInfo parse(String host);

        /**
         * A connection to host failed: its resolved addresses are not to be used again.
         */
        void connectFailed(String host);

        /**
         * In HttpDns this stores the id for later queries and drops every answer kept so far.
         */
        void resetCustomId(String customId);
    }

    /**
     * Retry policy: up to maxRetries more attempts after a failed one, waiting initialBackoff ms
     * before the first retry and twice as long before each next one.
     */
    public static class BackoffRetry {
        /**
         * Counts retries after the first attempt, so 3 allows at most 4 attempts in all.
         */
        private final int mMaxRetries;
        private final long mInitialBackoff;

        public BackoffRetry(int maxRetries, long initialBackoff) {
            mMaxRetries = maxRetries;
            mInitialBackoff = initialBackoff;
        }

        public int getMaxRetries() {
            return mMaxRetries;
        }

        /**
         * @param retry 1 for the first retry
         */
        public long getBackoff(int retry) {
            // Doubles the wait on each retry by shifting. A base of 500 gives 500, 1000 and 2000
            // for retries 1 to 3. The shift is capped at 20, so retry 30 waits as long as retry
            // 21. retry is expected to start at 1.
            return mInitialBackoff << Math.min(retry - 1, 20);
        }
    }

    public static class HttpStackConfig {
        private long mConnectTimeOut;
        private long mReadTimeOut;
        /**
         * Logging is on by default.
         */
        private boolean mEnableLog = true;
        /**
         * Off by default; mBackoffRetry stays null until set.
         */
        private boolean mEnableRetry;
        private BackoffRetry mBackoffRetry;
        /**
         * Set together with mCacheSize by setCache; a null directory means no cache is configured.
         */
        private File mCacheDirectory;
        private long mCacheSize;
        private SSLSocketFactory mSSLSocketFactory;
        private X509TrustManager mX509TrustManager;
        private HostnameVerifier mHostnameVerifier;
        /**
         * Null until set; HttpDns is one implementation of this interface.
         */
        private Dns mDns;
        private DynamicAddressUseCase mDynamicAddress;
        /**
         * These lists are stored as given, so later changes the caller makes to them show through
         * here.
         */
        private List<AbsInterceptor> mCustomInterceptors;
        private List<Interceptor> mCustomNetworkInterceptors;
        private INetworkConnectDetector mNetworkConnectDetector;

        public long getConnectTimeOut() {
            return mConnectTimeOut;
        }

        public void setConnectTimeOut(long connectTimeOut) {
            mConnectTimeOut = connectTimeOut;
        }

        public long getReadTimeOut() {
            return mReadTimeOut;
        }

        public void setReadTimeOut(long readTimeOut) {
            mReadTimeOut = readTimeOut;
        }

        public boolean isEnableLog() {
            return mEnableLog;
        }

        /**
         * Also turns the HTTP stack's log (HttpLog) on or off.
         */
        public void setEnableLog(boolean enableLog) {
            mEnableLog = enableLog;
            HttpLog.setEnableLog(enableLog);
        }

        public boolean isEnableRetry() {
            return mEnableRetry;
        }

        public void setEnableRetry(boolean enableRetry) {
            mEnableRetry = enableRetry;
        }

        public BackoffRetry getBackoffRetry() {
            return mBackoffRetry;
        }

        public void setBackoffRetry(BackoffRetry backoffRetry) {
            mBackoffRetry = backoffRetry;
        }

        public File getCacheDirectory() {
            return mCacheDirectory;
        }

        public long getCacheSize() {
            return mCacheSize;
        }

        public void setCache(File directory, long size) {
            mCacheDirectory = directory;
            mCacheSize = size;
        }

        public SSLSocketFactory getSSLSocketFactory() {
            return mSSLSocketFactory;
        }

        public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
            mSSLSocketFactory = sslSocketFactory;
        }

        public X509TrustManager getX509TrustManager() {
            return mX509TrustManager;
        }

        public void setX509TrustManager(X509TrustManager x509TrustManager) {
            mX509TrustManager = x509TrustManager;
        }

        public HostnameVerifier getHostnameVerifier() {
            return mHostnameVerifier;
        }

        public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            mHostnameVerifier = hostnameVerifier;
        }

        public Dns getDns() {
            return mDns;
        }

        public void setDns(Dns dns) {
            mDns = dns;
        }

        public DynamicAddressUseCase getDynamicAddress() {
            return mDynamicAddress;
        }

        public void setDynamicAddress(DynamicAddressUseCase dynamicAddress) {
            mDynamicAddress = dynamicAddress;
        }

        public List<AbsInterceptor> getCustomInterceptors() {
            return mCustomInterceptors;
        }

        public void setCustomInterceptors(List<AbsInterceptor> customInterceptors) {
            mCustomInterceptors = customInterceptors;
        }

        public List<Interceptor> getCustomNetworkInterceptors() {
            return mCustomNetworkInterceptors;
        }

        public void setCustomNetworkInterceptors(List<Interceptor> customNetworkInterceptors) {
            mCustomNetworkInterceptors = customNetworkInterceptors;
        }

        public INetworkConnectDetector getNetworkConnectDetector() {
            return mNetworkConnectDetector;
        }

        public void setNetworkConnectDetector(INetworkConnectDetector networkConnectDetector) {
            mNetworkConnectDetector = networkConnectDetector;
        }

        @Override
        public String toString() {
            // Lists only the timing, retry, cache and resolver settings, leaving out the TLS
            // objects and interceptors.
            return "HttpStackConfig{connectTimeOut=" + mConnectTimeOut + ", readTimeOut=" + mReadTimeOut
                    + ", retry=" + mEnableRetry + ", cache=" + mCacheDirectory + ":" + mCacheSize
                    + ", dns=" + mDns + ", dynamicAddress=" + mDynamicAddress + "}";
        }
    }
}
