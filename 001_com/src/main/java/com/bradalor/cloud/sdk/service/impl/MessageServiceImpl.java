/*
 * Fetches message channels, message configs and messages from a remote server through one shared
 * instance created from the first IHttpApi passed in. Every request copies the caller's
 * parameters, overlays fixed protocol values and a timestamp, and lets applySystemParams add its
 * entries. It then posts the map that HiCloudKey.encyptMapRSA returns for the public key and the
 * "sign" argument. getMsgChannel and getMsgConfigs share sendRequest and postString, while getMsg
 * repeats the same steps but sends through requestString. The helpers receive an XML error
 * document, not JSON, as their failure data.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.MessageService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;

public class MessageServiceImpl extends MessageService {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object;
     * later httpApi arguments are ignored once this is set.
     */
    private static volatile MessageService instance = null;
    private static String failureMessage = "networkError";

    private MessageServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    public static MessageService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (MessageServiceImpl.class) {
                if (null == instance) {
                    instance = new MessageServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public String getMsgChannel(String domain, boolean isHttp, HashMap<String, String> params) {
        // This XML text is passed to the helper as its failure-data argument, alongside
        // failureMessage.
        String strFailureData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000"
                + "</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError"
                + "</error_name></response>";
        return sendRequest(domain, isHttp, "message/get_msg_channel", params, strFailureData);
    }

    @Override
    public String getMsgConfigs(String domain, boolean isHttp, HashMap<String, String> params) {
        String strFailureData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000"
                + "</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError"
                + "</error_name></response>";
        return sendRequest(domain, isHttp, "message/get_msg_configs", params, strFailureData);
    }

    private String sendRequest(String domain, boolean isHttp, String urlStr, HashMap<String, String> params, String strFailureData) {
        // TextUtils.isEmpty treats null and "" alike, so both return null without any network
        // call.
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("UpgradeService", "domainName is null");
            return null;
        }

        HashMap<String, String> allParams = new HashMap<>();
        if (params != null) {
            if (!params.isEmpty()) {
                allParams.putAll(params);
            }
        }
        // These puts come after putAll, so a caller entry with any of these keys is replaced by
        // the fixed value.
        allParams.put("version", "7.4");
        // Whole seconds, not milliseconds: integer division drops the remainder, e.g. 12345678 ms
        // becomes "12345".
        allParams.put("timeStamp", (System.currentTimeMillis() / 1000L) + "");
        allParams.put("format", "1");
        allParams.put("languageId", "0");
        allParams.put("sourceType", "1");

        applySystemParams(allParams);

        String url = buildUrl(domain, urlStr, isHttp);
        // The map returned here, not allParams, is the request body, so every parameter must be in
        // allParams before this call.
        HashMap<String, String> encaption = HiCloudKey.encyptMapRSA(allParams, HiCloudKey.getPublicKey(), "sign");
        return postString(httpApi, url, encaption, JsonSignature.createJsonSignature(), strFailureData, failureMessage);
    }

    @Override
    public String getMsg(String domain, boolean isHttp, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("UpgradeService", "domainName is null");
            return null;
        }

        HashMap<String, String> allParams = new HashMap<>();
        if (params != null) {
            if (!params.isEmpty()) {
                allParams.putAll(params);
            }
        }
        allParams.put("version", "7.4");
        allParams.put("timeStamp", (System.currentTimeMillis() / 1000L) + "");
        allParams.put("format", "1");
        allParams.put("languageId", "0");
        allParams.put("sourceType", "1");

        applySystemParams(allParams);
        String strFailureData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000"
                + "</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError"
                + "</error_name></response>";
        String url = buildUrl(domain, "message/get_msg", isHttp);
        HashMap<String, String> encaption = HiCloudKey.encyptMapRSA(allParams, HiCloudKey.getPublicKey(), "sign");
        // Same inputs as sendRequest, but this request goes out through requestString rather than
        // postString.
        return requestString(httpApi, url, encaption, JsonSignature.createJsonSignature(), strFailureData, failureMessage);
    }
}
