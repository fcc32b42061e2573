/*
 * Calls elec_info endpoints for download detail, query, delete, fuzzy search and upload, returning
 * the raw reply strings. The four non-upload calls share postRequest. It copies the parameters,
 * adds the base class's system parameters, signs the map with HiCloudKey.encyptMapRSA and sends it
 * through getWithQuery with a JsonSignature. elecInfoUpload repeats those steps but sends through
 * postForm. No version or timestamp fields are added. A lazily created singleton holds the
 * IHttpApi.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.ElecManualService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.security.PublicKey;
import java.util.HashMap;

public class ElecManualServiceImpl extends ElecManualService {
    private static volatile ElecManualService instance = null;
    /**
     * Shared failure body for every call: success false with error networkError, passed alongside
     * errorName.
     */
    private static String failureJson = "{\"success\":false,\"error\":\"networkError\"}";
    private static String errorName = "networkError";

    private ElecManualServiceImpl(IHttpApi api){
        super(api);
    }

    public static ElecManualService getInstance(IHttpApi api){
        if (instance == null) {
            synchronized (ElecManualServiceImpl.class) {
                if (instance == null) {
                    instance = new ElecManualServiceImpl(api);
                }
            }
        }
        return instance;
    }

    @Override
    public String getElecInfoDownloadDetail(String domainName, boolean isHttps,
                                            HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"elec_info/download_detail",parameters);
    }

    @Override
    public String elecQuery(String domainName, boolean isHttps, HashMap<String, String> parameters) {
        return postRequest(domainName,isHttps,"elec_info/elec_query",parameters);
    }

    @Override
    public String elecDelete(String domainName, boolean isHttps, HashMap<String, String> parameters){
        return postRequest(domainName,isHttps,"elec_info/elec_delete",parameters);
    }

    @Override
    public String fuzzySearch(String domainName, boolean isHttps, HashMap<String, String> parameters) {
        return postRequest(domainName,isHttps,"elec_info/fuzzy_search",parameters);
    }

    private String postRequest(String domainName, boolean isHttps, String relpath, HashMap<String, String> parameters) {
        // An empty or null domain logs an error and returns null without a request.
        if (TextUtils.isEmpty(domainName)){
            HttpLog.e("ElecManualService", "domainName is null");
            return null;
        }
        // Copying leaves the caller's map unmodified by the system parameters added next.
        HashMap<String, String> postparams = new HashMap<String, String>();
        if(parameters != null && !parameters.isEmpty()) {
            postparams.putAll(parameters);
        }
        applySystemParams(postparams);

        // Signing must follow applySystemParams so the system fields are in the map encyptMapRSA
        // receives; the returned map replaces postparams.
        PublicKey key = HiCloudKey.getPublicKey();
        postparams = HiCloudKey.encyptMapRSA(postparams, key, "sign");

        JsonSignature signer = JsonSignature.createJsonSignature();
        String response = getWithQuery(httpApi, buildUrl(domainName, relpath,isHttps), postparams, signer,failureJson,errorName);
        return response;
    }

    @Override
    public String elecInfoUpload(String domainName, boolean isHttps, HashMap<String, String> parameters){
        // Same guard, copy and signing as postRequest; only the send method and the fixed
        // elec_info/upload path differ.
        if (TextUtils.isEmpty(domainName)){
            HttpLog.e("ElecManualService", "domainName is null");
            return null;
        }
        HashMap<String, String> postparams = new HashMap<String, String>();
        if(parameters != null && !parameters.isEmpty()) {
            postparams.putAll(parameters);
        }
        applySystemParams(postparams);
        PublicKey key = HiCloudKey.getPublicKey();
        postparams = HiCloudKey.encyptMapRSA(postparams, key, "sign");
        JsonSignature signer = JsonSignature.createJsonSignature();
        String response = postForm(httpApi, buildUrl(domainName, "elec_info/upload", isHttps), postparams, signer,failureJson,errorName);
        return response;
    }
}
