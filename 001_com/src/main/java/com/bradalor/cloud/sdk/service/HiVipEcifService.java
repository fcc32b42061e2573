/*
 * Declares the VIP ECIF device and relation calls: save, update and list for both, plus delete for
 * relations. Each call is addressed only by a domain, an https flag and a header map, with no
 * request body parameter, and returns the raw reply string. getService returns
 * VipEcifServiceImpl's instance for the supplied HTTP client, which is kept in httpApi for
 * subclasses.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.VipEcifServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class HiVipEcifService extends HiCloudService {

    protected IHttpApi httpApi;

    protected HiVipEcifService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static HiVipEcifService getService(IHttpApi httpApi) {
        return VipEcifServiceImpl.getInstance(httpApi);
    }

    /**
     * Any request data has to come through sysHead or the implementation, since there is no body
     * argument.
     */
    public abstract String devSave(String domain, boolean https, HashMap<String, String> sysHead);

    public abstract String devUpdate(String domain, boolean https, HashMap<String, String> sysHead);

    public abstract String devList(String domain, boolean https, HashMap<String, String> sysHead);

    public abstract String relationSave(String domain, boolean https, HashMap<String, String> sysHead);

    public abstract String relationUpdate(String domain, boolean https, HashMap<String, String> sysHead);

    public abstract String relationList(String domain, boolean https, HashMap<String, String> sysHead);

    /**
     * Delete exists only for relations, not for devices.
     */
    public abstract String relationDelete(String domain, boolean https, HashMap<String, String> sysHead);

}
