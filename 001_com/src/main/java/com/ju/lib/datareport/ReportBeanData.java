package com.ju.lib.datareport;

import org.json.JSONObject;

import java.util.Map;

/**
 * An event as the Reporter hands it on: its tag (event type + position) is the event code that the
 * strategy's tags list, and its fields become the stored row's JSON data.
 */
public class ReportBeanData {

    private final int mType;
    private final String mTag;
    private final ReportBean mBean;

    public ReportBeanData(String appKey, int type, String tag, Map<String, String> entry, long timeSec) {
        mType = type;
        mTag = tag;
        mBean = new ReportBean(appKey, type, tag, timeSec, new JSONObject(entry).toString());
    }

    public ReportBean getReportBean() {
        return mBean;
    }

    public String getEventCode() {
        return mTag;
    }

    public int getType() {
        return mType;
    }
}
