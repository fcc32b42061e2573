package com.server.serverlibrary.util

import android.graphics.Bitmap
import com.zalmevik.multiscreen.screenhelper.widgets.SemicircleImageView

/**
 * Bitmap helpers of the screen-check page.
 */
object ImageUtil {

    /** A copy of the bitmap with all four corners rounded by radiusPx. */
    @JvmStatic
    fun getRoundedCornerBitmap(bitmap: Bitmap, radiusPx: Int): Bitmap =
        SemicircleImageView.fillet(SemicircleImageView.ALL, bitmap, radiusPx)
}
