/*
 * Builds a POST whose body is one text string, encoded as UTF-8 by HiRequest.createBody and
 * labelled with the chosen content type. content and contentType may be called in any order before
 * body() is asked.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.request.HiStringBody;

/**
 * POST of a text body (plain text unless contentType says otherwise).
 */
public class PostStringBuilder extends HiRequestBuilder<PostStringBuilder> {
    private String mContent = "";
    private String mContentType = "text/plain; charset=utf-8";

    public PostStringBuilder(IHttpApi httpApi) {
        super(httpApi);
    }

    public PostStringBuilder content(String content) {
        mContent = content;
        return this;
    }

    public PostStringBuilder contentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    @Override
    protected HiRequest.Method method() {
        return HiRequest.Method.POST;
    }

    @Override
    protected HiRequest.Body body() {
        // The text is kept beside its encoded form. A null content throws NullPointerException
        // from createBody's getBytes.
        return new HiStringBody(HiRequest.createBody(mContentType, mContent), mContent);
    }
}
