/*
 * Holds the application-wide constants and a few writable static settings: integer message and
 * request codes grouped by feature, intent action and package name strings, extra keys, service
 * endpoints and display labels. Most members are static final primitives or strings, which Java
 * treats as compile-time constants and copies into each caller, so changing one means recompiling
 * the callers. The non-final fields are shared, writable state with no synchronization, and two of
 * them are filled from Common when the class is first initialized.
 */
package com.zalmevik.baselibrary.utils;

import com.zalmevik.baselibrary.bean.TabInfoBean;

import java.util.ArrayList;
import java.util.List;

public class Configs {

    /**
     * Read from Common once, when Configs is first loaded; being non-final it is not inlined into
     * callers, and it keeps that first value unless some code reassigns it.
     */
    public static boolean isX7HScreen = Common.isX7HScreen();      //X7H专属功能
    //项目相关
    public static final String version = "2.3";
    //常量
    public static final long LONG_5000 = 5000;
    /**
     * Plain named numbers; NUM_L_1 holds -1, and LONG_5000 is declared long so it can join long
     * arithmetic without a cast.
     */
    public static final int NUM_0 = 0;
    public static final int NUM_1 = 1;
    public static final int NUM_2 = 2;
    public static final int NUM_3 = 3;
    public static final int NUM_4 = 4;
    public static final int NUM_50 = 50;
    public static final int NUM_100 = 100;
    public static final int NUM_255 = 255;
    public static final int NUM_400 = 400;
    public static final int NUM_L_1 = -1;
    public static final float FLOAT_9 = 0.9f;
    public static final int ITEM = 1;
    public static final int ITEM_ID = 2;
    public static final int SYSTEM_PANEL_ID_MASK = 1;
    //key
    public static final String EXTRA_PANEL_ID = "panel_id_mask";
    public static final String EXTRA_PRE_APP = "previousAPP";
    public static final String EXTRA_NEW_APP = "newAPP";
    /**
     * Unlike the keys above, these two are non-final, so any code can replace the key string at
     * run time and later readers see the new value.
     */
    public static String PARAMS_PACKAGENAME = "packagename";
    public static String PARAMS_ACTION = "action";

    //Uri
    public static final String AUTOHORITY = "com.zalmevik.multiscreen.devicemanagerlib.DeviceContentProvider";
    public static final String TABLE_NAME = "user";
    //action


    public static final String TV_HOME_KEY = "com.jamdeo.tv.policy.PANEL_EVENT";
    public static final String TV_EXIT_DIALOG_DEVICE_MANAGER = "com.screenhelper.devicemanage.dialog.exit";
    public static final String ACTION_WECHAT = "tv.hitv.intent.action.WeChatTencent";
    public static final String ACTION_BLE_START = "com.zalmevik.multiscreen.bleserver.START";
    public static final String ACTION_MEDIACENTER = "com.jamdeo.tv.mediacenter.restart";
    public static final String ACTION_HISERVICE_START = "com.zalmevik.hiservice.START";
    public static final String ACTION_AIRPLAY = "android.intent.action.msairplay";
    public static final String ACTION_WIFIDISPLAY = "com.zalmevik.action.WIFIDISPLAY";
    public static final String ACTION_MULTISCREEN_SWITCH_OPEN = "com.zalmevik.multiscreen.switch.state.open";
    public static final String ACTION_CLOSE_ACTIVITY = "ACTION_CLOSE_ACTIVITY";
    public static final String ACTION_SEND_WIDGET_DATA = "com.zalmevik.multiscreen.screenhelper.send.widget";
    public static final String INTENT_ACTION_MPCAST_SERVICE = "com.ms.ucast.ucastapp.sink.service.startmpcastapp";
    /**
     * 转场切换应用消息
     */
    public static final int ZHUANCHANG_SWITCH_APP_EVENT = 3005;
    /**
     * Holds the same action string as TV_STR_SHUTDOWN further down, so either name matches the
     * same broadcast.
     */
    public static final String TV_SHUTDOWN = "android.intent.action.ACTION_PREPARE_SHUTDOWN";
    /**
     * Standard Android broadcast action sent when network connectivity changes.
     */
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String TV_ZHUANCHANG_SWITCHAPP = "com.jamdeo.launcher.appswitch";

    public static final String PACKAGE_WEB_HI_CAST_APP = "com.zalmevik.ms.webhicastapp";
    public static final String META_CAST_SETTING_SUPPORT = "cast_setting_support";

