package com.ju.lib.datacommunication.network.http.impl.networkinterceptor;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * Keeps the Host header on the host actually asked: a Host header set for one host (by the host
 * replacing interceptors) stays on a request OkHttp sends to another one after a redirect.
 */
public class HeadHostReplaceInterceptor implements Interceptor {
    private static final String TAG = "HTTP2.HeadHostReplaceInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String hostHeader = request.header("Host");
        String urlHost = Util.hostHeader(request.url(), false);
        if (hostHeader != null && !hostHeader.equalsIgnoreCase(urlHost)) {
            HttpLog.i(TAG, "Host ", hostHeader, " -> ", urlHost);
            request = request.newBuilder().header("Host", urlHost).build();
        }
        return chain.proceed(request);
    }
}
