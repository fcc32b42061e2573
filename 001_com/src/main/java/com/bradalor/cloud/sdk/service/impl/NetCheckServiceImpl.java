/*
 * Requests network-check data info and an app clean strategy from a remote server through one
 * shared instance built from the first IHttpApi given. Both public methods differ only in path and
 * funnel into sendRequest. It merges the caller's parameters with fixed values, the locale
 * language, a fresh random string and system parameters, then posts the map returned by
 * HiCloudKey.encyptMapRSA. Failures use a JSON error body with resultCode 1.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.NetCheckService;
import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.UUID;

public class NetCheckServiceImpl extends NetCheckService
{
    private static volatile NetCheckService instance = null;
    private static String failureMessage = "networkError";
    /**
     * Built once at class load from failureMessage, so assigning failureMessage later would not
     * change this text.
     */
    private static String failureData =
            "{\"resultCode\":1,"
                    + "\"errorCode\":\"000000\","
                    + "\"errorDesc\":\"" + failureMessage + "\"}";

    private NetCheckServiceImpl(IHttpApi httpApi)
    {
        super(httpApi);
    }

    public static NetCheckService getInstance(IHttpApi httpApi)
    {
        if (null == instance)
        {
            synchronized (NetCheckServiceImpl.class)
            {
                if (null == instance)
                {
                    instance = new NetCheckServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String getDataInfo(String domain, boolean isHttp, HashMap<String, String> params)
    {
        return sendRequest(domain,isHttp,"netcheck/datainfo",params);
    }

    @Override
    public String getAPPCleanStrategy(String domain, boolean isHttp,HashMap<String, String> params)
    {
        return sendRequest(domain,isHttp,"netcheck/whitelist",params);
    }

    private String sendRequest(String domain, boolean isHttp, String urlStr,HashMap<String, String> params){
        if (TextUtils.isEmpty(domain))
        {
            HttpLog.e("NetCheckService", "domainName is null");
            return null;
        }

        HashMap<String, String> allParams = new HashMap<>();
        if (params != null)
        {
            if (!params.isEmpty())
            {
                allParams.putAll(params);
            }
        }
        // Written after the caller's entries, so these fixed keys override any caller values with
        // the same name.
        allParams.put("version", "7.4");
        // Whole seconds: 12345678 ms gives "12345".
        allParams.put("timeStamp", (System.currentTimeMillis() / 1000L) + "");
        allParams.put("format", "1");
        allParams.put("deviceType", "1");
        allParams.put("languageId", SDKUtil.getLocaleLanguage());
        allParams.put("sourceType", "1");
        // A new random UUID on each call makes every request's parameter set differ, even for
        // identical inputs.
        allParams.put("randStr", UUID.randomUUID().toString());

        applySystemParams(allParams);
        String url = buildUrl(domain, urlStr, isHttp);
        // Must follow applySystemParams; the posted body is this returned map, built from
        // allParams as it stands now.
        HashMap<String, String> encaption = HiCloudKey.encyptMapRSA(allParams, HiCloudKey.getPublicKey(), "sign");
        return postString(httpApi, url, encaption, JsonSignature.createJsonSignature(), failureData, failureMessage);
    }
}
