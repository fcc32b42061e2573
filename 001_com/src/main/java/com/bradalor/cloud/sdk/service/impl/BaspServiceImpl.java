/*
 * Sends requests to a set of pds endpoints and, for most of them, turns the reply text into a
 * typed result through ResponseParser. Every public method funnels into postRequest. That method
 * copies the caller's map and adds fixed version, timestamp, format and language fields plus the
 * base class's system parameters. It then signs the map with HiCloudKey.encyptMapRSA and hands it
 * to getWithQuery with an XmlSignature and a JSON failure body. The two area-list methods return
 * the raw reply string unparsed. One instance is created lazily, so the IHttpApi given on the
 * first getInstance call serves every later call.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.basp.AreaWeatherForecastInfoReply;
import com.bradalor.cloud.sdk.bean.basp.AreaWeatherInfoReplay;
import com.bradalor.cloud.sdk.bean.basp.CallCenterReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.DomainListReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.LocalAreaInfoReply;
import com.bradalor.cloud.sdk.parse.ResponseParser;
import com.bradalor.cloud.sdk.service.BaspService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.XmlSignature;

import java.io.IOException;
import java.security.PublicKey;
import java.util.HashMap;

/**
 * BaspService 实现类
 *
 */

public class BaspServiceImpl extends BaspService{

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile BaspService instance = null;

    /**
     * Reused both inside the failure body built in postRequest and as a separate argument to
     * getWithQuery.
     */
    private static String networkErrorName = "networkError";

    private BaspServiceImpl(IHttpApi api){
        super(api);
    }

    public static BaspService getInstance(IHttpApi api){
        // The outer check skips the lock once the instance exists. The inner check, taken under
        // the lock, stops two threads that both saw null from each building one. An api passed
        // after the first creation is ignored.
        if (instance == null) {
            synchronized (BaspServiceImpl.class) {
                if (instance == null) {
                    instance = new BaspServiceImpl(api);
                }
            }
        }
        return instance;
    }

    @Override
    public CallCenterReplyInfo getCallCenter(String domainName, boolean isHttps, HashMap<String, String> parameters) {
        String response =  null;
        // postRequest declares no checked exception, so the IOException caught here can only come
        // from the parser; it is printed and the method returns null rather than a parsed error.
        try {
            response = postRequest(domainName,isHttps,"pds/getCallCenter",parameters);
            return  ResponseParser.parseCallCenter( response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public DomainListReplyInfo getAppServiceDomainListWithoutToken(String domainName, boolean isHttps,
                                                                   HashMap<String, String> parameters) {
        try {
            return ResponseParser.parseDomainList(postRequest(domainName, isHttps, "pds/getAppServiceList", parameters));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getAreaListByLevel(String domainName, boolean isHttps, HashMap<String, String> parameters) {
        // No parsing here: the caller gets the raw string from getWithQuery.
        return postRequest(domainName, isHttps, "pds/getAreaListByLevel", parameters);
    }

    @Override
    public String getAreaListByParentId(String domainName, boolean isHttps, HashMap<String, String> parameters) {
        return postRequest(domainName, isHttps, "pds/getAreaListByParentId", parameters);
    }

    @Override
    public LocalAreaInfoReply getLocalAreaInfo(String domainName, boolean isHttps, HashMap<String, String> parameters) {
        try {
            return ResponseParser.parseLocalArea(postRequest(domainName, isHttps, "pds/getLocalAreaInfo", parameters));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AreaWeatherInfoReplay getAreaWeatherInfo(String domainName, String city,
                                                    String province, String districtCounty){
        // Builds its own map, sending districtCounty under the key areaId, and always requests
        // over plain HTTP (isHttps false), whatever the caller wants.
        HashMap<String, String> postparams = new HashMap<>();
        postparams.put("city",city);
        postparams.put("province",province);
        postparams.put("areaId",districtCounty);
        try {
            return  ResponseParser.parseAreaWeather(postRequest(domainName,false, "pds/getAreaWeatherInfo", postparams));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AreaWeatherForecastInfoReply  getAreaWeatherForecastInfo(String domainName, String city,
                                                                    String province, String districtCounty){
        HashMap<String, String> postparams = new HashMap<>();
        postparams.put("city",city);
        postparams.put("province",province);
        postparams.put("areaId",districtCounty);
        try {
            return  ResponseParser.parseAreaWeatherForecast(postRequest(domainName,false, "pds/getAreaWeatherForecastInfo", postparams));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String postRequest(String domainName, boolean isHttps, String relpath, HashMap<String, String> parameters) {
        // Unlike the other services in this package, an empty or null domain falls back to a fixed
        // host instead of returning null.
        if (TextUtils.isEmpty(domainName)){
            domainName = "api.cloud.example";
        }
        // A fresh map leaves the caller's map untouched. Because the fixed keys are put after
        // putAll, a caller value for version, timeStamp, format or languageId is overwritten.
        HashMap<String, String> postparams = new HashMap<String, String>();
        if(parameters != null && !parameters.isEmpty()) {
            postparams.putAll(parameters);
        }

        postparams.put("version", "7.4");
        // Seconds since the epoch, truncated: for example, 1700000000123 ms becomes "1700000000".
        postparams.put("timeStamp", "" + (System.currentTimeMillis() / 1000));
        postparams.put("format", "0");
        postparams.put("languageId", "0");

        applySystemParams(postparams);

        // encyptMapRSA returns a new map that replaces postparams. It must run after
        // applySystemParams so the system fields are in the map it receives.
        PublicKey key = HiCloudKey.getPublicKey();
        postparams = HiCloudKey.encyptMapRSA(postparams, key, "sign");
        StringBuilder sb = new StringBuilder();
        // The failure body carries resultCode 1, errorCode 000000 and errorDesc networkError
        // twice, once under camelCase keys and once under all-lowercase keys.
        sb.append("{\"response\":{\"resultCode\":")
                .append(1).append(",\"errorCode\":\"000000\",\"errorDesc\":\"").append(networkErrorName).append("\",")
                .append("\"resultcode\":").append(1).append(",\"errorcode\":\"000000\",\"errordesc\":\"").append(networkErrorName).append("\"}}");

        String failureJson = sb.toString();
        XmlSignature signer = new XmlSignature(); //为了将对象转换成xml
        String response = getWithQuery(httpApi, buildUrl(domainName, relpath, isHttps), postparams, signer, failureJson, networkErrorName);
        return response;
    }
}
