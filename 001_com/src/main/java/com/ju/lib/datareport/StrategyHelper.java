package com.ju.lib.datareport;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches an app key's strategy from the report server (GET url?appKey=&deviceId=&version=, the
 * Strategy JSON in the answer) and keeps the last one received in report.db. The url is the one
 * set with setExternalStrategyUrl, else the system property persist.ju.report.strategy_url.
 */
class StrategyHelper {

    private static final String TAG = "StrategyHelper";
    static final String PROP_STRATEGY_URL = "persist.ju.report.strategy_url";

    private final Context mContext;
    private final String mAppKey;
    private final String mDeviceId;
    private final String mVersion;
    private String mUrl;

    StrategyHelper(Context context, String appKey, String deviceId, String version) {
        mContext = context;
        mAppKey = appKey;
        mDeviceId = deviceId;
        mVersion = version;
    }

    public StrategyHelper setExternalStrategyUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * While reporting is delayed the kept strategy is used without asking the server. Otherwise the
     * server is asked, and the kept strategy serves only when it can't answer. Null when there is
     * neither.
     */
    public Strategy getStrategy(boolean isDelay) {
        StrategyBean kept = ReportDatabase.getInstance(mContext).getStrategyBean(mAppKey);
        if (isDelay && kept != null) {
            return parse(kept.getStrategy());
        }
        String url = TextUtils.isEmpty(mUrl) ? SystemProperties.get(PROP_STRATEGY_URL, "") : mUrl;
        if (TextUtils.isEmpty(url)) {
            LogUtil.e(TAG, "no strategy url");
        } else {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("appKey", mAppKey);
                params.put("deviceId", mDeviceId);
                params.put("version", mVersion);
                HiResponse response = HttpManager.getHttpApi().get().url(url).addQueryParams(params).execute();
                if (response.isSuccessful()) {
                    String json = response.getBody().string();
                    Strategy strategy = parse(json);
                    if (strategy != null) {
                        ReportDatabase.getInstance(mContext).putStrategyBean(
                                new StrategyBean(mAppKey, json, System.currentTimeMillis() / 1000));
                        return strategy;
                    }
                } else {
                    LogUtil.e(TAG, "strategy response: ", response.getCode());
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "strategy request failed: ", e);
            }
        }
        return kept == null ? null : parse(kept.getStrategy());
    }

    private static Strategy parse(String json) {
        try {
            return new Strategy(json);
        } catch (Exception e) {
            LogUtil.e(TAG, "bad strategy: ", e);
            return null;
        }
    }
}
