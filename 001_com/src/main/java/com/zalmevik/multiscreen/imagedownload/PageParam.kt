/*
 * Gson model for one page entry, which pairs a scene code with its screen settings.
 */
package com.zalmevik.multiscreen.imagedownload

import com.google.gson.annotations.SerializedName

data class PageParam(
    @SerializedName("screenVersion1")
    val screenVersion1: ScreenVersion1,
    @SerializedName("sceneCode")
    val sceneCode: String
)
