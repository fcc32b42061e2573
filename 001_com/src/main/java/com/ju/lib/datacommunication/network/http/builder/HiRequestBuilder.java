package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiHttpHeaders;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import java.util.Map;

/**
 * What every request builder of IHttpApi has: url, headers, signature, tag; build() makes the
 * HiRequest and execute() sends it through the IHttpApi that made the builder.
 *
 * @param <T> the builder's own type, returned by each setter
 */
public abstract class HiRequestBuilder<T extends HiRequestBuilder<T>> {
    protected final IHttpApi mHttpApi;
    protected String mUrl;
    protected final HiHttpHeaders.Builder mHeaders = new HiHttpHeaders.Builder();
    protected ISignature mSignature;
    protected Object mTag;

    protected HiRequestBuilder(IHttpApi httpApi) {
        mHttpApi = httpApi;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        mUrl = url;
        return self();
    }

    public T addHeader(String name, String value) {
        mHeaders.add(name, value);
        return self();
    }

    public T hearders(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                mHeaders.add(entry.getKey(), entry.getValue());
            }
        }
        return self();
    }

    public T signature(ISignature signature) {
        mSignature = signature;
        return self();
    }

    public T tag(Object tag) {
        mTag = tag;
        return self();
    }

    protected abstract HiRequest.Method method();

    /**
     * @return the body to send, or null for none
     */
    protected HiRequest.Body body() {
        return null;
    }

    protected String buildUrl() {
        return mUrl;
    }

    public HiRequest build() {
        return new HiRequest(buildUrl(), method(), mHeaders.build(), body(), mSignature, mTag);
    }

    public HiResponse execute() throws HttpException {
        return mHttpApi.execute(build());
    }
}
