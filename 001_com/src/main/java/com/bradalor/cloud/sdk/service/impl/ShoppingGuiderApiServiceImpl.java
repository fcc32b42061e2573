/*
 * Talks to a shopping-guide server through one shared instance created from the first IHttpApi
 * supplied. Most public methods only pick a path and call sendRequest. It copies the caller's
 * parameters, adds system parameters and posts the map returned by HiCloudKey.encyptMapRSA through
 * postString. postBrowserHistory runs the same steps itself but sends through requestString
 * instead. initBasicConfig and initbasicconfig use the same path and behave identically. All
 * requests share one JSON fallback whose error fields sit inside a "response" object.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.ShoppingGuiderApiService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;

public class ShoppingGuiderApiServiceImpl extends ShoppingGuiderApiService
{
    /**
     * Volatile so the double-checked locking in getInstance publishes a complete object; the
     * httpApi from the first call is kept for good.
     */
    private static volatile ShoppingGuiderApiService instance = null;
    private static String failureMessage = "networkError";
    /**
     * Fallback text handed to both request helpers, with its fields nested under "response".
     */
    private static String failureData =
            "{\"response\": {\"resultCode\":1,"
                    + "\"errorCode\": \"000000\","
                    + "\"errorDesc\": \"" + failureMessage + "\"}}";

    private ShoppingGuiderApiServiceImpl(IHttpApi httpApi)
    {
        super(httpApi);
    }

    public static ShoppingGuiderApiService getInstance(IHttpApi httpApi)
    {
        if (null == instance)
        {
            synchronized (ShoppingGuiderApiServiceImpl.class)
            {
                if (null == instance)
                {
                    instance = new ShoppingGuiderApiServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }
    @Override
    public String postBrowserHistory(String domain, boolean isHttp, HashMap<String, String> params)
    {
        // Both null and "" count as empty here and return null with no request sent.
        if (TextUtils.isEmpty(domain))
        {
            HttpLog.e("UpgradeService", "domainName is null");
            return null;
        }
        // The copy keeps the caller's map unchanged; null or empty params leave only what
        // applySystemParams adds.
        HashMap<String, String> allParams = new HashMap<>();
        if (params != null)
        {
            if (!params.isEmpty())
            {
                allParams.putAll(params);
            }
        }
        applySystemParams(allParams);
        String url = buildUrl(domain, "ShoppingGuiderSystemOnlineApi/postbrowserhistory", isHttp);
        // The returned map, not allParams, is what requestString sends, so parameters added after
        // this line would be left out.
        HashMap<String, String> encaption = HiCloudKey.encyptMapRSA(allParams, HiCloudKey.getPublicKey(), "sign");
        // Only this method uses requestString; every sendRequest caller goes through postString.
        return requestString(httpApi,url,encaption, JsonSignature.createJsonSignature(),failureData, failureMessage);
    }

    @Override
    public String initBasicConfig(String domain, boolean isHttp, HashMap<String, String> params)
    {
        // Same path as initbasicconfig below, so the two methods send identical requests for
        // identical input.
        return sendRequest(domain,  isHttp, "ShoppingGuiderSystemOnlineApi/initbasicconfig",  params);
    }
    @Override
    public String getModuleInfos(String domain, boolean isHttp, HashMap<String, String> params){
        return sendRequest(domain,  isHttp, "ShoppingGuiderSystemOnlineApi/getmoduleinfos",  params);
    }
    @Override
    public String getLayoutGoodsList(String domain, boolean isHttp, HashMap<String, String> params){
        return sendRequest(domain,  isHttp, "ShoppingGuiderSystemOnlineApi/getlayoutgoodslist",  params);

    }
    @Override
    public String getGoodsDetail(String domain, boolean isHttp, HashMap<String, String> params){
        return sendRequest(domain,  isHttp, "ShoppingGuiderSystemOnlineApi/getgoodsdetail",  params);
    }
    @Override
    public String getGuideGoodsList(String domain, boolean isHttp, HashMap<String, String> params){
        return sendRequest(domain,  isHttp, "ShoppingGuiderSystemOnlineApi/getguidegoodslist",  params);
    }
    @Override
    public String getAllGoodsList(String domain, boolean isHttp, HashMap<String, String> params){
        return sendRequest(domain,  isHttp, "ShoppingGuiderSystemOnlineApi/getallgoodslist",  params);
    }
    @Override
    public String getbrowserhistory(String domain, boolean isHttp, HashMap<String, String> params){
        return sendRequest(domain,  isHttp, "ShoppingGuiderSystemOnlineApi/getbrowserhistory",  params);
    }
    @Override
    public String checkstatus(String domain, boolean isHttp, HashMap<String, String> params){
        return sendRequest(domain,  isHttp, "ShoppingGuiderSystemOnlineApi/checkstatus",  params);
    }
    @Override
    public String testTest(String domain, boolean isHttp, HashMap<String, String> params){
        return sendRequest(domain,  isHttp, "ShoppingGuiderSystemOnlineApi/test/test",  params);
    }

    @Override
    public String initbasicconfig(String domain, boolean isHttp,HashMap<String, String> params){
        return sendRequest(domain,isHttp,"ShoppingGuiderSystemOnlineApi/initbasicconfig",params);
    }
    @Override
    public String getlabletemplatelist(String domain, boolean isHttp,HashMap<String, String> params){
        return sendRequest(domain,isHttp,"ShoppingGuiderSystemOnlineApi/getlabletemplatelist",params);
    }

    /**
     * Shared by every public method except postBrowserHistory; returns null for an empty domain,
     * otherwise whatever postString returns.
     */
    private String sendRequest(String domain, boolean isHttp, String urlStr, HashMap<String, String> params)
    {
        if (TextUtils.isEmpty(domain))
        {
            HttpLog.e("UpgradeService", "domainName is null");
            return null;
        }
        HashMap<String, String> allParams = new HashMap<>();
        if (params != null)
        {
            if (!params.isEmpty())
            {
                allParams.putAll(params);
            }
        }
        // Runs before encyptMapRSA, so the system entries are part of the map the RSA call works
        // on.
        applySystemParams(allParams);
        String url = buildUrl(domain, urlStr, isHttp);
        HashMap<String, String> encaption = HiCloudKey.encyptMapRSA(allParams, HiCloudKey.getPublicKey(), "sign");
        // failureData and failureMessage are the same static values that postBrowserHistory
        // passes.
        return postString(httpApi, url, encaption , JsonSignature.createJsonSignature(), failureData, failureMessage);
    }
}
