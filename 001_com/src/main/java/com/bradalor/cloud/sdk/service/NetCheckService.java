/*
 * Abstract client for an app-clean strategy call and a data-info call; getService forwards the
 * caller's IHttpApi to MessageServiceImpl's sibling NetCheckServiceImpl.getInstance, and the
 * returned object answers both calls with String replies.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.NetCheckServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class NetCheckService extends HiCloudService {
    protected IHttpApi httpApi;

    protected NetCheckService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static NetCheckService getService(IHttpApi httpApi) {
        return NetCheckServiceImpl.getInstance(httpApi);
    }

    public abstract String getAPPCleanStrategy(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract String getDataInfo(String cmd, boolean isTest, HashMap<String, String> value);

}
