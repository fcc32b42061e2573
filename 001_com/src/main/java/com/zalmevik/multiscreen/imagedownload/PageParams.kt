/*
 * One page entry of a video tutorial result: a scene code and its video items.
 */
package com.zalmevik.multiscreen.imagedownload

data class PageParams(
    val params: List<Params>,
    val sceneCode: String
)
