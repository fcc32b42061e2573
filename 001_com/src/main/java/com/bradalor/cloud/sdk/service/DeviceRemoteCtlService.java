/*
 * Declares the device remote-control calls for fetching the latest version information and
 * uploading a command result. Each takes a JSON body, a format flag and a header map and returns a
 * typed reply bean. getService returns DeviceRemoteCtlServiceImpl's instance for the given HTTP
 * client.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.remotectl.LatestVersionInfoRely;
import com.bradalor.cloud.sdk.service.impl.DeviceRemoteCtlServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

/**
 * HiCloud Device Remote Ctl interface
 */
public abstract class DeviceRemoteCtlService extends HiCloudService {

    protected IHttpApi httpApi;

    protected DeviceRemoteCtlService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static DeviceRemoteCtlService getService(IHttpApi httpApi) {
        return DeviceRemoteCtlServiceImpl.getInstance(httpApi);
    }

    public abstract LatestVersionInfoRely getLatestVersionInfo(String jsonBody, boolean isJson,
                                                               HashMap<String, String> sysHead);

    /**
     * Returns the generic ReplyInfo bean, since an upload needs no data beyond a status.
     */
    public abstract ReplyInfo uploadCmdResult(String jsonBody, boolean isJson,
                                              HashMap<String, String> sysHead);

}
