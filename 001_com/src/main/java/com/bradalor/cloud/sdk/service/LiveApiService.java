/*
 * Declares the live-TV calls for channel lists, category lists, the current play and program
 * lists. Each takes a domain, an https flag and a header map and returns the raw reply string.
 * getService returns LiveApiServiceImpl's instance for the given HTTP client, which is kept in
 * httpApi.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.LiveApiServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

/**
 * HiCloud Get Live API interfaces
 */
public abstract class LiveApiService extends HiCloudService {

    protected IHttpApi httpApi;

    protected LiveApiService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static LiveApiService getService(IHttpApi httpApi) {
        return LiveApiServiceImpl.getInstance(httpApi);
    }

    public abstract String getChannelList(String domain, boolean https, HashMap<String, String> sysHead);
    /**
     * The two _LIVETV variants add a JSON body after the header map; the other calls send no body
     * argument.
     */
    public abstract String getAllchannels_LIVETV(String domain, boolean https, HashMap<String, String> sysHead, String jsonBody);
    public abstract String getCategoryList(String domain, boolean https, HashMap<String, String> sysHead);
    public abstract String getCurrentPlay(String domain, boolean https, HashMap<String, String> sysHead);
    public abstract String getCurrentPlay_LIVETV(String domain, boolean https, HashMap<String, String> sysHead, String jsonBody);
    public abstract String getProgramList(String domain, boolean https, HashMap<String, String> sysHead);

}
