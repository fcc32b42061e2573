/*
 * Logs, through HttpLog, each request with its method, URL, connection and headers, then the
 * response code, message, elapsed time and headers.
 */
package com.ju.lib.datacommunication.network.http.impl.networkinterceptor;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request sent and the response to it.
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "HTTP2.Log";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        HttpLog.d(TAG, "--> ", request.method(), " ", request.url(), " via ", chain.connection(), "\n", request.headers());
        Response response = chain.proceed(request);
        // Nanoseconds are divided down to whole milliseconds, so 2,700,000 ns shows as 2 ms.
        // Nothing is logged here for a request that throws.
        HttpLog.d(TAG, "<-- ", response.code(), " ", response.message(), " ", request.url(), " (",
                (System.nanoTime() - start) / 1000000, " ms)\n", response.headers());
        return response;
    }
}
