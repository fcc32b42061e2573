/*
 * Loads drawable resources into ImageViews through Glide with one shared RequestOptions, built on
 * first use and reused afterwards.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class BitmapUtil {
    private static RequestOptions sRequestOptions = null;

    private static RequestOptions getOption(){
        if (sRequestOptions == null){
            sRequestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false);
        }
        return sRequestOptions;
    }

    public static void setImage(ImageView view, int resId){
        // Using the application context ties the request to the app's lifecycle, not to the
        // lifecycle of the view's Activity.
        Glide.with(view.getContext().getApplicationContext())
                .applyDefaultRequestOptions(getOption())
                .load(resId).into(view);
    }
}
