/*
 * Abstract client for play-history and favorite sync; getService passes the caller's IHttpApi to
 * VIPCloudServiceImpl.getInstance, and each call returns its reply as a String.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.VIPCloudServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class VIPCloudService extends HiCloudService {
    /**
     * Protected so the implementation class can send requests through the IHttpApi given at
     * construction.
     */
    protected IHttpApi httpApi;

    protected VIPCloudService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static VIPCloudService getService(IHttpApi httpApi) {
        return VIPCloudServiceImpl.getInstance(httpApi);
    }

    /**
     * The two uploads and favoriteDelete take their payload as one String, while the download and
     * query calls take a key-value parameter map.
     */
    public abstract String playHistoryUpload(String cmd, boolean isTest, String value);

    public abstract String favoriteUpload(String cmd, boolean isTest, String value);

    public abstract String playHistoryDownload(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract String favoriteDownload(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract String favoriteUniversalDownload(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract String favoriteDelete(String cmd, boolean isTest, String value);

    public abstract String favoriteQuery(String cmd, boolean isTest, HashMap<String, String> value);
}
