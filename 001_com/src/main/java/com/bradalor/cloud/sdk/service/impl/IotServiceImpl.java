/*
 * Sends cloud IoT device, room and partner requests whose body is a JSON string the caller builds,
 * passed through unchanged. Each call checks the domain, hashes the JSON with
 * HiCloudKey.encyptStringMD5 into an X-Sign-For header, and builds the URL from the domain and a
 * fixed path. It then sends with a JSON signature and errorJson. All calls but devicesQuery POST
 * through sendJsonRequest as application/json, while devicesQuery sends the JSON through
 * getWithJsonQuery. One instance is shared through getInstance.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.IotService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;

public class IotServiceImpl extends IotService {

    private static volatile IotService instance;

    /**
     * Fallback body in a payload and status shape, unlike the resultCode shape of the other
     * services: status ERROR with networkError, matching errorDesc.
     */
    private static String errorJson = "{\"payload\":{\"status\":\"ERROR\",\"errorCode\":\"000000\",\"errorDesc\":\"networkError\"}}";
    private static String errorDesc = "networkError";

    private IotServiceImpl(IHttpApi httpApiProxy) {
        super(httpApiProxy);
    }

    /**
     * Double-checked locking over the volatile field; only the first call's proxy is used, and
     * later arguments are ignored.
     */
    public static IotService getInstance(IHttpApi httpApiProxy) {
        if (instance == null) {
            synchronized (IotServiceImpl.class) {
                if (instance == null) {
                    instance = new IotServiceImpl(httpApiProxy);
                }
            }
        }
        return instance;
    }

    /**
     * The endpoint methods down to partnersDetail differ only in their path; the JSON string is
     * not parsed or altered here.
     */
    @Override
    public String devicesDiscovery(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/devices/discovery";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String devicesUnlink(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/devices/unlink";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String devicesDelete(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/devices/delete";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String devicesExecute(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/devices/execute";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String devicesList(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/devices/list";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String devicesDetail(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/devices/detail";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String devicesUpdateName(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/devices/update/name";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String roomsList(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/rooms/list";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String partnersList(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/partners/list";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    @Override
    public String partnersDetail(String domainName, boolean useHttps, String params) {
        String apiPath = "1.0/iot/partners/detail";
        return sendJsonRequest(domainName, useHttps, apiPath, params);
    }

    /**
     * Same domain check and header as sendJsonRequest, but the JSON goes through getWithJsonQuery
     * instead of a POST body, so changes to that helper do not reach this call.
     */
    @Override
    public String devicesQuery(String domainName, boolean useHttps, String params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("IotService", "domainName is null");
            return null;
        }
        String signature = HiCloudKey.encyptStringMD5(params);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Sign-For", signature);

        String url = buildUrl(domainName, "1.0/iot/devices/query", useHttps);
        return getWithJsonQuery(httpApi, url, params, JsonSignature.createJsonSignature(), errorJson, errorDesc, headers);
    }

    /**
     * private method,do request
     * @param apiPath "1.0/iot/devices/discovery"
     * @param params request params in json.
     * @return result in json.
     */
    private String sendJsonRequest(String domainName, boolean useHttps, String apiPath, String params) {
        // Returns null on an empty domain before signing. The header signature is computed over
        // exactly the string that is posted, so params must not change between hashing and
        // sending.
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("IotService", "domainName is null");
            return null;
        }
        String signature = HiCloudKey.encyptStringMD5(params);
        Map<String,String> headers = new HashMap<>();
        headers.put("X-Sign-For", signature);

        String url = buildUrl(domainName, apiPath, useHttps);
        // The content type is given explicitly as application/json because the body is a raw
        // string, not a form.
        return postString(httpApi, url, params, JsonSignature.createJsonSignature(), errorJson, errorDesc, headers, "application/json");
    }
}
