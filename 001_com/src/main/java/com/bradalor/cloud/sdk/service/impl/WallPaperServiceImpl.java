/*
 * Calls the theme endpoints through one shared instance. Each public method sends a GET through
 * sendRequest, with cmd as the domain, isTest as the URL flag and a fixed path. It then hands the
 * reply string to the ResponseParser method for its reply type, and an IOException from parsing is
 * printed and turned into null. globalSearchThemeSearch skips parsing and returns the string
 * itself. sendRequest merges the common, caller and system parameters into one map before signing
 * it.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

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
import com.bradalor.cloud.sdk.parse.ResponseParser;
import com.bradalor.cloud.sdk.service.WallPaperService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Singleton client for the theme (wallpaper) endpoints. Parameters go in the query string with the
 * common parameters, RSA-signed under "sign"; the JSON reply is parsed by ResponseParser, and a
 * reply that cannot be read gives null.
 */
public class WallPaperServiceImpl extends WallPaperService {
    /**
     * volatile for the double-checked lock in getInstance.
     */
    private static volatile WallPaperService instance = null;
    private static String failureMessage = "networkError";
    /**
     * Unlike the other services here, the result fields sit inside an outer response object.
     */
    private static String failureData = "{\"response\":{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"" + failureMessage + "\"}}";

    private WallPaperServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    /**
     * The first call's httpApi is kept; later calls ignore theirs.
     */
    public static WallPaperService getInstance(IHttpApi httpApi) {
        if (null == instance) {
            synchronized (WallPaperServiceImpl.class) {
                if (null == instance) {
                    instance = new WallPaperServiceImpl(httpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public ThemeRecommendReply getThemeRecommend(String cmd, boolean isTest, HashMap<String, String> value) {
        // The request runs inside the try, but only the parser's IOException is caught; any other
        // exception reaches the caller.
        try {
            return ResponseParser.parseThemeRecommend(sendRequest(cmd, isTest, "wallpaper/getThemeRecommend", value));
        } catch (IOException e) {
            e.printStackTrace();
            // null means the reply could not be parsed; when cmd is empty, the parser is handed a
            // null string.
            return null;
        }
    }

    @Override
    public ThemeTopicReply getThemeTopic(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            return ResponseParser.parseThemeTopic(sendRequest(cmd, isTest, "wallpaper/getThemeTopic", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeRankReply getThemeRank(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            return ResponseParser.parseThemeRank(sendRequest(cmd, isTest, "wallpaper/getThemeRank", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeResourceDetailReply getThemeResourceDetail(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            return ResponseParser.parseThemeResourceDetail(sendRequest(cmd, isTest, "wallpaper/getThemeResourceDetail", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeResourceReply getThemeResource(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            return ResponseParser.parseThemeResource(sendRequest(cmd, isTest, "wallpaper/getThemeResource", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeDownloadReply themeDownload(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            // The parsed download reply carries finalUrl; the caller reads it only after checking
            // for null.
            return ResponseParser.parseThemeDownload(sendRequest(cmd, isTest, "wallpaper/themeDownload", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeSearchReply themeSearch(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            // Search results come back as a ThemeSearchReply; the unparsed variant is
            // globalSearchThemeSearch below.
            return ResponseParser.parseThemeSearch(sendRequest(cmd, isTest, "wallpaper/themeSearch", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeBaseReply uploadThemeComments(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            // An upload returns only the base result fields, so the base parser is used.
            return ResponseParser.parseThemeBase(sendRequest(cmd, isTest, "wallpaper/uploadThemeComments", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeCommentReply themeGetComments(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            // Comments come back with their count and last-update time in a ThemeCommentReply.
            return ResponseParser.parseThemeComment(sendRequest(cmd, isTest, "wallpaper/themeGetComments", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeScoreReply uploadThemeScore(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            // Score uploads use their own empty reply type, parsed by parseThemeScore.
            return ResponseParser.parseThemeScore(sendRequest(cmd, isTest, "wallpaper/uploadThemeScore", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeHotWordReply getThemeHotWord(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            return ResponseParser.parseThemeHotWord(sendRequest(cmd, isTest, "wallpaper/getThemeHotWord", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeOrderReply getThemeOrder(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            return ResponseParser.parseThemeOrder(sendRequest(cmd, isTest, "wallpaper/getThemeOrder", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeOrderCommitReply commitOrder(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            // The commit reply carries the order fields, including the fee as text.
            return ResponseParser.parseThemeOrderCommit(sendRequest(cmd, isTest, "wallpaper/commitOrder", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public MobilebrowserLableReplay mobilebrowserLable(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            // Parsed into its own label reply type rather than a theme reply.
            return ResponseParser.parseMobileBrowserLabel(sendRequest(cmd, isTest, "wallpaper/mobilebrowserLable", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ThemeBaseReply mobilebrowserRecommendlog(String cmd, boolean isTest, HashMap<String, String> value) {
        try {
            // A log upload, so, as with uploadThemeComments, only the base result fields are read.
            return ResponseParser.parseThemeBase(sendRequest(cmd, isTest, "wallpaper/mobilebrowserRecommendlog", value));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String globalSearchThemeSearch(String cmd, boolean isTest, HashMap<String, String> value) {
        // The one method returning the reply string unparsed; null when cmd is empty.
        return sendRequest(cmd, isTest, "wallpaper/globalSearchThemeSearch", value);
    }

    /**
     * Builds, signs and sends one GET; returns null for an empty domain, otherwise the string from
     * getWithQuery.
     */
    private String sendRequest(String domain, boolean isHttp, String urlStr, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domain)) {
            HttpLog.e("WallPaperService", "domainName is null");
            return null;
        }
        // A new map each call, so the caller's HashMap is not modified by the merge or by
        // applySystemParams.
        HashMap<String, String> allParams = new HashMap<>();
        allParams.put("version", "7.4");
        // Seconds, not milliseconds: 12345678 ms gives "12345".
        allParams.put("timeStamp", "" + System.currentTimeMillis() / 1000);
        allParams.put("format", "1");
        allParams.put("languageId", "0");
        allParams.put("sourceType", "1");
        // A new random value on each call, so repeated requests with the same params are not
        // identical.
        allParams.put("randStr", UUID.randomUUID().toString());
        // Caller entries are added after the defaults, so a caller key of the same name, such as
        // version, wins.
        if (params != null && !params.isEmpty()) {
            allParams.putAll(params);
        }
        // System parameters are merged before signing so the RSA sign covers them.
        applySystemParams(allParams);
        // encyptMapRSA gets the full map and the key name "sign", and its result is the query
        // actually sent.
        return getWithQuery(httpApi, buildUrl(domain, urlStr, isHttp),
                HiCloudKey.encyptMapRSA(allParams, HiCloudKey.getPublicKey(), "sign"),
                JsonSignature.createJsonSignature(), failureData, failureMessage);
    }
}
