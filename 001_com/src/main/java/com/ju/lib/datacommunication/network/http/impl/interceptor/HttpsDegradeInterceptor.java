/*
 * Downgrades https requests to plain http on port 80 while the current time is before a fixed
 * cutoff. From then on, and for non-https URLs, requests go on unchanged.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * https的降级处理
 */
public class HttpsDegradeInterceptor extends AbsInterceptor {

    private static final String TAG = "HTTP2.HttpsReplaceInterceptor";

    // https降级停止时间戳（秒）
    private final long localTime = 1531989526;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // currentTimeMillis is divided by 1000 so it compares in seconds with localTime, which
        // holds seconds. The rewritten URL keeps host, path and query.
        if (url.scheme().equals("https") && System.currentTimeMillis() / 1000 < localTime) {
            // Setting port 80 explicitly overrides any explicit port on the https URL, e.g. 8443.
            HttpUrl newUrl = url.newBuilder().scheme("http").port(80).build();
            Request newRequest = request.newBuilder()
                    .url(newUrl)
                    .build();
            HttpLog.d(TAG, "newRequest.url() ", newRequest.url());
            return chain.proceed(newRequest);
        } else {
            return chain.proceed(request);
        }
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.HTTPS_DEGRADE;
    }
}
