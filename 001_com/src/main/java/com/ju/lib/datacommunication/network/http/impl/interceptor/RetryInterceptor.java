/*
 * Proceeds with the same request in a loop until it succeeds, the BackoffRetry allowance is spent,
 * or the call is cancelled. Between attempts it sleeps for the policy's backoff.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request again after an I/O failure, as the BackoffRetry policy says; no policy, no retry.
 */
public class RetryInterceptor extends AbsInterceptor {
    private static final String TAG = "HTTP2.RetryInterceptor";

    private final HttpStack.BackoffRetry mBackoffRetry;

    public RetryInterceptor(HttpStack.BackoffRetry backoffRetry) {
        mBackoffRetry = backoffRetry;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Counts retries, not attempts: with getMaxRetries() of 2 the request is sent at most
        // three times, and the third failure is thrown.
        int retry = 0;
        while (true) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                if (mBackoffRetry == null || retry >= mBackoffRetry.getMaxRetries() || chain.call().isCanceled()) {
                    throw e;
                }
                retry++;
                // The policy is asked with the retry number, 1 for the first retry, 2 for the
                // second.
                long backoff = mBackoffRetry.getBackoff(retry);
                HttpLog.w(TAG, "retry ", retry, " in ", backoff, " ms: ", request.url(), ", ", e);
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and turns the interruption into an IOException,
                    // which ends the loop and reaches the caller.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("retry interrupted");
                }
            }
        }
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.RETRY;
    }
}
