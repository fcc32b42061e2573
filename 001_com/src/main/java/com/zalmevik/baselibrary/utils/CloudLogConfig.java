/*
 * Holds string constants for cloud logging: a content provider URI, two app keys, field names for
 * log records, and the values used for the log stamp, action type, result and event codes.
 */
package com.zalmevik.baselibrary.utils;

public class CloudLogConfig {

    /**
     * Content URI for the BASE_LOG path under this provider authority.
     */
    public static final String ContentProviderLog = "content://com.zalmevik.vidaaassistant.baselog.provider/BASE_LOG";

    /**
     * App keys for the two log sources, Miracast and HiCast.
     */
    public static final String Miracast_APPKEY = "YOUR_MIRACAST_APPKEY";//Miracast
    public static final String HiCast_APPKEY = "YOUR_HICAST_APPKEY";//HiCast

    /**
     * Field names for log records; each constant's value is its own name, so the constant can be
     * used directly as the key string.
     */
    public static final String extra = "extra";
    public static final String duration = "duration";
    public static final String versioncode = "versioncode";
    public static final String exceptioncode = "exceptioncode";
    public static final String eventcode = "eventcode";
    public static final String mobilename = "mobilename";
    public static final String pathname1 = "pathname1";
    public static final String pathname2 = "pathname2";
    public static final String pathname3 = "pathname3";
    public static final String eventresult = "eventresult";
    public static final String eventappversionname = "eventappversionname";
    public static final String errinfo = "errinfo";
    public static final String devicemsg = "devicemsg";
    public static final String netlinktype = "netlinktype";
    public static final String versionname = "versionname";
    public static final String actiontype = "actiontype";
    public static final String exceptionmsg = "exceptionmsg";
    public static final String statusflag = "statusflag";
    public static final String filesize = "filesize";
    public static final String eventType = "eventType";
    public static final String eventPos = "eventPos";
    public static final String failmsg = "failmsg";
    public static final String errorcode = "errorcode";
    public static final String servicecode = "servicecode";
    public static final String eventtime = "eventtime";
    public static final String series = "series";
    public static final String eventappversioncode = "eventappversioncode";
    public static final String version = "version";
    public static final String mac = "mac";
    public static final String otaversion = "otaversion";
    public static final String filetype = "filetype";
    public static final String deviceid = "deviceid";
    public static final String modulecode = "modulecode";

    /**
     * Key of the log stamp field. Its values are 109 for Miracast and 108 for HiCast, and
     * Logstamp_108 holds the same value as Logstamp_hicast.
     */
    public static final String Logstamp = "Logstamp";
    public static final String Logstamp_mircast = "109";
    public static final String Logstamp_hicast = "108";
    public static final String Logstamp_108 = "108";
    /**
     * Action type values, 1 for a click and 2 for a QR code.
     */
    public static final String ACTIONTYPE_1_CLICK = "1";
    public static final String ACTIONTYPE_2_QR = "2";
    /**
     * The REPORT_RESULT and CAST pairs hold the same strings: 0 for failure and 1 for success.
     */
    public static final String REPORT_RESULT_ERROR_0 = "0";//CAST_FAILED
    public static final String REPORT_RESULT_OK_1 = "1";//CAST_SUCCESSED
    public static final String CAST_FAILED = "0";
    public static final String CAST_SUCCESSED = "1";


    //HiCast eventcode
    public static final String eventcode_app_in = "200000";
    /**
     * HiCast codes are grouped by prefix: 2000xx for app entry, duration and exit; 2010xx for the
     * three pages; 2020xx for cast start, cast end and screen check.
     */
    public static final String eventcode_app_duration = "200001";
    public static final String eventcode_app_out = "200002";
    public static final String eventcode_page_one = "201000";
    public static final String eventcode_page_second = "201001";
    public static final String eventcode_page_third = "201002";
    public static final String eventcode_app_cast_start = "202000";
    public static final String eventcode_app_cast_end = "202001";
    public static final String eventcode_screen_check = "202002";
    //Mircast eventcode
    public static final String eventcode_mirror_ok = "201000";
    public static final String eventcode_mirror_failed = "201001";
}
