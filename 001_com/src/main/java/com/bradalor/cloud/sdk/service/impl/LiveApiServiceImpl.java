/*
 * Queries live-TV listings, such as categories, channels, programmes and current play, with signed
 * GET requests. Every public method funnels into sendRequest, which copies the caller's map, adds
 * system fields and RSA-encodes the map under sign. It then sends the result as a query with a
 * JSON signature and errorJson, returning the raw reply. The two _LIVETV methods first write
 * request defaults into the caller's own map, so the caller sees those changes; the other methods
 * send the map as given. One instance is shared through getInstance.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.LiveApiService;
import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LiveApiServiceImpl extends LiveApiService {
    private static volatile LiveApiService instance;

    /**
     * Fallback JSON with resultCode 1 and networkError, paired with errorDesc in every call.
     */
    private static String errorJson = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"networkError\"}";
    private static String errorDesc = "networkError";

    private LiveApiServiceImpl(IHttpApi httpApiProxy) {
        super(httpApiProxy);
    }

    /**
     * Double-checked locking over the volatile field; only the first call's proxy is used, and
     * later arguments are ignored.
     */
    public static LiveApiService getInstance(IHttpApi httpApiProxy) {
        if (instance == null) {
            synchronized (LiveApiServiceImpl.class) {
                if (instance == null) {
                    instance = new LiveApiServiceImpl(httpApiProxy);
                }
            }
        }
        return instance;
    }

    /**
     * getCategoryList through getCurrentPlay add no defaults; only the caller's fields and the
     * system fields are sent.
     */
    @Override
    public String getCategoryList(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "liveapi/wechat/categorylist";
        return sendRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String getChannelList(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "liveapi/wechat/channellist";
        return sendRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String getProgramList(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "liveapi/wechat/programlist";
        return sendRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String getCurrentPlay(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "liveapi/wechat/currentplay";
        return sendRequest(domainName, useHttps, apiPath, params);
    }

    /**
     * Fills defaults into the caller's map in place before sending. version is set only if missing
     * or empty, and every other default is always overwritten: a caller version of 7.1 survives,
     * but a caller timeStamp is replaced. With a null map no defaults are added and only the
     * system fields go out.
     */
    @Override
    public String getAllchannels_LIVETV(String domainName, boolean useHttps, HashMap<String, String> params, String appVersion) {
        String apiPath = "liveapi/allchannels";

        if(null != params) {
            // 填默认值
            if (TextUtils.isEmpty(params.get("version"))) {
                params.put("version", "7.5");
            }
            params.put("timeStamp", "" + System.currentTimeMillis() / 1000);
            params.put("deviceType", "1");
            params.put("format", "1");
            // languageId follows the device locale through SDKUtil, unlike the fixed 0 used by the
            // account service.
            params.put("languageId", SDKUtil.getLocaleLanguage());
            params.put("sourceType", "1");
            params.put("randStr", UUID.randomUUID().toString());
            params.put("appVersion", appVersion);
        }

        return sendRequest(domainName, useHttps, apiPath, params);
    }

    /**
     * Same in-place defaulting of the caller's map as getAllchannels_LIVETV, sent to the
     * liveapi/currentplay path.
     */
    @Override
    public String getCurrentPlay_LIVETV(String domainName, boolean useHttps, HashMap<String, String> params, String appVersion) {
        String apiPath = "liveapi/currentplay";

        if(null != params) {
            // 填默认值
            if (TextUtils.isEmpty(params.get("version"))) {
                params.put("version", "7.5");
            }
            params.put("timeStamp", "" + System.currentTimeMillis() / 1000);
            params.put("deviceType", "1");
            params.put("format", "1");
            params.put("languageId", SDKUtil.getLocaleLanguage());
            params.put("sourceType", "1");
            params.put("randStr", UUID.randomUUID().toString());
            params.put("appVersion", appVersion);
        }

        return sendRequest(domainName, useHttps, apiPath, params);
    }

    /**
     * private method,do request
     * @param apiPath "liveapi/wechat/categorylist"
     * @param params request params in map.
     * @return result in json.
     */
    private String sendRequest(String domainName, boolean useHttps, String apiPath, HashMap<String, String> params) {
        // Returns null on an empty domain. The copy keeps applySystemParams from writing into the
        // caller's map, and RSA encoding runs after it so the system fields are inside the signed
        // query.
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("LiveApiService", "domainName is null");
            return null;
        }
        HashMap<String,String> newParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }
        applySystemParams(newParams);

        String url = buildUrl(domainName, apiPath, useHttps);

        Map<String, String> formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");
        String jsonInfo = getWithQuery(httpApi, url, formParams, JsonSignature.createJsonSignature(), errorJson, errorDesc);
        return jsonInfo;
    }
}
