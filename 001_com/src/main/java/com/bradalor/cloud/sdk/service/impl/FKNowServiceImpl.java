/*
 * Fetches home page, media, recommendation, search and application data from fixed relative paths,
 * returning the raw reply strings. Every public method passes its path to postRequest. postRequest
 * rejects an empty domain, copies the caller's parameters, adds the base class's system parameters
 * and sends them with getWithQuery. No key signing, version or timestamp fields, or signer object
 * are used here: the signer argument is null. One lazily created instance is reused for every
 * call.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.FKNowService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;

public class FKNowServiceImpl extends FKNowService {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FKNowService instance = null;
    /**
     * Failure body with result 1, error_code 000000 and error_desc networkError, passed to
     * getWithQuery together with errorName.
     */
    private static String failureJson = "{\"result\":1,\"error_code\":\"000000\",\"error_desc\":\"networkError\"}";
    private static String errorName = "networkError";

    private FKNowServiceImpl(IHttpApi api){
        super(api);
    }

    public static FKNowService getInstance(IHttpApi api){
        // Only the first call constructs; an api passed to any later call is ignored.
        if (instance == null) {
            synchronized (FKNowServiceImpl.class) {
                if (instance == null) {
                    instance = new FKNowServiceImpl(api);
                }
            }
        }
        return instance;
    }

    @Override
    public String homepagePattern(String domainName, boolean isHttps, HashMap<String, String> parameters) {
        // Each public method maps to exactly one path. For example, searchCcontents requests
        // search/contents and supportInfo requests application/support_info.
        return postRequest(domainName,isHttps,"homepage/pattern",parameters);
    }

    @Override
    public String homepageVideos(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"homepage/videos",parameters);
    }

    @Override
    public String homepageApps(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"homepage/apps",parameters);
    }

    @Override
    public String mediaDetail(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"media/detail",parameters);
    }
    @Override
    public String recommendationRelatedMedias(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"recommendation/related_medias",parameters);
    }

    @Override
    public String recommendationPersonalizedMedias(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"recommendation/personalized_medias",parameters);
    }

    @Override
    public String searchHotWords(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"search/hot_words",parameters);
    }

    @Override
    public String searchDefaultHotWords(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"search/default_hot_words",parameters);
    }

    @Override
    public String searchCcontents(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"search/contents",parameters);
    }

    @Override
    public String mediaOnlineCheck(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"media/online_check",parameters);
    }

    @Override
    public String applicationRegiste(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"application/registe",parameters);
    }

    @Override
    public String supportInfo(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"application/support_info",parameters);
    }

    @Override
    public String homepageCategoryDetail(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"homepage/category/detail",parameters);
    }

    @Override
    public String applicationFoxxumFilterWord(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"application/foxxum_filter_word",parameters);
    }

    private String postRequest(String domainName, boolean isHttps,String api, HashMap<String, String> parameters) {

        // An empty or null domain logs an error and returns null without a request.
        if (TextUtils.isEmpty(domainName)){
            HttpLog.e("FKNowService", "domainName is null");
            return null;
        }
        // Copying leaves the caller's map untouched when system parameters are added.
        HashMap<String, String> postparams = new HashMap<String, String>();
        if(parameters != null && !parameters.isEmpty()) {
            postparams.putAll(parameters);
        }
        applySystemParams(postparams);


        // The signer is null here, unlike the other services in this package, so no signature
        // object takes part in this request.
        String response = getWithQuery(httpApi, buildUrl(domainName, api,isHttps), postparams, null, failureJson, errorName);
        return response;
    }
}
