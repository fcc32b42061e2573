/*
 * Declares the account and sign-in calls: customer info, third-party binding lookup and removal,
 * sign flags, sign info by code, device serial, third-party token login, sign-in and token
 * refresh. Calls with a defined reply shape return typed beans, and the rest return the raw reply
 * string. getService returns AccountServiceImpl's instance for the supplied HTTP client.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.account.CustomerInfo;
import com.bradalor.cloud.sdk.bean.account.DevSerialReply;
import com.bradalor.cloud.sdk.bean.account.SignonReplyInfo;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.service.impl.AccountServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

/**
 * HiCloud Account (Auth) interface
 */
public abstract class HiCloudAccountService extends HiCloudService {
    
    /**
     * Client handed in at construction and used by the implementation for every account request.
     */
    protected IHttpApi httpApi;
    
    protected HiCloudAccountService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static HiCloudAccountService getService(IHttpApi httpApi) {
        return AccountServiceImpl.getInstance(httpApi);
    }

    public abstract CustomerInfo getCustomerInfo(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract String delThirdBindInfo(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    /**
     * Returns only the generic ReplyInfo status bean.
     */
    public abstract ReplyInfo createSignflagByToken(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract String getSignInfoByCode(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract DevSerialReply getDevSerial(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract String thirdTokenLoginV2(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract String getThirdBindInfo(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    /**
     * signIn and refreshToken2 share the SignonReplyInfo reply type, so a caller can handle both
     * results the same way.
     */
    public abstract SignonReplyInfo signIn(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract SignonReplyInfo refreshToken2(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

}
