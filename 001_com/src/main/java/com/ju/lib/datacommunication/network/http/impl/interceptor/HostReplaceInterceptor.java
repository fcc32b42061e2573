/*
 * Rewrites the request host for third-party domains before the request goes on. Whitelisted hosts,
 * and hosts that needChangedHost rejects, go on unchanged. Otherwise createNewHost supplies the
 * replacement, while scheme, port, path and query are kept and the Host header is set to match.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.impl.AbsHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 第三方域名适配
 */
public class HostReplaceInterceptor extends AbsHostReplaceInterceptor {

    private static final String TAG = "HTTP2.HostReplaceInterceptor";

    public HostReplaceInterceptor(String userAgent) {
        super(userAgent);
    }

    @Override
    protected Response interceptCustomImp(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request request = originalRequest;
        try {
            HttpUrl url = originalRequest.url();
            String oldHost = url.host();
            // The whitelist is checked first, so a whitelisted host is never rewritten even if
            // needChangedHost would accept it.
            if (isWhiteListHost(oldHost)) {
                return chain.proceed(request);
            }

            if (!needChangedHost(oldHost)) {
                return chain.proceed(request);
            }

            HttpUrl newURL = url.newBuilder().host(createNewHost(oldHost)).build();
            // request is reassigned only after the new URL and request are built, so an exception
            // before this point, such as an invalid host from createNewHost, leaves the original
            // request to proceed.
            request = originalRequest.newBuilder()
                    .url(newURL)
                    .header("Host", newURL.host())
                    .build();
            HttpLog.i(getTag(), "intercept(), url = ", newURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chain.proceed(request);
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.THIRD_PARTY_DOMAIN_ADAPT;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
