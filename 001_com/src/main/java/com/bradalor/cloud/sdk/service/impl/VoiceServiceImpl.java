/*
 * Requests the voice authorization and device portal URLs through one shared instance. Both public
 * methods call sendRequest. It builds the common parameters, adds the caller's and system
 * parameters, signs the whole map with RSA under the key "sign" and sends the signed map as a GET
 * query. The reply string is returned as is.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.VoiceService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Singleton client for the voice account endpoints. Parameters go in the query string with the
 * common parameters, RSA-signed under "sign".
 */
public class VoiceServiceImpl extends VoiceService {
    private static volatile VoiceService instance = null;
    private static String failureMessage = "networkError";
    private static String failureData = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"" + failureMessage + "\"}";

    private VoiceServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    /**
     * Only the first call's httpApi is used.
     */
    public static VoiceService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (VoiceServiceImpl.class) {
                if (null == instance) {
                    instance = new VoiceServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String getCodeAuthUrl(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voice/getCodeAuthUrl", value);
    }

    @Override
    public String getDevicePortalUrl(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voice/getDevicePortalUrl", value);
    }

    /**
     * GET with the common params, the caller's and the system params as query, RSA-signed under "sign".
     */
    private String sendRequest(String domain, boolean isHttp, String urlStr, HashMap<String, String> params) {
        // An empty or null domain logs and returns null before any parameter is built.
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("VoiceService", "domainName is null");
            return null;
        }
        HashMap<String, String> allParams = new HashMap<>();
        allParams.put("version", "7.4");
        // Seconds since the epoch as text: 12345678 ms becomes "12345".
        allParams.put("timeStamp", "" + System.currentTimeMillis() / 1000);
        allParams.put("format", "1");
        allParams.put("languageId", "0");
        allParams.put("sourceType", "1");
        // A fresh random UUID on each call, so two otherwise equal requests still differ.
        allParams.put("randStr", UUID.randomUUID().toString());
        // Caller entries go in after the common ones, so a caller key such as version replaces the
        // default.
        if (params != null && !params.isEmpty()) {
            allParams.putAll(params);
        }
        applySystemParams(allParams);
        // The map returned by encyptMapRSA, not allParams itself, is what is sent as the query.
        return getWithQuery(httpApi, buildUrl(domain, urlStr, isHttp),
                HiCloudKey.encyptMapRSA(allParams, HiCloudKey.getPublicKey(), "sign"),
                JsonSignature.createJsonSignature(), failureData, failureMessage);
    }
}
