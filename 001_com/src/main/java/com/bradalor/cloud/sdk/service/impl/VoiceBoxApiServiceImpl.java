/*
 * Sends the voice-box requests through one shared instance. Each public method is a one-line
 * delegation in which cmd becomes the domain, isTest the URL flag of buildUrl, and a fixed path
 * under voiceBoxApi picks the endpoint. The reply string is returned unparsed. sendRequest merges
 * the caller's map with the system parameters, signs the merged map with MD5 into X-Sign-For and
 * sends it as a GET query with the fixed failure data.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.VoiceBoxApiService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton client for the voiceBoxApi endpoints. Parameters go in the query string, with an MD5
 * of them in the X-Sign-For header.
 */
public class VoiceBoxApiServiceImpl extends VoiceBoxApiService {
    /**
     * volatile so the double-checked read in getInstance never sees a half-built instance.
     */
    private static volatile VoiceBoxApiService instance = null;
    private static String failureMessage = "networkError";
    /**
     * Shared failure JSON (resultCode 1) and its message, passed to the GET helper on every
     * request.
     */
    private static String failureData = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"" + failureMessage + "\"}";

    private VoiceBoxApiServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    /**
     * Only the first caller's httpApi is used; every later call returns that instance whatever it
     * passes.
     */
    public static VoiceBoxApiService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (VoiceBoxApiServiceImpl.class) {
                if (null == instance) {
                    instance = new VoiceBoxApiServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String getMainPage(String cmd, boolean isTest, HashMap<String, String> value) {
        // value may be null; sendRequest then sends only the system parameters.
        return sendRequest(cmd, isTest, "voiceBoxApi/getMainPage", value);
    }

    @Override
    public String getSideBar(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getSideBar", value);
    }

    @Override
    public String getColumns(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getColumns", value);
    }

    @Override
    public String getTopicDetail(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getTopicDetail", value);
    }

    @Override
    public String getItemDetail(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getItemDetail", value);
    }

    @Override
    public String getlauncherWord(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getlauncherWord", value);
    }

    @Override
    public String getItemLayoutDetail(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getItemLayoutDetail", value);
    }

    @Override
    public String concatUrl(String cmd, boolean isTest, HashMap<String, String> value) {
        // concatUrl and getConcatUrl below are separate paths; both go through the same signing
        // and GET.
        return sendRequest(cmd, isTest, "voiceBoxApi/concatUrl", value);
    }

    @Override
    public String getAbilityList(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getAbilityList", value);
    }

    @Override
    public String gethotword(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/gethotword", value);
    }

    @Override
    public String activityResources(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/activityResources", value);
    }

    @Override
    public String specInfo(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/specInfo", value);
    }

    @Override
    public String secondParams(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/secondParams", value);
    }

    @Override
    public String getTabResult(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getTabResult", value);
    }

    @Override
    public String getFirstResult(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getFirstResult", value);
    }

    @Override
    public String getConcatUrl(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getConcatUrl", value);
    }

    @Override
    public String fileRequrl(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/fileRequrl", value);
    }

    @Override
    public String getFavoriteContent(String cmd, boolean isTest, HashMap<String, String> value) {
        return sendRequest(cmd, isTest, "voiceBoxApi/getFavoriteContent", value);
    }

    @Override
    public String conductPlayUrl(String cmd, boolean isTest, HashMap<String, String> value) {
        // Like every method here, this returns null when cmd is empty and otherwise whatever the
        // GET helper returns.
        return sendRequest(cmd, isTest, "voiceBoxApi/conductPlayUrl", value);
    }

    /**
     * GET with the params and the system params as query, their MD5 sign in X-Sign-For.
     */
    private String sendRequest(String domain, boolean isHttp, String urlStr, HashMap<String, String> params) {
        // Checked first, so no parameters are built or signed for a request that has no domain; an
        // empty or null domain logs and gives null.
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("VoiceBoxApiService", "domainName is null");
            return null;
        }
        // A new map, so the caller's HashMap is not read after this copy and is never modified by
        // applySystemParams.
        HashMap<String, String> allParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            allParams.putAll(params);
        }
        // Added after the caller's entries and before signing, so the MD5 covers the system
        // parameters too.
        applySystemParams(allParams);
        Map<String, String> headers = new HashMap<>();
        // The header sign is computed from allParams, the same map sent as the query; any key
        // added after this would not be covered.
        headers.put("X-Sign-For", HiCloudKey.encyptMapMD5(allParams));
        // isHttp goes straight to buildUrl together with the domain and path.
        return getWithQueryHeaders(httpApi, buildUrl(domain, urlStr, isHttp), allParams,
                JsonSignature.createJsonSignature(), failureData, failureMessage, headers);
    }
}
