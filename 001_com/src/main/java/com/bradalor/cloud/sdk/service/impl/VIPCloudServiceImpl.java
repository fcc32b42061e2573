/*
 * Sends the play-history and favourite requests through one shared instance. Each public method
 * passes cmd as the domain, isTest as the URL flag and a fixed path to one of two helpers.
 * sendJson posts the body string with its MD5 in X-Sign-For, and sendRequest sends a GET whose
 * query holds the caller's and system parameters, signed the same way. An empty domain makes
 * either helper log and return null.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.VIPCloudService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton client for the play history and favourite endpoints. Uploads and deletes post a JSON
 * body, downloads and queries send query parameters; the MD5 of either is in X-Sign-For.
 */
public class VIPCloudServiceImpl extends VIPCloudService {
    private static volatile VIPCloudService instance = null;
    private static String failureMessage = "networkError";
    private static String failureData = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"" + failureMessage + "\"}";

    private VIPCloudServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    /**
     * The first call's httpApi is kept; later calls ignore theirs and return the same instance.
     */
    public static VIPCloudService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (VIPCloudServiceImpl.class) {
                if (null == instance) {
                    instance = new VIPCloudServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String playHistoryUpload(String cmd, boolean isTest, String value) {
        // cmd fills the domain argument and isTest the isHttp flag of buildUrl; value is the raw
        // JSON body.
        return sendJson(cmd, isTest, "vip/playHistoryUpload", value);
    }

    @Override
    public String favoriteUpload(String cmd, boolean isTest, String value) {
        return sendJson(cmd, isTest, "vip/favoriteUpload", value);
    }

    @Override
    public String playHistoryDownload(String cmd, boolean isTest, HashMap<String, String> value) {
        // value may be null or empty; then only the system parameters are sent.
        return sendRequest(cmd, isTest, "vip/playHistoryDownload", value);
    }

    @Override
    public String favoriteDownload(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "vip/favoriteDownload", value);
    }

    @Override
    public String favoriteUniversalDownload(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "vip/favoriteUniversalDownload", value);
    }

    @Override
    public String favoriteDelete(String cmd, boolean isTest, String value) {
        return sendJson(cmd, isTest, "vip/favoriteDelete", value);
    }

    @Override
    public String favoriteQuery(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "vip/favoriteQuery", value);
    }

    /**
     * GET with the params and the system params as query, their MD5 sign in X-Sign-For.
     */
    private String sendRequest(String domain, boolean isHttp, String urlStr, HashMap<String, String> params) {
        // An empty or null domain returns null before any request, so callers can see null here as
        // well as the helper's result.
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("VIPCloudService", "domainName is null");
            return null;
        }
        // Copies into a new map so applySystemParams never writes into the caller's HashMap.
        HashMap<String, String> allParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            allParams.putAll(params);
        }
        // System parameters are added before signing, so the MD5 covers every parameter that goes
        // in the query.
        applySystemParams(allParams);
        Map<String, String> headers = new HashMap<>();
        // The same map is signed and sent, so a key added between these two steps would not be
        // covered by the sign.
        headers.put("X-Sign-For", HiCloudKey.encyptMapMD5(allParams));
        return getWithQueryHeaders(httpApi, buildUrl(domain, urlStr, isHttp), allParams,
                JsonSignature.createJsonSignature(), failureData, failureMessage, headers);
    }

    /**
     * POST of the JSON body, its MD5 sign in X-Sign-For.
     */
    private String sendJson(String domain, boolean isHttp, String urlStr, String json) {
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("VIPCloudService", "domainName is null");
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        // The MD5 is taken over the exact body string that is posted; changing json after this
        // line would break the match.
        headers.put("X-Sign-For", HiCloudKey.encyptStringMD5(json));
        return postString(httpApi, buildUrl(domain, urlStr, isHttp), json, JsonSignature.createJsonSignature(),
                failureData, failureMessage, headers, "application/json");
    }
}
