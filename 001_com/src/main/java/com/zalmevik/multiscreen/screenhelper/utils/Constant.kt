/*
 * Shared string and timing constants: service class and package names, a status broadcast action
 * with a status key and start and stop values, a SharedPreferences file name, a server dialog
 * action, a persist.sys property key with two related values, and display labels. None of them are
 * computed, and this object holds no state.
 */
package com.zalmevik.multiscreen.screenhelper.utils

object Constant {

    const val PROXY_SERVICE = "com.zalmevik.hiservice.proxy.ProxyService"
    const val PACKAGE_NAME_SCREEN_HELPER = "com.pelvalor.ru.screenhelper"
    const val CLASSNAME = "com.zalmevik.wifidisplay.WifiDisplayService"
    const val PACKAGE_NAME_HISERVICE = "com.zalmevik.hiservice"
    const val MQTTBROKER_SERVICE = "com.zalmevik.hiservice.mqtt.MosquittoBrokerService"

    const val SHARE_SHARE_PREFERENCES = "ScreenHelper"
    const val ACTION_SCREEN_HELPER_STATUS = "com.zalmevik.action.SCREEN_HELPER_STATUS"
    const val ACTION_KEY_STATUS = "status"
    const val ACTION_VALUE_STATUS_START = "start"
    const val ACTION_VALUE_STATUS_STOP = "stop"
    /**
     * Durations are Long values, the type Handler.postDelayed takes as milliseconds.
     */
    const val TIME_500 = 500L
    const val TIME_1000 = 1000L

    const val SCREEN_CHECK_ACTION = "com.server.serverlibrary.ACTION_SERVER_DIALOG"
    const val FACTORY_MODE_KEY = "persist.sys.tofac_mode"
    const val FACTORY_MODE = "M"
    const val FACTORY_MODE_DEFAULT = "-1"
    const val FACTORY_MODE_STRING = "工厂模式"
    const val HI_PORJ_PHONE = "HI_PORJ_PHONE"

    const val VIDEO_APP_SHOW = "Видео из приложений"
    const val ANDROID_PHONE_SCREEN = "Зеркалирование телефона"

    /**
     * Holds the same text as VIDEO_APP_SHOW.
     */
    const val VIDEO_APP_REAL = "Видео из приложений"
    const val SCREEN_OFF = "Трансляция выключена"
    const val START_SCREEN = " 开始投屏"

}
