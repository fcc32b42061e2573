/*
 * Queries one CGI endpoint, chcaportal_index.fcgi; the public methods differ only in the action
 * name and parameters the caller supplies. Each goes through postRequest, which copies the
 * parameters and adds the base class's system parameters. The private buildUrl then writes them
 * all into the query string, and getWithQuery is called with no separate parameter map, an
 * XmlSignature and an XML failure body. Nothing is signed with a key and no version or timestamp
 * fields are added. Replies come back as raw strings from one lazily created, shared instance.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.ChcaService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.XmlSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ChcaServiceImpl extends ChcaService {
    /**
     * volatile lets the double-checked locking in getInstance publish the instance to other
     * threads; the IHttpApi from the first call stays in use for all later calls.
     */
    private static volatile ChcaService instance = null;
    private static String networkErrorName = "networkError";

    private ChcaServiceImpl(IHttpApi http){
        super(http);
    }

    public static ChcaService getInstance(IHttpApi http){
        if (instance == null) {
            synchronized (ChcaServiceImpl.class) {
                if (instance == null) {
                    instance = new ChcaServiceImpl(http);
                }
            }
        }
        return instance;
    }

    @Override
    public String getServiceList(String domain, boolean isHttps, String action, HashMap<String, String> parameters) {
        // All seven public methods share this body; they differ only in the action string the
        // caller passes through.
        String api = "cgi-bin/chcaportal_index.fcgi";
        return postRequest(domain,isHttps,api,action,parameters);
    }

    @Override
    public String getCategoryList(String domain, boolean isHttps, String action, HashMap<String, String> parameters) {
        String api = "cgi-bin/chcaportal_index.fcgi";
        return postRequest(domain,isHttps,api,action,parameters);
    }

    @Override
    public String getSearchList(String domain, boolean isHttps, String action, HashMap<String, String> parameters) {
        String api = "cgi-bin/chcaportal_index.fcgi";
        return postRequest(domain,isHttps,api,action,parameters);
    }

    @Override
    public String getHotWordList(String domain, boolean isHttps, String action, HashMap<String, String> parameters) {
        String api = "cgi-bin/chcaportal_index.fcgi";
        return postRequest(domain,isHttps,api,action,parameters);
    }

    @Override
    public String getMatchedChannels(String domain, boolean isHttps, String action, HashMap<String, String> parameters) {
        String api = "cgi-bin/chcaportal_index.fcgi";
        return postRequest(domain,isHttps,api,action,parameters);
    }

    @Override
    public String getStaticProgList(String domain, boolean isHttps, String action, HashMap<String, String> parameters) {
        String api = "cgi-bin/chcaportal_index.fcgi";
        return postRequest(domain,isHttps,api,action,parameters);
    }

    @Override
    public String getSpecifiedProgList(String domain, boolean isHttps, String action, HashMap<String, String> parameters){
        String api = "cgi-bin/chcaportal_index.fcgi";
        return postRequest(domain,isHttps,api,action,parameters);
    }

    private String postRequest(String domain, boolean isHttps,String api, String action, HashMap<String, String> parameters) {

        // An empty or null domain logs an error and returns null before any map is built or
        // request sent.
        if (TextUtils.isEmpty(domain)){
            HttpLog.e("LiveApiService", "domainName is null");
            return null;
        }
        HashMap<String, String> postparams = new HashMap<String, String>();
        if(parameters != null && !parameters.isEmpty()) {
            postparams.putAll(parameters);
        }
        // System parameters are added here because the whole map becomes query text in buildUrl;
        // getWithQuery then receives null instead of a map.
        applySystemParams(postparams);

        String url_pre = buildUrl(domain,  action,isHttps, postparams);
        XmlSignature signer = new XmlSignature(); //为了将对象转换成xml
        StringBuilder sb = new StringBuilder();
        // XML failure body with resultCode 1, errorCode 000000 and errorDesc networkError,
        // repeated as error_code and error_name.
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>")
                .append("000000").append("</errorCode><errorDesc>").append(networkErrorName).append("</errorDesc>")
                .append("<error_code>").append("000000").append("</error_code><error_name>").append(networkErrorName).append("</error_name></response>");
        String response =  getWithQuery(httpApi, url_pre, null, signer,sb.toString(),networkErrorName);
        return response;
    }

    // Builds the query URL; non-empty parameter values are URL-encoded as UTF-8
    private static String buildUrl(String domain, String action, boolean secure, Map<String, String> params) {
        StringBuilder url = new StringBuilder();
        if(secure) {
            url.append("https://");
        } else {
            url.append("http://");
        }

        url.append(domain);
        url.append("/");
        url.append("cgi-bin/chcaportal_index.fcgi?");
        url.append("action=");
        url.append(action);
        url.append("&");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Null values are sent as empty ones, and empty values skip encoding.
            if (value == null)
                value = "";
            if(!value.equals("")){
                try {
                    value = URLEncoder.encode(params.get(key),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If UTF-8 encoding were unsupported, the value would be appended unencoded.
                    e.printStackTrace();
                }
            }
            url.append(key).append("=").append(value).append("&");
        }
        return url.toString();
    }
}