    //usb局部分屏
    public static final String PACKAGE_USB_CAST ="com.ms.ucast.usbcast";

    //投屏相关包名
    public static final String PAKAGE_MEDIACENTER = "com.jamdeo.tv.mediacenter";
    public static final String PAKAGE_LIVE_TV = "com.jamdeo.tv.livetv";      //LiveTV的包名
    public static final String PAKAGE_FASTCONNECTION_PAGE = "com.zalmevik.fastconncetpage";  //乐播专用占位apk
    public static final String PAKAGE_WIFIDISPLAY = "com.zalmevik.wifidisplay";              //miracast专用占位apk
    public static final String PAKAGE_AIRPLAY = "com.multiscreen.airplay";                  //airplay
    public static final String PAKAGE_DOCUMENTCAST_PAGE = "com.zalmevik.documentcast";
    public static final String PAKAGE_JAMDEO_TV_VOD = "com.jamdeo.tv.vod";
    public static final String PAKAGE_WECHAT = "com.android.wechathci";
    public static final String PAKAGE_NFC_PAGE = "nfc.nfc.nfc";
    public static final String PAKAGE_UPDATESERVICE = "com.jamdeo.updateservice";
    public static final String PAKAGE_SCREENHELPER = "com.pelvalor.ru.screenhelper";
    public static final String MediaCenterPackage = "com.jamdeo.tv.mediacenter";
    public static final String VirtualAssistantPackage = "com.zalmevik.tv.aivirtualassistant";

    //button icon theme
    public static boolean BUTTON_USE_RED_THEME = true;
    /**
     * Evaluated from Common at class initialization, like isX7HScreen; BUTTON_USE_RED_THEME just
     * above starts true and is plain writable state.
     */
    public static boolean BUTTON_USE_X7G_BG = Common.isX7GTV();             //X7G按钮icon动效文件
    /**
     * Hard-coded Russian labels rather than Android string resources, so they stay the same
     * whatever the device locale.
     */
    public static final String LOCAL_CONTENT_SCREEN = "Локальная трансляция";
    public static final String VIDEO_APP = "Видео из приложений";

    /**
     * Shared customer identifier, empty until some code assigns it.
     */
    public static String commonCustomerId = "";

    /**
     * One shared, initially empty ArrayList for tab data; ArrayList is not thread-safe, so code
     * touching it from different threads must coordinate on its own.
     */
    public static List<TabInfoBean> tabDataInfo = new ArrayList<>();

    //MediaShareActivity相关
    public static final int MIRACAST_TYPE_NET_DISCONNECT = 0;
    public static final int MIRACAST_TYPE_ANYTIME = 1;
    public static final int MIRACAST_TYPE_APP_NO_DISCONNECT = 2;

    //加载文件类型
    public final static int FILE_NONE = 5001;
    public final static int FILE_MAIN = 5002;
    public final static int FILE_TEMP = 5003;
    //用于投屏服务启动 Action
    public static final String SERVICE_AIRPLAY = "com.hpplay.jartest.LeboService";

    public static final int ACTIVITY_MEDIASHARE_SHOWBUBBLE = 1121;
    public static final int ACTIVITY_SETTING_CLOSE_MIRACAST = 1221;

    //dialog type
    public static final int DIALOG_TYPE_NETWORK_SETTING = 5000;
    public static final int DIALOG_TYPE_MIRACAST_SWITCH = 5001;
    public static final int DIALOG_TYPE_DLNA_SWITCH = 5002;
    public static final int DIALOG_TYPE_AP_SETTING = 5003;

    //mainpage资源更新时方式
    public static enum UpdateType {
        /**
         * Declaration order fixes ordinal 0 for UPDATE_TYPE_RIGHT_NOW and 1 for
         * UPDATE_TYPE_JUST_CHECK_DATA.
         */
        UPDATE_TYPE_RIGHT_NOW, //实时更新资源
        UPDATE_TYPE_JUST_CHECK_DATA//用户启动时，优先获取数据库的数据
    }

    //子banner信息
    public final static int SUBBANNER_INFO_OK = 7001;

    //视频播放状态
    public final static int VIDEO_PLAY_STATUS_FINISH = 7001;
    /**
     * Playback status codes run consecutively from 7001, the finish code, which equals
     * SUBBANNER_INFO_OK, up to 7006.
     */
    public final static int VIDEO_PLAY_STATUS_ERROR = 7002;
    public final static int VIDEO_PLAY_STATUS_RENDERING_START = 7003;
    public final static int VIDEO_PLAY_STATUS_UPDATE_DURATION = 7004;
    public final static int VIDEO_PLAY_STATUS_VIDEO_LAST_POSITION = 7005;
    public final static int VIDEO_PLAY_STATUS_RECEIVED_BACVK_KEY = 7006;

