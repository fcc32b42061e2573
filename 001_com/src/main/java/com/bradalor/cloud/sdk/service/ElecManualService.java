/*
 * Declares the electronic-manual calls: fuzzy search, download detail, query, upload and delete.
 * Each sends a JSON body with a format flag and a header map and returns the raw reply string for
 * the caller to parse. getService hands the HTTP client to ElecManualServiceImpl.getInstance, and
 * the client stays in httpApi for subclasses.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.ElecManualServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class ElecManualService  extends HiCloudService {

    protected IHttpApi httpApi;

    protected ElecManualService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static ElecManualService getService(IHttpApi httpApi) {
        return ElecManualServiceImpl.getInstance(httpApi);
    }

    public abstract String fuzzySearch(String jsonBody,
            boolean isJson, HashMap<String, String> sysHead);

    public abstract String getElecInfoDownloadDetail(String jsonBody,
            boolean isJson, HashMap<String, String> sysHead);

    public abstract String elecQuery(String jsonBody,
            boolean isJson, HashMap<String, String> sysHead);

    public abstract String elecInfoUpload(String jsonBody,
            boolean isJson, HashMap<String, String> sysHead);

    public abstract String elecDelete(String jsonBody,
            boolean isJson, HashMap<String, String> sysHead);
}
