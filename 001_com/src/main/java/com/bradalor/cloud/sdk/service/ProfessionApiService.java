/*
 * Abstract client for three calls (bind info, config URL, device info) that share one signature: a
 * command, a test flag and a parameter map in, a String reply out. getService obtains the
 * implementation from ProfessionApiServiceImpl.getInstance using the caller's IHttpApi.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.ProfessionApiServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class ProfessionApiService extends HiCloudService {
    protected IHttpApi httpApi;

    protected ProfessionApiService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static ProfessionApiService getService(IHttpApi httpApi) {
        return ProfessionApiServiceImpl.getInstance(httpApi);
    }

    public abstract String bindInfo(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String configUrl(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String deviceInfo(String cmd, boolean isTest, HashMap<String, String> value);

}
