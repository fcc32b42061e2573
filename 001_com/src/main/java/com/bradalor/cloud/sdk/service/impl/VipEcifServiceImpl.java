/*
 * Calls the ecif device and user-relation endpoints, reading through sendSignedGet and writing
 * through sendSignedPost. Both helpers copy the caller's map, add system fields and put an MD5 of
 * the whole map in the X-Sign-For header. They send the map itself without RSA encoding, with a
 * JSON signature and errorJson, and return the raw reply. One instance is shared through
 * getInstance.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.HiVipEcifService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;

public class VipEcifServiceImpl extends HiVipEcifService {

    private static volatile HiVipEcifService instance;

    /**
     * Fallback JSON in this service's code and message shape: code 1 with networkError.
     */
    private static String errorJson = "{\"code\":1,\"message\":\"networkError\"}";
    private static String errorDesc = "networkError";

    private VipEcifServiceImpl(IHttpApi httpApiProxy) {
        super(httpApiProxy);
    }

    /**
     * Double-checked locking over the volatile field; only the first call's proxy is used, and
     * later arguments are ignored.
     */
    public static HiVipEcifService getInstance(IHttpApi httpApiProxy) {
        if (instance == null) {
            synchronized (VipEcifServiceImpl.class) {
                if (instance == null) {
                    instance = new VipEcifServiceImpl(httpApiProxy);
                }
            }
        }
        return instance;
    }

    /**
     * List calls use GET; save, update and delete use POST, with the same parameter handling and
     * signing.
     */
    @Override
    public String devList(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "ecif/dev/list";
        return sendSignedGet(domainName, useHttps, apiPath, params);
    }

    @Override
    public String devSave(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "ecif/dev/save";
        return sendSignedPost(domainName, useHttps, apiPath, params);
    }

    @Override
    public String devUpdate(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "ecif/dev/update";
        return sendSignedPost(domainName, useHttps, apiPath, params);
    }

    @Override
    public String relationList(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "ecif/user/relation/list";
        return sendSignedGet(domainName, useHttps, apiPath, params);
    }

    @Override
    public String relationSave(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "ecif/user/relation/save";
        return sendSignedPost(domainName, useHttps, apiPath, params);
    }

    @Override
    public String relationUpdate(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "ecif/user/relation/update";
        return sendSignedPost(domainName, useHttps, apiPath, params);
    }

    @Override
    public String relationDelete(String domainName, boolean useHttps, HashMap<String, String> params) {
        String apiPath = "ecif/user/relation/delete";
        return sendSignedPost(domainName, useHttps, apiPath, params);
    }

    /**
     * Returns null on an empty domain. The MD5 is taken after applySystemParams, so it covers the
     * same map that goes out as the query; adding a key after signing would make the header
     * disagree with the request. Unlike the RSA-based services, the parameters themselves are sent
     * unencoded.
     */
    private String sendSignedGet(String domainName, boolean useHttps, String apiPath, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiVipEcifService", "domainName is null");
            return null;
        }
        HashMap<String, String> newParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }
        applySystemParams(newParams);

        String signature = HiCloudKey.encyptMapMD5(newParams);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Sign-For", signature);
        String url = buildUrl(domainName, apiPath, useHttps);
        return getWithQueryHeaders(httpApi, url, newParams, JsonSignature.createJsonSignature(), errorJson, errorDesc, headers);
    }

    /**
     * Same steps as sendSignedGet, but the map is posted as a form, together with the header,
     * through postFormWithHeaders.
     */
    private String sendSignedPost(String domainName, boolean useHttps, String apiPath, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiVipEcifService", "domainName is null");
            return null;
        }
        HashMap<String, String> newParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }
        applySystemParams(newParams);

        String signature = HiCloudKey.encyptMapMD5(newParams);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Sign-For", signature);
        String url = buildUrl(domainName, apiPath, useHttps);
        return postFormWithHeaders(httpApi, url, newParams, JsonSignature.createJsonSignature(), errorJson, errorDesc, headers);
    }
}
