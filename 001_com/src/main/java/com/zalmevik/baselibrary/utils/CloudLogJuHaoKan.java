/*
 * Builds flat string maps that describe screen-casting usage events and hands each one to a
 * datareport Reporter for immediate upload. Init(Context) stores the application context, and
 * Init() then uses it to read this app's version code and name, refine the device model string and
 * obtain the Reporter, so the context must be set first. Each EventLogReport method starts from
 * InitHashMap's shared device and version fields, adds a fixed Logstamp and the event code split
 * into type and position, then adds fields that depend on that code and on the arguments. When a
 * required argument is missing or the code is not one the method handles, it logs an error and
 * sends nothing. All state is static and shared by every caller.
 */
package com.zalmevik.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.ju.lib.datareport.ReportManager;
import com.ju.lib.datareport.Reporter;

import java.util.HashMap;

/**
 *上报类
 */
public class CloudLogJuHaoKan {

    private static final String TAG = "CloudLogJuHaoKan";

    /**
     * Set only by Init(Context); Init(), InitHashMap and Common.getTvName all read it, so they
     * need that call to have happened first.
     */
    private static Context mContext;

    /**
     * Read once when the class loads; if the first property is unset it keeps the fallback
     * default, which Init() then tries to replace from a second property.
     */
    private static String devicemsg =SystemProperties.get("ro.product.hisense.model", "VIDAA_TV");
    private static String versionname;
    private static String versioncode;

    /**
     * Null until Init() runs; most report methods call Init() lazily when they find it null.
     */
    private static Reporter mReport;
    /**
     * Checked before any map is built; while it stays true, every report method goes on to
     * validate and send.
     */
    private static boolean isNeedReport = true;

    /**
     * Only stores the context; the Reporter is not created until Init() or the first report that
     * calls it.
     */
    public static void Init(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Reads the version code and name through mContext, so calling it before Init(Context) passes
     * a null context to those helpers. The Reporter is obtained for a fixed log id that must match
     * the receiving server's configuration.
     */
    public static void Init() {
        versioncode = getAppVersionCode(mContext);
        versionname = AppUtils.getAppVersionName(mContext);
        // Only the default value triggers the second lookup, so a model string already read at
        // class load is kept as is.
        if(devicemsg.equals("VIDAA_TV")){
            devicemsg =SystemProperties.get("Product.Name", "VIDAA_TV");
        }
        //该属性是与服务器端的logID匹配，不同的项目注意该属性的修改
        mReport = ReportManager.getInstance(mContext, DeviceConfig.getDeviceId(mContext), versionname).getReporter("YOUR_LOG_ID");
    }

    /**
     * Returns a fresh map on each call, so callers can add event fields without affecting later
     * reports.
     */
    public static  HashMap<String, String> InitHashMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        //上报数据内容，所有属性，都不能为空。
        //deviceid：设备id
        //devicemsg: 设备详细信息
        //version: 上报 json 的版本号(固定值)
        //versioncode: 应用程序的内部版本号
        //versionname: 应用程序的外部版本号
        //eventtime: 时间戳
        map.put("deviceid", DeviceConfig.getDeviceId(mContext));
        map.put("devicemsg", devicemsg);
        map.put("version", "1.1");
        map.put("versioncode", versioncode);
        map.put("versionname", versionname);
        // Seconds, not milliseconds: a clock of 1700000000123 ms gives "1700000000".
        map.put("eventtime", String.valueOf((System.currentTimeMillis() / 1000)));
        return map;
    }

