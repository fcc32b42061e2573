/*
 * Top-level Gson model of a response holding a result code, an md5 string and page entries that
 * each carry screen settings.
 */
package com.zalmevik.multiscreen.imagedownload

import com.google.gson.annotations.SerializedName

data class ScreenLabResult(
    @SerializedName("resultCode")
    val resultCode: Int,
    @SerializedName("pageParams")
    val pageParams: List<PageParam>,
    @SerializedName("md5")
    val md5: String
)
