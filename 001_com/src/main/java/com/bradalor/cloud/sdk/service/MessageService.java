/*
 * Abstract client for three message calls (configs, channel, messages), each taking a command, a
 * test flag and a parameter map and returning a String; callers get an instance through
 * getService, which delegates to MessageServiceImpl.getInstance.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.MessageServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class MessageService extends HiCloudService {
    protected IHttpApi httpApi;

    protected MessageService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static MessageService getService(IHttpApi httpApi) {
        return MessageServiceImpl.getInstance(httpApi);
    }

    public abstract String getMsgConfigs(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getMsgChannel(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getMsg(String cmd, boolean isTest, HashMap<String, String> value);
}