    public static void EventLogReportHicast(String eventtype,String duration,
                                            String path1,String path2,String path3) {

        // Lazy setup; like the other report methods, it assumes Init(Context) was already called.
        if(mReport == null)
            Init();
        if(!isNeedReport){
            return ;
        }
        if (eventtype == null) {
            return;
        }
        Log.v(TAG, "EventLogReportHicast in");

        HashMap<String, String> map = InitHashMap();
        //Logstamp: 日志的版本(固定值)
        //eventcode: 事件唯一编码
        //eventType: 事件编码前三位类型
        //eventPos: 事件编码后三位位置
        map.put("Logstamp", "108");
        map.put("eventcode", eventtype);
        // Needs an event code of at least six characters; a shorter one throws
        // StringIndexOutOfBoundsException here.
        map.put("eventType", eventtype.substring(0, 3));
        map.put("eventPos", eventtype.substring(3, 6));
        Log.v(TAG, "Event:" + eventtype + "Eventtype:" + eventtype.substring(0, 3)
                + "Eventpos:" + eventtype.substring(3, 6));


        // Each known code needs all its own arguments non-null; otherwise it falls to the final
        // else and is dropped. For example "201001" with path2 null matches none of the branches
        // and nothing is sent.
        if ("200001".equals(eventtype) && duration != null) {//投屏时长：参数中单独设置时长。

            map.put("duration", duration);

        }else if("201000".equals(eventtype) && path1 != null){//投屏方式：手机、ipad、融合、其他

            map.put("pathname1", path1);

        }else if("201001".equals(eventtype) && path1 != null && path2 != null){//1.手机与ipad同时投屏  2.多端同时投屏

            map.put("pathname1", path1);
            map.put("pathname2", path2);

        }else if("201002".equals(eventtype) && path1 != null && path2 != null && path3 != null){//5. 查看投屏协议

            map.put("pathname1", path1);
            map.put("pathname2", path2);
            map.put("pathname3", path3);

        }else if("200000".equals(eventtype) || "200002".equals(eventtype)){//投屏连接总次数
            // no extra fields for these events
        }else {
            // Reached for unknown codes and for known codes missing a required argument; the map
            // is discarded.
            Log.e(TAG, "parameter error");
            return;
        }
        if (mReport != null) {
            mReport.constantlyReport(map);
        } else {
            Log.e(TAG, "ERROR :mReport == null");
        }
    }
    /**
     * Unlike the Hicast method, the four file and result fields are required for every event code,
     * and duration is added only for "202000".
     */
    public static void EventLogReportDocCast(String eventtype,String eventresult,String duration,String filetype,String filesize
            ,String failmsg) {
        if(mReport == null)
            Init();
        if(!isNeedReport){
            return ;
        }
        if (eventtype == null) {
            return;
        }
        Log.v(TAG, "EventLogReportHicast in");

        HashMap<String, String> map = InitHashMap();
        //Logstamp: 日志的版本(固定值)
        //eventcode: 事件唯一编码
        //eventType: 事件编码前三位类型
        //eventPos: 事件编码后三位位置
        map.put("Logstamp", "108");
        map.put("eventcode", eventtype);
        map.put("eventType", eventtype.substring(0, 3));
        map.put("eventPos", eventtype.substring(3, 6));
        Log.v(TAG, "Event:" + eventtype + "Eventtype:" + eventtype.substring(0, 3)
                + "Eventpos:" + eventtype.substring(3, 6));


        if("202000".equals(eventtype)){//投屏时长
            if (duration != null) {
                map.put("duration", duration);
            }
        }
        // Checked after the duration step, so a "202000" event with duration but a null failmsg is
        // still not sent.
        if(filetype != null  && filesize != null && failmsg != null && eventresult != null){
            map.put("filetype",filetype);
            map.put("filesize",filesize);
            map.put("failmsg",failmsg);
            map.put("eventresult",eventresult);
        } else{
            Log.e(TAG, "parameter error");
            return;
        }
        if (mReport != null) {
            mReport.constantlyReport(map);
        } else {
            Log.e(TAG, "ERROR :mReport == null");
        }
    }
    /**
     * Does not call Init(); if no earlier report or Init() has created mReport, the map is built
     * but only an error is logged. Logstamp here is "109" rather than "108".
     */
    public static void EventLogReportMiracast(String eventtype,String duration,String eventresult,
                                              String mobilename,String errinfo) {
        if(!isNeedReport){
            return ;
        }
        if (eventtype == null) {
            return;
        }
        Log.v(TAG, "ExceptionLogReport in");

        HashMap<String, String> map = InitHashMap();
        map.put("Logstamp", "109");
        map.put("eventcode", eventtype);
        // As in the other methods, "201001" gives eventType "201" and eventPos "001". eventtype
        // needs at least six characters here.
        map.put("eventType", eventtype.substring(0, 3));
        map.put("eventPos", eventtype.substring(3, 6));

        if ("200001".equals(eventtype) && duration != null) {//投屏时长

            map.put("duration", duration);

        }else if("201001".equals(eventtype)||
                "201000".equals(eventtype)){//连接结果

           // Connection-result codes "201000" and "201001" need all three of result, mobile name
           // and error info; any null one cancels the report.
           if(eventresult == null || mobilename == null || errinfo ==null){
               Log.e(TAG, "eventresult ==null || mobilename == null || errinfo ==null parameter error");
               Log.e(TAG, "parameter error");
               return;
            } else {
               map.put("mobilename", mobilename);
               map.put("eventresult", eventresult);
               map.put("errinfo", errinfo);
           }

        }else {
            Log.e(TAG, "parameter error");
            return;
        }

        if (mReport != null) {
            mReport.constantlyReport(map);
        } else {
            Log.e(TAG, "ERROR :mReport == null");
        }
    }
    /**
     * Always reports the fixed code "202002" with type "202" and position "002", so no event code
     * is taken from the caller.
     */
    public static void EventLogReportScreenCheck(String actiontype,String netlinktype,String eventresult,String errorcode,String extra) {

        if(mReport == null)
            Init();
        if(!isNeedReport){
            return ;
        }

        Log.v(TAG, "EventLogReportScreenCheck in");

        HashMap<String, String> map = InitHashMap();
        //Logstamp: 日志的版本(固定值)
        //eventcode: 事件唯一编码
        //eventType: 事件编码前三位类型
        //eventPos: 事件编码后三位位置
        map.put("Logstamp", "108");
        map.put("eventcode", "202002");
        map.put("eventType", "202");
        map.put("eventPos", "002");
        Log.v(TAG, "Event:" + "202002" + "Eventtype:" + "202"
                + "Eventpos:" + "002");

        // Put even when null, since HashMap accepts null values; the caller must supply them.
        map.put("actiontype",actiontype);
        Log.v(TAG, "actiontype:" + actiontype);
        map.put("netlinktype",netlinktype);
        Log.v(TAG, "netlinktype:" + netlinktype);

        // Only "1" and "0" add a result; "0" also adds errorcode, and any other value sends the
        // event with neither field.
        if("1".equals(eventresult)){
            map.put("eventresult", eventresult);
            Log.v(TAG, "eventresult:" + eventresult);
        }
        else if("0".equals(eventresult)){
            map.put("eventresult", eventresult);
            Log.v(TAG, "eventresult:" + eventresult);
            map.put("errorcode",errorcode);
            Log.v(TAG, "errorcode:" + errorcode);
        }
        // Empty and null extras are both skipped by TextUtils.isEmpty.
        if(!TextUtils.isEmpty(extra)){
            map.put("extra",extra);
            Log.v(TAG, "extra:" + extra);
        }

        if (mReport != null) {
            mReport.constantlyReport(map);
        } else {
            Log.e(TAG, "ERROR :mReport == null");
        }
    }

    /**
     * 获取应用程序外部版本号
     *
     * @param context
     * @return
     */
    private static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
            Log.v(TAG, "getAppVersionName:" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(TAG, "ERROR: -----getAppVersionName----failed----"
                    + e.getMessage());
        }
        // Returns an empty string when the package lookup fails.
        return versionName;
    }

    /**
     * 获取应用程序内部版本号
     *
     * @param context
     * @return
     */
    private static String getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
            Log.v(TAG, "getAppVersionCode:" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(TAG, "ERROR: -----getAppVersionCode----failed----"
                    + e.getMessage());
        }
        // Falls back to "0" when the package lookup fails, so the map always gets a non-null
        // version code.
        return String.valueOf(versionCode);
    }

}
