package com.ju.lib.datareport;

/**
 * One stored event in report.db: its reporter's app key, type (see Reporter.TYPE_*), event code,
 * time in seconds and the event's fields as a JSON object.
 */
public class ReportBean {

    private long id;
    private int type;
    private String app_key;
    private String event_code;
    private long time;
    private String data;

    public ReportBean() {
    }

    ReportBean(String appKey, int type, String eventCode, long time, String data) {
        this.app_key = appKey;
        this.type = type;
        this.event_code = eventCode;
        this.time = time;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getAppKey() {
        return app_key;
    }

    public String getEventCode() {
        return event_code;
    }

    public long getTime() {
        return time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ReportBean{id=" + id + ", type=" + type + ", app_key=" + app_key + ", event_code=" + event_code
                + ", time=" + time + ", data=" + data + "}";
    }
}