    //MainActivity相关
    public static final int HOME_KEY_PRESSED_EVENT = 3006;
    public static final int WIFI_STATE_CONNECTED = 3001;
    public static final int WIF_STATD_DISCONNECTED = 3002;
    public static final int TEXT_TYPE_WIFI_NAME = 110001;
    public static final int TEXT_TYPE_DEVICE_NAME = 110002;
    public static final int DEVICE_NAME_CHANGE = 3003;
    /**
     * Uses 3005, the same value as ZHUANCHANG_SWITCH_APP_EVENT, so a receiver handling both cannot
     * tell them apart by value alone.
     */
    public static final int WIFI_STATE_REFRESH_2WEICODE = 3005;
    public static final int STATUS_UI_DATABASE_CHANGED = 115;
    public static final int STATUS_UI_AP_STATUS_CHANGED = 116;
    public static final String NAME_CHANGE = "com.jamdeo.tvsetting_tvname_changed";
    public static final int GETWIFIRSSI = 3004;

    //titlebar
    public static final int TITLE_BAR_TYPE_NEWSHARECENTER_ACTIVITY = 6002;
    public static final int TITLE_BAR_TYPE_PRD_1_6 = 6004;

    //brocast action
    public static final String TV_STR_SHUTDOWN = "android.intent.action.ACTION_PREPARE_SHUTDOWN";
    public static final int DEVICE_EVENT_CONNECTED = 1001;

    //Dialog
    public static final int DIALOG_FINISH_ACTIVITY = 2002;

    //Entrance
    public static final int ENTRANCE_ACTIVITY_RESTART = 1111;
    /**
     * Entrance codes run from 1111 to 1120 with 1116 unused, and ACTIVITY_MEDIASHARE_SHOWBUBBLE
     * continues the sequence at 1121.
     */
    public static final int ENTRANCE_ACTIVITY_TV_SHUTDOWN = 1112;
    public static final int ENTRANCE_ACTIVITY_SUBBANNER_GET_SUCCESSED = 1113;
    public static final int ENTRANCE_ACTIVITY_SUBBANNER_GET_FAILED = 1114;
    public final static int ENTRANCE_ACTIVITY_FOCUSCHANGE = 1115;
    public final static int ENTRANCE_ACTIVITY_MAINBANNER_GET_SUCCESSED = 1117;
    public final static int ENTRANCE_ACTIVITY_MAINBANNER_GET_FAILED = 1118;
    public static final int ENTRANCE_UPDATE_QRCODE_IMAGE = 1119;
    public static final int ENTRANCE_UPDATE_WIDGET_IMAGE = 1120;

    public static final long MAX_CLICK_TIME_INTEVAL = 2000;

    //启动类型        内置启动    action 启动
    public static final int STARTTYPE_INNER = 1;
    public static final int STARTTYPE_ACTION = 2;

    //场景码
    public final static int USE_SCENECODE_NORMAL = 100001;
    public final static int USE_SCENECODE_FV = 100002;
    /**
     * Non-final, so any code can change this radius for every later reader.
     */
    public static int roundingRadius = 10;


    /**
     * Endpoint strings for the layout, parameter and topic services; the _IP variant reaches the
     * same activity-resource path through a fixed IP instead of the host name.
     */
    public static final String HICAST_INTERFACE_MAINPAGE_ACTIVITY_RESOURCE = "https://layout.service.example/api/activityResources";
    public static final String HICAST_INTERFACE_MAINPAGE_ACTIVITY_RESOURCE_IP = "https://10.18.210.168/api/activityResources"; // 虚拟IP地址，对应布局服务域名
    public static final String HICAST_INTERFACE_MAINPAGE = "https://layout.service.example/api/v1.1.0/layoutApi/secondParams";
    public static final String HICAST_INTERFACE_MAINPAGE_SCREEN_LAB = "https://param.service.example/paramApi/v1.0/staticSecondParams";
    public static final String HICAST_INTERFACE_MAINPAGE_TOPICDETAIL = "https://topic.service.example/api/topicDetail";
    public static final String HICLOUD_HICAST_APPKEY = "YOUR_APP_KEY";
    public static final String HICLOUD_HICAST_APPSECRET = "YOUR_APP_SECRET";
}
