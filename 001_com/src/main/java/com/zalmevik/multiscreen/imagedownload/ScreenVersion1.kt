/*
 * Screen settings for a page entry, with both values kept as raw strings.
 */
package com.zalmevik.multiscreen.imagedownload

import com.google.gson.annotations.SerializedName

data class ScreenVersion1(
    @SerializedName("showLabFlag")
    val showLabFlag: String,
    @SerializedName("guidePic")
    val guidePic: String
)
