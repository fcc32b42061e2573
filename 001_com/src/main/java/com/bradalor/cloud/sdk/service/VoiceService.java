/*
 * Abstract client for two voice-related URL calls (code auth URL and device portal URL);
 * getService passes the caller's IHttpApi to VoiceServiceImpl.getInstance, and both calls return
 * their reply as a String.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.VoiceServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class VoiceService extends HiCloudService {
    protected IHttpApi httpApi;

    protected VoiceService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static VoiceService getService(IHttpApi httpApi) {
        return VoiceServiceImpl.getInstance(httpApi);
    }

    public abstract String getCodeAuthUrl(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getDevicePortalUrl(String cmd, boolean isTest,
            HashMap<String, String> value);

}
