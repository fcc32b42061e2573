/*
 * getSystemConfig merges the caller's headers into a new map, adds the sign and builds the URL on
 * the default domain. It then hands the body to the POST helper or the GET-with-JSON-query helper,
 * passing both the same fixed failure data and message.
 */
package com.bradalor.cloud.sdk.service.impl;

import com.bradalor.cloud.sdk.service.LauncherService;
import com.bradalor.cloud.sdk.utils.Constants;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;

import java.util.HashMap;

/**
 * Singleton client for the launcher's system configuration on the default domain. The given sign
 * travels in X-Sign-For with the caller's headers; the body is posted as JSON, or sent as query
 * parameters when isJson is false.
 */
public class LauncherServiceImpl extends LauncherService {
    private static volatile LauncherService instance = null;
    private static String failureMessage = "networkError";
    /**
     * JSON text with resultCode 1 that is handed to each request helper along with failureMessage;
     * it is built once, when the class loads.
     */
    private static String failureData = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"" + failureMessage + "\"}";

    private LauncherServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    /**
     * Only the first call's httpApi is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static LauncherService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (LauncherServiceImpl.class) {
                if (null == instance) {
                    instance = new LauncherServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String getSystemConfig(String jsonBody, boolean isJson, String signature, HashMap<String, String> sysHead) {
        // A fresh map, so the caller's sysHead is never modified; a null sysHead simply adds no
        // headers.
        HashMap<String, String> headers = new HashMap<>();
        if (sysHead != null) {
            headers.putAll(sysHead);
        }
        // Put after putAll, so this signature replaces any X-Sign-For already in sysHead.
        headers.put("X-Sign-For", signature);
        String url = buildUrl(Constants.DEFAULT_DOMAINNAME, "launcher/getSystemConfig", false);
        if (isJson) {
            return postString(httpApi, url, jsonBody, JsonSignature.createJsonSignature(), failureData, failureMessage,
                    headers, Constants.CONTENTTYPE_JSON);
        }
        return getWithJsonQuery(httpApi, url, jsonBody, JsonSignature.createJsonSignature(), failureData, failureMessage,
                headers);
    }
}
