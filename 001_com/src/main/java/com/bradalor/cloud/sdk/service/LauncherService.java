/*
 * Declares the single launcher call that fetches system configuration, and getService returns
 * LauncherServiceImpl's instance for the given HTTP client.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.LauncherServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

/**
 * HiCloud Launcher interface
 */
public abstract class LauncherService extends HiCloudService {

    protected IHttpApi httpApi;

    protected LauncherService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static LauncherService getService(IHttpApi httpApi) {
        return LauncherServiceImpl.getInstance(httpApi);
    }

    /**
     * Takes an explicit signature string alongside the JSON body, format flag and header map.
     */
    public abstract String getSystemConfig(String jsonBody, boolean isJson, String signature, HashMap<String, String> sysHead);

}
