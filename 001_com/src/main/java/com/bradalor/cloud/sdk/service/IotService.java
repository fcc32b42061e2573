/*
 * Declares the IoT calls for partner lists and details, room lists, and device list, detail,
 * query, execute, discovery, delete, unlink and rename. Each takes a JSON body, a format flag and
 * a sysHead string, and returns the raw reply string. getService returns IotServiceImpl's instance
 * for the given HTTP client.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.IotServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

/**
 * HiCloud Iot interface
 */
public abstract class IotService extends HiCloudService {

    protected IHttpApi httpApi;

    protected IotService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static IotService getService(IHttpApi httpApi) {
        return IotServiceImpl.getInstance(httpApi);
    }

    /**
     * Here sysHead is a String, not a header map, so applySystemParams, which takes a HashMap,
     * cannot be applied to it directly.
     */
    public abstract String partnersList(String jsonBody, boolean isJson, String sysHead);

    public abstract String partnersDetail(String jsonBody, boolean isJson, String sysHead);

    public abstract String roomsList(String jsonBody, boolean isJson, String sysHead);

    public abstract String devicesList(String jsonBody, boolean isJson, String sysHead);

    public abstract String devicesDetail(String jsonBody, boolean isJson, String sysHead);

    public abstract String devicesQuery(String jsonBody, boolean isJson, String sysHead);

    /**
     * Execute takes the same three arguments as the read calls, so what the command does is
     * decided by the JSON body alone.
     */
    public abstract String devicesExecute(String jsonBody, boolean isJson, String sysHead);

    public abstract String devicesDiscovery(String jsonBody, boolean isJson, String sysHead);

    public abstract String devicesDelete(String jsonBody, boolean isJson, String sysHead);

    public abstract String devicesUnlink(String jsonBody, boolean isJson, String sysHead);

    public abstract String devicesUpdateName(String jsonBody, boolean isJson, String sysHead);

}
