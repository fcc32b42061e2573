/*
 * Builds a POST whose body is a form. HiFormBody.Builder collects the params across calls to
 * params, and body() builds them when build() runs.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.request.HiFormBody;

import java.util.Map;

/**
 * POST of a form (application/x-www-form-urlencoded) body.
 */
public class PostFormBuilder extends HiRequestBuilder<PostFormBuilder> {
    private final HiFormBody.Builder mForm = new HiFormBody.Builder();

    public PostFormBuilder(IHttpApi httpApi) {
        super(httpApi);
    }

    public PostFormBuilder params(Map<String, String> params) {
        // Null params are ignored; each call adds its entries to those already collected.
        if (params != null) {
            mForm.add(params);
        }
        return this;
    }

    @Override
    protected HiRequest.Method method() {
        return HiRequest.Method.POST;
    }

    @Override
    protected HiRequest.Body body() {
        return mForm.build();
    }
}
