/*
 * Response model shaped like ScreenLabResult but listing video page entries; Gson maps its fields
 * by property name.
 */
package com.zalmevik.multiscreen.imagedownload

data class VideoTutorialResult(
    val resultCode: Int,
    val pageParams: List<PageParams>,
    val md5: String
)
