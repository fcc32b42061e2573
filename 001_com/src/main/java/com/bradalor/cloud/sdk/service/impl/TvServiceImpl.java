/*
 * Fetches TV policy data from the shipment, pixelratio, static config and qrurl paths through one
 * shared instance built from the first IHttpApi given. Each public method supplies only its
 * versioned path to sendRequest. It copies the caller's parameters, adds system parameters and
 * sends a GET whose query is that map, with an X-Sign-For header from HiCloudKey.encyptMapMD5 over
 * the same map.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.TVService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;

public class TvServiceImpl extends TVService {
    /**
     * Volatile for the double-checked locking; the first httpApi passed to getInstance is the one
     * kept.
     */
    private static volatile TVService instance = null;
    /**
     * Passed together with message as the helper's failure data and failure text; here it is a
     * credentials-error object rather than a network-error shape.
     */
    private static String failData = "{\"error\":{\"code\":000000,\"message\":\"Request had invalid credentials.\"}}";
    private static String message = "message";

    private TvServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    public static TVService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (TvServiceImpl.class) {
                if (null == instance) {
                    instance = new TvServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String shipment(String domain, boolean isHttp, HashMap<String, String> params) {
        return sendRequest(domain, isHttp, "1.0/policy/tv/shipment", params);
    }

    @Override
    public String pixelratio(String domain, boolean isHttp, HashMap<String, String> params) {
        return sendRequest(domain, isHttp, "1.0/policy/tv/pixelratio", params);
    }
    @Override
    public String staticConfig(String domain, boolean isHttp, HashMap<String, String> params) {
        return sendRequest(domain, isHttp, "1.0/policy/tv/static/config", params);
    }
    @Override
    public String qrurl(String domain, boolean isHttp, HashMap<String, String> params) {
        return sendRequest(domain, isHttp, "1.0/policy/tv/qrurl", params);
    }

    private String sendRequest(String domain, boolean isHttp, String urlStr, HashMap<String, String> params) {
        // Null and "" both return null before any URL is built.
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("LiveApiService", "domainName is null");
            return null;
        }
        // A fresh map means the caller's map is never changed; null or empty params give an empty
        // map.
        HashMap<String, String> allParams = new HashMap<>();
        if (params != null) {
            if (!params.isEmpty()) {
                allParams.putAll(params);
            }
        }

        applySystemParams(allParams);

        final String url = buildUrl(domain, urlStr, isHttp);
        // Taken after applySystemParams from the same map used as the query, so header and query
        // agree.
        String encaption = HiCloudKey.encyptMapMD5(allParams);

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Sign-For", encaption);
        return getWithQueryHeaders(httpApi, url, allParams, JsonSignature.createJsonSignature(), failData, message, headers);
    }
}
