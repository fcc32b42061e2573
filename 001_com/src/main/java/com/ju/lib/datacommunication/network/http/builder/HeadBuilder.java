/*
 * Builds HEAD requests. Only the method differs from the base builder, so there is no body and the
 * url is used as set.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

public class HeadBuilder extends HiRequestBuilder<HeadBuilder> {

    public HeadBuilder(IHttpApi httpApi) {
        super(httpApi);
    }

    @Override
    protected HiRequest.Method method() {
        return HiRequest.Method.HEAD;
    }
}
