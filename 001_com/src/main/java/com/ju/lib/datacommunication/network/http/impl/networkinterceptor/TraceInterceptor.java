/*
 * Stores a HiResponse.Trace of the route's socket address on the request's RequestTag, then lets
 * the request go on unchanged.
 */
package com.ju.lib.datacommunication.network.http.impl.networkinterceptor;

import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

import java.io.IOException;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Records in the request's trace the socket address the request was sent to.
 */
public class TraceInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Object tag = chain.request().tag();
        Connection connection = chain.connection();
        // Requests without a RequestTag tag, or with no connection at hand, go through without a
        // trace.
        if (tag instanceof HttpStackImpl.RequestTag && connection != null) {
            ((HttpStackImpl.RequestTag) tag).mTrace = new HiResponse.Trace(connection.route().socketAddress());
        }
        return chain.proceed(chain.request());
    }
}
