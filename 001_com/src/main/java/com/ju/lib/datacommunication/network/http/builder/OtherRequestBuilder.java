/*
 * Serves DELETE, PUT and PATCH with a method fixed when the builder is created. A null body means
 * no body is sent.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

/**
 * PUT, DELETE or PATCH with the body given.
 */
public class OtherRequestBuilder extends HiRequestBuilder<OtherRequestBuilder> {
    private final HiRequest.Method mMethod;
    private HiRequest.Body mBody;

    public OtherRequestBuilder(IHttpApi httpApi, HiRequest.Method method) {
        super(httpApi);
        mMethod = method;
    }

    public OtherRequestBuilder body(HiRequest.Body body) {
        // Another call replaces the earlier body.
        mBody = body;
        return this;
    }

    @Override
    protected HiRequest.Method method() {
        return mMethod;
    }

    @Override
    protected HiRequest.Body body() {
        return mBody;
    }
}
