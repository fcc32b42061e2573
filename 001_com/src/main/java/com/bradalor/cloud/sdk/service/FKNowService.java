/*
 * Declares the FKNow calls for application registration, support info, filter words, homepage
 * pattern, apps, videos and category detail, media detail and online checks, recommendations, and
 * search. All fourteen take a JSON body, a format flag and a header map. They return the raw reply
 * string, so callers do their own parsing. getService returns FKNowServiceImpl's instance for the
 * given HTTP client.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.FKNowServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

/**
 * FKNow interface
 */
public abstract class FKNowService extends HiCloudService {

    protected IHttpApi httpApi;

    protected FKNowService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static FKNowService getService(IHttpApi httpApi) {
        return FKNowServiceImpl.getInstance(httpApi);
    }

    /**
     * Method names are part of the public contract used by FKNowServiceImpl and its callers, so
     * renaming one means changing both sides.
     */
    public abstract String applicationRegiste(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String supportInfo(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String applicationFoxxumFilterWord(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String homepagePattern(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String homepageApps(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String homepageVideos(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String homepageCategoryDetail(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String mediaDetail(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    /**
     * The two recommendation calls differ only in the endpoint they reach; their inputs travel in
     * the JSON body.
     */
    public abstract String recommendationRelatedMedias(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String recommendationPersonalizedMedias(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String mediaOnlineCheck(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    /**
     * The three search calls return the unparsed reply like the rest of this service.
     */
    public abstract String searchCcontents(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String searchDefaultHotWords(String jsonBody, boolean isJson, HashMap<String, String> sysHead);
    public abstract String searchHotWords(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

}
