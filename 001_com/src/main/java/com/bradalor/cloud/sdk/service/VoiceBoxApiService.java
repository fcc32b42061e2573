/*
 * Abstract client for a voice-box content backend with nineteen calls covering pages, side bar,
 * columns, topic and item details, hot words, URL building and play URLs. Each call takes a
 * command, a test flag and a parameter map and returns the reply as a String. getService passes
 * the caller's IHttpApi to VoiceBoxApiServiceImpl.getInstance, whose object carries out the calls.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.VoiceBoxApiServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class VoiceBoxApiService extends HiCloudService {
    /**
     * Protected so the implementation class issues its requests through the IHttpApi given to the
     * constructor.
     */
    protected IHttpApi httpApi;

    protected VoiceBoxApiService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static VoiceBoxApiService getService(IHttpApi httpApi) {
        return VoiceBoxApiServiceImpl.getInstance(httpApi);
    }
    public abstract String getMainPage(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getSideBar(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getColumns(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getTopicDetail(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getItemDetail(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getlauncherWord(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getItemLayoutDetail(String cmd, boolean isTest, HashMap<String, String> value);
    /**
     * concatUrl and getConcatUrl further down are separate abstract methods with identical
     * parameters, so a subclass must implement both and callers must choose one by its exact name.
     */
    public abstract String concatUrl(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getAbilityList(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String gethotword(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String activityResources(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String specInfo(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String secondParams(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getTabResult(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getFirstResult(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getConcatUrl(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String fileRequrl(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String getFavoriteContent(String cmd, boolean isTest, HashMap<String, String> value);
    public abstract String conductPlayUrl(String cmd, boolean isTest, HashMap<String, String> value);


}
