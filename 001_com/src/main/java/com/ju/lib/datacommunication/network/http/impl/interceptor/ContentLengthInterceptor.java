/*
 * Fills in two request headers before passing the request down the OkHttp chain. Content-Length
 * comes from the body's own length when the caller gave none, and User-Agent comes from
 * Version.userAgent() when it is absent. Each step rebuilds the immutable Request, so the
 * User-Agent check reads the request already updated by the first step.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.Version;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 在Application Interceptor中执行，添加Content-Length
 */
public class ContentLengthInterceptor extends AbsInterceptor {

    private static final String TAG = "HTTP2.ContentLengthInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String contentLength = originalRequest.header("Content-Length");
        Request request = originalRequest;
        RequestBody body = originalRequest.body();
        // Requests without a body, such as GET, get no Content-Length, and an existing non-empty
        // value is kept, so addHeader never makes a duplicate here.
        if (body != null && TextUtils.isEmpty(contentLength)) {
            long length = body.contentLength();
            HttpLog.d(TAG, "body.length = " + length);
            request = originalRequest.newBuilder().addHeader("Content-Length", String.valueOf(length)).build();
        }

        //添加user agent
        if (TextUtils.isEmpty(request.header("User-Agent"))) {
            request = request.newBuilder().addHeader("User-Agent", Version.userAgent()).build();
        }
        return chain.proceed(request);
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.SIGNATURE;
    }
}
