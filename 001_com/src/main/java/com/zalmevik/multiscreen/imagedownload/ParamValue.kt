/*
 * Constant parameter values: a product code, a default of zero written as text, and two scene
 * codes.
 */
package com.zalmevik.multiscreen.imagedownload

/**
 * 参数value
 */
object ParamValue {
    //product code是固定值
    const val productCode = "43"
    const val defaultValue = "0"
    const val sceneCodeVideo = "STATIC_HITOUPING_TUTORIAL_VIDEOS"
    const val sceneCodeLab = "STATIC_HI_SCREEN_CONFIG"
}
