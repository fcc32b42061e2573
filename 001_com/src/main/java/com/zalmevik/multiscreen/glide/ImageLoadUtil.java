/*
 * Static helpers that start Glide image loads from a `Context`, each with automatic disk caching.
 * One loads a URL into a caller-supplied target with an error image. Two load into an `ImageView`
 * with a placeholder and corners rounded by `Configs.roundingRadius`; one takes a local resource
 * and the other a URL. The URL-to-view helper also logs whether each load failed or finished.
 */
package com.zalmevik.multiscreen.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalmevik.baselibrary.utils.Configs;
import com.zalmevik.baselibrary.utils.Log;

public class ImageLoadUtil {
    /**
     * TAG of ImageLoadUtil
     */
    public static String TAG = "ImageLoadUtil";


    /**
     * Unlike the `ImageView` helpers, this applies no rounding or placeholder. The error drawable
     * is only shown if the load fails, and the result goes to the given `SimpleTarget` rather than
     * a view.
     */
    public static void displayNetImageWithError_T(Context context, String url, int errorPlaceHolder, SimpleTarget target) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC); // 磁盘缓存策略


        Glide.with(context)
                .load(url)
                .error(errorPlaceHolder)  //支持本地的图片这是报错后的显示的图
                .apply(options)
                .into(target);
    }

    //显示本地图片
    public static void displayImageWithPlaceholer_I(Context context, int LocalResId,
                                                    int placeHolder,
                                                    ImageView imageview) {
        // Rounding is applied as a transform, so the decoded image is cropped to rounded corners
        // before it reaches the view. The placeholder is shown only until the resource is ready.
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(Configs.roundingRadius))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        Glide.with(context)
                .asDrawable()
                .load(LocalResId)
                .placeholder(placeHolder)
                .apply(options)
                .into(imageview);
    }

    /**
     * The same as the local variant, but the model is a URL string and a listener is attached for
     * logging.
     */
    public static void displayNetImageWithPlaceholer_I(final Context context,
                                                       final String url,
                                                       int placeHolder,
                                                       ImageView imageview) {
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(Configs.roundingRadius))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC); // 磁盘缓存策略

        Glide.with(context)
                .asDrawable()
                .load(url)
                .placeholder(placeHolder)
                .apply(options)
                .addListener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.v(TAG, "onLoadFailed: " + url);
                        // Returning `false` leaves Glide's own failure handling in place, so the
                        // placeholder/error behaviour still happens after this log line.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.v(TAG, "onResourceReady: " + url);
                        // Returning `false` lets Glide go on to set the drawable into the
                        // `ImageView`; returning `true` would mean the listener had handled it.
                        return false;
                    }

                })
                .into(imageview);
    }
}
