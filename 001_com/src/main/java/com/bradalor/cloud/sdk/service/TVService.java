/*
 * Abstract client for four TV calls (QR URL, shipment, static config, pixel ratio), each taking a
 * command, a test flag and a parameter map and returning a String. getService gets the
 * implementation from TvServiceImpl.getInstance with the caller's IHttpApi.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.TvServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class TVService extends HiCloudService {
    protected IHttpApi httpApi;

    protected TVService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static TVService getService(IHttpApi httpApi) {
        return TvServiceImpl.getInstance(httpApi);
    }

    public abstract String qrurl(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String shipment(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String staticConfig(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String pixelratio(String cmd, boolean isTest, HashMap<String, String> value);

}
