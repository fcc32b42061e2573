/*
 * Declares the ESN calls that allocate a new MAC and report that allocation event, returning
 * AllocNewMacReply and ReplyInfo beans. getService obtains the implementation from EsnServiceImpl
 * for the supplied HTTP client, which is kept in httpApi.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.basp.AllocNewMacReply;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.service.impl.EsnServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

/**
 * Hi Cloud ESN interface
 */
public abstract class EsnService extends HiCloudService {

    protected IHttpApi httpApi;

    protected EsnService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static EsnService getService(IHttpApi httpApi) {
        return EsnServiceImpl.getInstance(httpApi);
    }

    public abstract ReplyInfo reportAllocNewMacEvent(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract AllocNewMacReply allocNewMac(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

}
