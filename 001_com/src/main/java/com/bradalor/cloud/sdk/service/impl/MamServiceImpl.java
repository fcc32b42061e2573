/*
 * Sends content-list and content-detail requests to a remote server through one shared instance,
 * built once from the first IHttpApi supplied. Each call first rejects an empty domain and builds
 * the URL from the domain, a fixed path and the isHttp flag. It then computes an X-Sign-For header
 * value with HiCloudKey from exactly what is sent, and passes it to an inherited helper together
 * with a JSON fallback text and message.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.MamService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;

public class MamServiceImpl extends MamService {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object; once
     * set, the httpApi arguments of later getInstance calls are ignored.
     */
    private static volatile MamService instance = null;
    private static String failureMessage = "networkError";
    private static String failureData = "{\"success\":false,\"message\":\"" + failureMessage + "\"}";

    private MamServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    public static MamService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (MamServiceImpl.class) {
                if (null == instance) {
                    instance = new MamServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String getContentListByIds(String domain, boolean isHttp, String json) {
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("MamService", "domainName is null");
            return null;
        }

        String url = buildUrl(domain, "mam/online/getContentListByIds", isHttp);
        // The header value comes from the exact json string posted below, so the body must stay
        // unchanged after this line.
        String xSignFor = HiCloudKey.encyptStringMD5(json);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Sign-For", xSignFor);
        return postString(httpApi, url, json, JsonSignature.createJsonSignature(), failureData, failureMessage, headers, "application/json");
    }


    @Override
    public String getContentDetailByFilterValue(String domain, boolean isHttp, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("MamService", "domainName is null");
            return null;
        }
        // A fresh map leaves the caller's map untouched; null or empty params give an empty map
        // before system parameters are added.
        HashMap<String, String> allParams = new HashMap<>();
        if (params != null) {
            if (!params.isEmpty()) {
                allParams.putAll(params);
            }
        }
        applySystemParams(allParams);
        String url = buildUrl(domain, "mam/online/getContentDetailByFilterValue", isHttp);
        // Computed after applySystemParams, so the header reflects the same map that becomes the
        // query.
        String encaption = HiCloudKey.encyptMapMD5(allParams);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Sign-For", encaption);
        return getWithQueryHeaders(httpApi, url, allParams, JsonSignature.createJsonSignature(), failureData, failureMessage, headers);
    }
}
