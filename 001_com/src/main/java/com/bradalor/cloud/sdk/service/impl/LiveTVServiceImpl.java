/*
 * Fetches the live-TV system configuration with one signed GET. The caller's map is copied, and
 * request defaults and system fields are added to the copy. The copy is then RSA-encoded under
 * sign, and the raw JSON reply is returned.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.LiveTVService;
import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LiveTVServiceImpl extends LiveTVService {

    private static volatile LiveTVService instance;

    private static String errorJson = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"networkError\"}";
    private static String errorDesc = "networkError";

    private LiveTVServiceImpl(IHttpApi httpApiProxy) {
        super(httpApiProxy);
    }

    public static LiveTVService getInstance(IHttpApi httpApiProxy) {
        if (instance == null) {
            synchronized (LiveTVServiceImpl.class) {
                if (instance == null) {
                    instance = new LiveTVServiceImpl(httpApiProxy);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null on an empty domain. Defaults go into the copy, so the caller's map is
     * untouched. version is kept if the caller set one, while timeStamp, format 0, the locale
     * languageId, sourceType 1 and a fresh randStr always replace caller values. applySystemParams
     * runs last before encoding.
     */
    @Override
    public String getSystemConfig(String domainName, boolean useHttps, HashMap<String, String> params) {

        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("LiveTVService", "domainName is null");
            return null;
        }
        HashMap<String,String> newParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }

        // 填默认值
        if (TextUtils.isEmpty(newParams.get("version"))) {
            newParams.put("version", "7.5");
        }
        newParams.put("timeStamp", "" + System.currentTimeMillis() / 1000);
        newParams.put("format", "0");
        newParams.put("languageId", SDKUtil.getLocaleLanguage());
        newParams.put("sourceType", "1");
        newParams.put("randStr", UUID.randomUUID().toString());

        applySystemParams(newParams);

        Map<String, String> formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");

        String url = buildUrl(domainName, "livetv/event/getSystemConfig", useHttps);
        String jsonInfo = getWithQuery(httpApi, url, formParams, JsonSignature.createJsonSignature(), errorJson, errorDesc);

        return jsonInfo;
    }
}
