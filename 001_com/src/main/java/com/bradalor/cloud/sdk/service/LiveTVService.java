/*
 * Declares one live-TV config call and a static factory; getService passes the caller's IHttpApi
 * to LiveTVServiceImpl.getInstance, and the object it returns performs getSystemConfig and gives
 * back the reply as a String.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.LiveTVServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class LiveTVService extends HiCloudService {
    protected IHttpApi httpApi;

    protected LiveTVService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static LiveTVService getService(IHttpApi httpApi) {
        return LiveTVServiceImpl.getInstance(httpApi);
    }

    public abstract String getSystemConfig(String cmd, boolean isTest,
            HashMap<String, String> value);

}
