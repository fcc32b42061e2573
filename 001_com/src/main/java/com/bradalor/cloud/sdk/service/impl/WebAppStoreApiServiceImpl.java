/*
 * Sends two webAppStoreApi GET calls that differ only in their path. Each public method passes the
 * caller's host, test flag and params to sendRequest. sendRequest merges them with the base
 * class's system params, signs the merged map and hands the url, query, signature, headers and
 * failure text to the base class's getWithQueryHeaders. One instance serves the process, and it
 * keeps the IHttpApi of the first getInstance call.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.WebAppStoreApiService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton client for the webAppStoreApi endpoints. Parameters go in the query string, with an
 * MD5 of them in the X-Sign-For header.
 */
public class WebAppStoreApiServiceImpl extends WebAppStoreApiService {
    /**
     * Volatile so that a thread reading the instance outside the lock sees a fully constructed
     * object in the double-checked getInstance.
     */
    private static volatile WebAppStoreApiService instance = null;
    private static String failureMessage = "networkError";
    /**
     * Built once at class load from the initial failureMessage, and passed with that message to
     * getWithQueryHeaders on every request.
     */
    private static String failureData = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"" + failureMessage + "\"}";

    private WebAppStoreApiServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    /**
     * The lock is taken only while no instance exists, and concurrent first calls still create one
     * object; the httpApi of any later call is ignored.
     */
    public static WebAppStoreApiService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (WebAppStoreApiServiceImpl.class) {
                if (null == instance) {
                    instance = new WebAppStoreApiServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String getWebAppDetail(String cmd, boolean isTest, HashMap<String, String> value) {
        // cmd is used as the domain, and isTest reaches buildUrl as sendRequest's isHttp.
        return sendRequest(cmd, isTest, "webAppStoreApi/getWebAppDetail", value);
    }

    @Override
    public String getRelatedApps(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "webAppStoreApi/getRelatedApps", value);
    }

    /**
     * GET with the params and the system params as query, their MD5 sign in X-Sign-For.
     */
    private String sendRequest(String domain, boolean isHttp, String urlStr, HashMap<String, String> params) {
        // A null or empty domain ends the call with null before any request is built.
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("WebAppStoreApiService", "domainName is null");
            return null;
        }
        // A fresh map, so the system params never land in the caller's map; null or empty params
        // leave only the system params.
        HashMap<String, String> allParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            allParams.putAll(params);
        }
        applySystemParams(allParams);
        Map<String, String> headers = new HashMap<>();
        // Signed after applySystemParams, so the MD5 covers exactly the map that goes out as the
        // query.
        headers.put("X-Sign-For", HiCloudKey.encyptMapMD5(allParams));
        return getWithQueryHeaders(httpApi, buildUrl(domain, urlStr, isHttp), allParams,
                JsonSignature.createJsonSignature(), failureData, failureMessage, headers);
    }
}
