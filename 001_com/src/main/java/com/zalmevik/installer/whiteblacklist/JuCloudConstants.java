/*
 * Holds string keys. The two list keys name the global settings entries the service reads and
 * writes. The rest spell field names of WhiteBlackListRequest and are not referenced by the
 * service.
 */
package com.zalmevik.installer.whiteblacklist;

public class JuCloudConstants {
    public static final String TOKEN = "accessToken";
    public static final String LICENSE = "license";
    public static final String CUSTOMER_ID = "customerId";
    public static final String MAC = "mac";
    public static final String DEVICE_ID = "deviceId";
    public static final String TIME_STAMP = "timeStamp";
    public static final String SUBSCRIBER_ID = "subscriberId";
    public static final String APP_VERSION = "appVersion";
    public static final String VERSION_NAME = "appVersionName";
    /**
     * Has the same value as APP_VERSION, so both map to one key.
     */
    public static final String VERSION = "appVersion";
    public static final String SCENE_CODE = "sceneCode";
    public static final String SETTINGS_INSTALL_WHITELIST = "install_white_list";
    public static final String SETTINGS_INSTALL_BLACKLIST = "install_black_list";
    public static final String VERSION_CODE = "appVersionCode";
    public static final String PACKAGE_NAME = "appPackageName";
    public static final String LANGUAGE_ID = "languageId";
    public static final String PRODUCT_CODE = "productCode";
}
