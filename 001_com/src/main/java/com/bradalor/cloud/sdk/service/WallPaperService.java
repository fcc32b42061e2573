/*
 * Abstract client for wallpaper and theme features: recommendations, topics, ranks, resources,
 * download, search, comments, scores, hot words and orders, plus two mobile-browser calls. All
 * sixteen methods take a command, a test flag and a parameter map. Fifteen of them return typed
 * reply beans, and globalSearchThemeSearch alone returns a String. getService passes the caller's
 * IHttpApi to WallPaperServiceImpl.getInstance.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.wallpaper.MobilebrowserLableReplay;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeBaseReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeCommentReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeDownloadReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeHotWordReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeOrderCommitReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeOrderReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeRankReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeRecommendReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeResourceDetailReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeResourceReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeScoreReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeSearchReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeTopicReply;
import com.bradalor.cloud.sdk.service.impl.WallPaperServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class WallPaperService extends HiCloudService {
    /**
     * Protected so the implementation class can send its requests through the IHttpApi passed to
     * the constructor.
     */
    protected IHttpApi httpApi;

    protected WallPaperService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static WallPaperService getService(IHttpApi httpApi) {
        return WallPaperServiceImpl.getInstance(httpApi);
    }

    public abstract ThemeRecommendReply getThemeRecommend(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ThemeTopicReply getThemeTopic(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ThemeRankReply getThemeRank(String cmd, boolean isTest,
            HashMap<String, String> value);

    /**
     * Returns ThemeResourceDetailReply, while getThemeResource below takes the same arguments but
     * returns ThemeResourceReply.
     */
    public abstract ThemeResourceDetailReply getThemeResourceDetail(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ThemeResourceReply getThemeResource(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ThemeDownloadReply themeDownload(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ThemeSearchReply themeSearch(String cmd, boolean isTest,
            HashMap<String, String> value);

    /**
     * Uploading comments replies with the base ThemeBaseReply, while reading them back through
     * themeGetComments yields a ThemeCommentReply.
     */
    public abstract ThemeBaseReply uploadThemeComments(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ThemeCommentReply themeGetComments(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ThemeScoreReply uploadThemeScore(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ThemeHotWordReply getThemeHotWord(String cmd, boolean isTest,
            HashMap<String, String> value);
    /**
     * Fetching orders and committing one use different reply types, ThemeOrderReply here and
     * ThemeOrderCommitReply for commitOrder.
     */
    public abstract ThemeOrderReply getThemeOrder(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ThemeOrderCommitReply commitOrder(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract MobilebrowserLableReplay mobilebrowserLable(String cmd, boolean isTest, HashMap<String, String> value);

    /**
     * Shares ThemeBaseReply with uploadThemeComments rather than having a reply type of its own.
     */
    public abstract ThemeBaseReply mobilebrowserRecommendlog(String cmd, boolean isTest, HashMap<String, String> value);

    /**
     * The only method in this class that returns its reply as a String instead of a bean.
     */
    public abstract String globalSearchThemeSearch(String cmd, boolean isTest, HashMap<String, String> value);


}
