/*
 * One video entry as parsed. Only videoFilePath is mutable, and it starts as null.
 */
package com.zalmevik.multiscreen.imagedownload

data class Params(
    val code: String,
    val theme: String,
    val videoUrl: String,
    val md5: String,
    val videoName: String,
    var videoFilePath: String? = null
)
