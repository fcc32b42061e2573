/*
 * Builds GET requests. Query parameters are kept in insertion order and are written onto the url
 * when build() calls buildUrl.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET; query parameters are URL-encoded and appended to the url.
 */
public class GetBuilder extends HiRequestBuilder<GetBuilder> {
    private final Map<String, String> mQueryParams = new LinkedHashMap<>();

    public GetBuilder(IHttpApi httpApi) {
        super(httpApi);
    }

    public GetBuilder addQueryParams(Map<String, String> params) {
        if (params != null) {
            // A repeated name replaces the earlier value but keeps its first position; null params
            // are ignored.
            mQueryParams.putAll(params);
        }
        return this;
    }

    @Override
    protected HiRequest.Method method() {
        return HiRequest.Method.GET;
    }

    @Override
    protected String buildUrl() {
        // A null url, or no params, returns the url unchanged.
        if (mUrl == null || mQueryParams.isEmpty()) {
            return mUrl;
        }
        StringBuilder url = new StringBuilder(mUrl);
        char separator = mUrl.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : mQueryParams.entrySet()) {
                url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected; the error is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
