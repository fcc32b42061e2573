/*
 * Declares the BASP calls (domain list, local area, call center, area lists and weather) as
 * abstract methods over an HTTP client held by the base class. Callers get the concrete
 * implementation through getService, which passes the client to BaspServiceImpl.getInstance. Most
 * calls take a JSON body, a format flag and a header map; the two weather calls take plain string
 * fields instead.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.basp.AreaWeatherForecastInfoReply;
import com.bradalor.cloud.sdk.bean.basp.AreaWeatherInfoReplay;
import com.bradalor.cloud.sdk.bean.basp.CallCenterReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.DomainListReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.LocalAreaInfoReply;
import com.bradalor.cloud.sdk.service.impl.BaspServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

/**
 * HiCloud BASP interface
 */
public abstract class BaspService extends HiCloudService {

    /**
     * Client given at construction; subclasses use it to send their requests.
     */
    protected IHttpApi httpApi;

    protected BaspService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    /**
     * The instance is whatever BaspServiceImpl.getInstance returns for this client.
     */
    public static BaspService getService(IHttpApi httpApi) {
        return BaspServiceImpl.getInstance(httpApi);
    }

    public abstract DomainListReplyInfo getAppServiceDomainListWithoutToken(
            String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract LocalAreaInfoReply getLocalAreaInfo(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract CallCenterReplyInfo getCallCenter(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    /**
     * Both area-list calls return the raw reply string rather than a reply bean, so callers parse
     * it themselves.
     */
    public abstract String getAreaListByParentId(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    public abstract String getAreaListByLevel(String jsonBody, boolean isJson, HashMap<String, String> sysHead);

    /**
     * Takes area code, language, uid and day count as separate strings, with no header map, so it
     * is not shaped by the system parameters in the same way as the JSON-body calls.
     */
    public abstract AreaWeatherForecastInfoReply getAreaWeatherForecastInfo(String areaCode, String language,
            String uid, String neededDays);

    public abstract AreaWeatherInfoReplay getAreaWeatherInfo(String areaCode, String language, String uid,
            String infoNeeded);

}
