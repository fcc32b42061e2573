/*
 * Holds the string names of request parameters as public constants, so every use shares one
 * spelling of each key.
 */
package com.bradalor.cloud.sdk.utils;

public class Params {

    public static final String ACTION = "action";

    public static final String LANGUAGEID = "languageId";

    public static final String TIMEZONE = "timezone";

    public static final String FORMAT = "format";

    public static final String APPVERSION = "appVersion";

    public static final String DEVICETYPE = "deviceType";

    public static final String SERVICETYPE = "serviceType";

    /**
     * APIVERSION maps to the key version, not apiVersion.
     */
    public static final String APIVERSION = "version";

    public static final String APPKEY = "appKey";

    public static final String PASSWORD = "password";

    public static final String SIGNONTYPE = "signonType";

    public static final String TIMESTAMP = "timeStamp";

    public static final String RANDSTR = "randStr";

    public static final String APPSECRET = "appSecret";

    public static final String ACCESSTOKEN = "accessToken";

    /**
     * INVOKESOURCE maps to the key sourceType.
     */
    public static final String INVOKESOURCE = "sourceType";

    public static final String LOGINNAME = "loginName";

    /**
     * LANGUAGE_ID and TM_ZONE use snake_case keys, distinct from LANGUAGEID and TIMEZONE above, so
     * the two spellings are separate parameters.
     */
    public static final String LANGUAGE_ID = "language_id";

    public static final String TM_ZONE = "tm_zone";

    public static final String TVMODE = "tv_mode";

    public static final String DEVICEID = "deviceId";
}
