/*
 * Abstract client for a web app store's detail and related-apps calls; getService passes the
 * caller's IHttpApi to WebAppStoreApiServiceImpl.getInstance, and both calls take a command, a
 * test flag and a parameter map and return a String.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.WebAppStoreApiServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class WebAppStoreApiService extends HiCloudService {
    protected IHttpApi httpApi;

    protected WebAppStoreApiService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static WebAppStoreApiService getService(IHttpApi httpApi) {
        return WebAppStoreApiServiceImpl.getInstance(httpApi);
    }

    public abstract String getWebAppDetail(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getRelatedApps(String cmd, boolean isTest, HashMap<String, String> value);

}
