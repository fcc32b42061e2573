/*
 * Abstract client for two content lookups; getService passes the caller's IHttpApi to
 * MamServiceImpl.getInstance, and each lookup returns its reply as a String.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.MamServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class MamService extends HiCloudService {
    protected IHttpApi httpApi;

    protected MamService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static MamService getService(IHttpApi httpApi) {
        return MamServiceImpl.getInstance(httpApi);
    }

    public abstract String getContentDetailByFilterValue(String cmd, boolean isTest,
            HashMap<String, String> value);

    /**
     * Unlike the filter lookup above, the ids arrive as one String rather than as a key-value map.
     */
    public abstract String getContentListByIds(String cmd, boolean isTest, String value);
}
