/*
 * Builds a POST whose body is a multipart form. Each addFormDataPart call appends a part to one
 * builder shared for the life of this object. The inherited HiRequestBuilder asks method() and
 * body() for the verb and payload, and body() turns the parts gathered so far into the request
 * body.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.request.HiMultipartBody;

/**
 * POST of a multipart/form-data body.
 */
public class PostMultipartBuilder extends HiRequestBuilder<PostMultipartBuilder> {
    /**
     * The form type is set once here, so every part added later lands in a multipart/form-data
     * body.
     */
    private final HiMultipartBody.Builder mMultipart = new HiMultipartBody.Builder().setType(HiMultipartBody.FORM);

    public PostMultipartBuilder(IHttpApi httpApi) {
        super(httpApi);
    }

    public PostMultipartBuilder addFormDataPart(String name, String value) {
        mMultipart.addFormDataPart(name, value);
        return this;
    }

    public PostMultipartBuilder addFormDataPart(String name, String filename, HiRequest.Body body) {
        mMultipart.addFormDataPart(name, filename, body);
        return this;
    }

    @Override
    protected HiRequest.Method method() {
        return HiRequest.Method.POST;
    }

    @Override
    protected HiRequest.Body body() {
        return mMultipart.build();
    }
}
