/*
 * Watches the rest of the chain for socket and timeout failures, tells the stack's DNS which host
 * failed through connectFailed, then rethrows. Responses and other I/O errors pass through
 * unchanged.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the DNS when the host's addresses could not be connected to, so it resolves it anew.
 */
public class ConnectionFailedInterceptor extends AbsInterceptor {
    private static final String TAG = "HTTP2.ConnectionFailedInterceptor";

    private final HttpStack.Dns mDns;

    public ConnectionFailedInterceptor(HttpStack.Dns dns) {
        mDns = dns;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (SocketException | SocketTimeoutException e) {
            String host = chain.request().url().host();
            HttpLog.w(TAG, "connect failed: ", host, ", ", e);
            mDns.connectFailed(host);
            // Rethrowing keeps the failure visible to the retry interceptor, which by
            // InterceptorPriority runs before this one and wraps it.
            throw e;
        }
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.CONNECTION_FAILED;
    }
}
