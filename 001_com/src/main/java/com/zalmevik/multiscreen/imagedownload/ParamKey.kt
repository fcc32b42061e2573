/*
 * Parameter key names kept as constants. Each value is exactly the text of its own identifier, so
 * a key's string can be used wherever that name is expected.
 */
package com.zalmevik.multiscreen.imagedownload

/**
 * 参数key
 */
object ParamKey {
    const val appVersionCode = "appVersionCode"
    const val accessToken = "accessToken"
    const val deviceId = "deviceId"
    const val appVersion = "appVersion"
    const val appVersionName = "appVersionName"
    const val productCode = "productCode"
    const val subscriberId = "subscriberId"
    const val languageId = "languageId"
    const val customerId = "customerId"
    /**
     * This is the same text as the serialized sceneCode field of PageParam.
     */
    const val sceneCode = "sceneCode"
    const val timeStamp = "timeStamp"
    const val license = "license"
    const val appPackageName = "appPackageName"
}
