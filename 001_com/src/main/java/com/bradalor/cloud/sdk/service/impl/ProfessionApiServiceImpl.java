/*
 * Queries device info, bind info and a config URL from a remote server through one shared instance
 * built from the first IHttpApi given. The three public methods differ only in path and delegate
 * to sendRequest. It copies the caller's parameters, adds system parameters and issues a GET whose
 * query is that map, with an X-Sign-For header computed by HiCloudKey.encyptMapMD5 over the same
 * map. An empty domain returns null without a request; the JSON fallback below is passed as the
 * failure data.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.ProfessionApiService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;

public class ProfessionApiServiceImpl extends ProfessionApiService{
    /**
     * Volatile for the double-checked locking in getInstance; once set, later httpApi arguments
     * are ignored.
     */
    private static volatile ProfessionApiService instance = null;
    private static String fallbackMessage = "networkError";
    private static String fallbackJson = "{\"resultCode\":1,"
    + "\"errorCode\":\"000000\","
            + "\"errorDesc\":\"" + fallbackMessage + "\"}";

    private ProfessionApiServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    public static ProfessionApiService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (ProfessionApiServiceImpl.class) {
                if (null == instance) {
                    instance = new ProfessionApiServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String deviceInfo(String domain, boolean isHttp, HashMap<String, String> params) {
        return sendRequest(domain, isHttp, "professionApi/deviceInfo", params);
    }

    @Override
    public String bindInfo(String domain, boolean isHttp, HashMap<String, String> params) {
        return sendRequest(domain, isHttp, "professionApi/bindInfo", params);
    }

    @Override
    public String configUrl(String domain, boolean isHttp, HashMap<String, String> params) {
        return sendRequest(domain, isHttp, "professionApi/configUrl", params);
    }

    private String sendRequest(String domain, boolean isHttp, String urlStr, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("VIPCloudService", "domainName is null");
            return null;
        }
        // A fresh map keeps the caller's map unmodified; null or empty params just give an empty
        // map.
        HashMap<String, String> allParams = new HashMap<>();
        if (params != null) {
            if (!params.isEmpty()) {
                allParams.putAll(params);
            }
        }
        applySystemParams(allParams);
        final String url = buildUrl(domain, urlStr, isHttp);
        // Computed from the same map used as the query, after applySystemParams, so header and
        // query match.
        String encaption = HiCloudKey.encyptMapMD5(allParams);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Sign-For", encaption);
        return getWithQueryHeaders(httpApi, url, allParams, JsonSignature.createJsonSignature(), fallbackJson, fallbackMessage, headers);
    }
}
