/*
 * Turns an image source (URL string, Uri, byte array, resource id or drawable), plus placeholder
 * resource ids, into Glide requests. Most of these requests go to GlideWrapper, and a few are
 * built on Glide directly. Resource ids are first resolved to drawables by getDrawable, then the
 * request is started, and clipCorner runs afterwards when corners are rounded. init stores a
 * shared request listener and size limits in GlideWrapper's static fields, while hook and setup
 * forward to the GlideManager singleton. Most methods catch Exception, print it and log it through
 * logForDebug rather than throwing.
 */
package com.ju.lib.utils.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ju.lib.utils.glide.ana.GlideAna;
import com.ju.lib.utils.glide.loader.PluginLocalUrlHelper;
import com.ju.lib.utils.log.LogUtil;

import java.util.concurrent.TimeUnit;

public class GlideUtils {

    /**
     * Serves two purposes: it is the Android log tag whose DEBUG level gates logForDebug, and the
     * tag for the LogUtil error line in printException.
     */
    private static final String TAG = "GlideUtils";

    /**
     * Replaces GlideWrapper's shared listener on every call. sMaxWidth and sMaxHeight keep
     * whatever they held before, unlike with the three-argument overload below.
     */
    public static void init(IGlideExceptionHandler iGlideExceptionHandler) {
        GlideWrapper.sGlideRequestListener = new GlideRequestListener(iGlideExceptionHandler);
    }

    /**
     * Returns whatever listener object either init overload last stored, read straight from
     * GlideWrapper's shared static field.
     */
    public static RequestListener getGlideRequestListener() {
        return GlideWrapper.sGlideRequestListener;
    }

    /**
     * Same as the one-argument init, but also writes GlideWrapper's static maximum width and
     * height. A later one-argument init replaces only the listener and leaves these two limits as
     * set here.
     */
    public static void init(IGlideExceptionHandler iGlideExceptionHandler, int maxWidth, int maxHeight) {
        GlideWrapper.sGlideRequestListener = new GlideRequestListener(iGlideExceptionHandler);
        GlideWrapper.sMaxWidth = maxWidth;
        GlideWrapper.sMaxHeight = maxHeight;
    }

    /**
     * Forwards to the GlideManager singleton. Nothing here checks whether init or setup ran first.
     */
    public static void hook(Context context) {
        GlideManager.getInstance().hook(context);
    }

    /**
     * Hands every argument unchanged to the GlideManager singleton. This method itself does not
     * touch the GlideWrapper fields that init writes.
     */
    public static void setup(Context context, int memoryCategory, int divider, int diskMemory,
            DecodeFormat decodeFormat, int maxWidth, int maxHeight) {
        GlideManager.getInstance().setup(context, memoryCategory, divider, diskMemory, decodeFormat, maxWidth,
                maxHeight);
    }

    /**
     * Passes the handle to PluginLocalUrlHelper through its static setter; this class keeps no
     * reference to it.
     */
    public static void setResourcesHandle(IResourcesComponentHandle iResourcesComponentHandle) {
        PluginLocalUrlHelper.setResourcesHandle(iResourcesComponentHandle);
    }

    /**
     * Callback that maps an image URL string to a Resources object. Instances reach this code only
     * through setResourcesHandle.
     */
    public interface IResourcesComponentHandle {

        public Resources getComponentResources(String url);

    }

    /**
     * Delegates with CornerType.NONE and radius 0, so clipCorner leaves the view's outline as it
     * was. Java picks the fixed-arity six-argument overload below, not the varargs one with
     * transformations.
     */
    public static void loadImageView(Context context, String url, int resId, ImageView imageView) {
        loadImageView(context, url, resId, imageView, CornerType.NONE, 0);
    }

    /**
     * A resId of 0 or less yields a null drawable, which is passed on as is. The same drawable
     * fills both drawable positions of loadImageToView, and both flags are false. Corners are
     * clipped only after the request is handed off, so if loadImageToView throws, the catch runs
     * and clipCorner is skipped.
     */
    public static void loadImageView(Context context, String url, int resId, ImageView imageView,
            CornerType cornerType, int radius) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageView(", context, url, resId, imageView, cornerType, radius, ")", drawable);
            GlideWrapper.loadImageToView(context, imageView, url, drawable, drawable, null, false, false, null, null);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            // Nothing is rethrown, so the caller cannot tell the load failed. The stack trace goes
            // to standard error, and logForDebug writes a second line only when debug logging is
            // on for the tag.
            e.printStackTrace();
            logForDebug("loadImageView(", context, url, resId, imageView, ")", e);
        }
    }

    /**
     * Uri sources go through GlideWrapper.loadImageView instead of loadImageToView. Width and
     * height are 0, all three flags are false, and neither scale type nor cache strategy is set.
     * This overload does no corner clipping.
     */
    public static void loadImageView(Context context, Uri url, int resId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageView(", context, url, resId, imageView, ")", drawable);
            GlideWrapper.loadImageView(context, url, imageView, drawable, drawable, null, 0, 0, false, false, false,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, url, resId, imageView, ")", e);
        }
    }

    /**
     * Matches the resource-id loadImageView except that the first flag passed to loadImageToView
     * is true. No corners are clipped.
     */
    public static void loadImageViewForPoster(Context context, String url, int placeResId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            logForDebug("loadImageViewForPoster(", context, url, placeResId, imageView, ")", drawable);
            GlideWrapper.loadImageToView(context, imageView, url, drawable, drawable, null, true, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewForPoster(", context, url, placeResId, imageView, ")", e);
        }
    }

    /**
     * The caller's drawable skips getDrawable and fills both drawable positions, so a null here
     * becomes null in both. The failure log omits the drawable that the entry log includes.
     */
    public static void loadImageViewForPoster(Context context, String url, Drawable placeResDrawable,
            ImageView imageView) {
        try {
            logForDebug("loadImageViewForPoster(", context, url, placeResDrawable, imageView, ")");
            GlideWrapper.loadImageToView(context, imageView, url, placeResDrawable, placeResDrawable, null, true, false,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewForPoster(", context, url, imageView, ")", e);
        }
    }

    /**
     * fragment.getContext() supplies the Context for the resource lookup. That is null for a
     * fragment not attached to a host; getDrawable then logs "context is null" and the load goes
     * ahead with a null drawable. A null fragment throws here and lands in the catch.
     */
    public static void loadImageView(Fragment fragment, String url, int resId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(fragment.getContext(), resId);
            logForDebug("loadImageView(", fragment, url, resId, imageView, ")", drawable);
            // The Drawable overload catches its own loading errors, so this catch only sees
            // failures of getDrawable, such as Resources.NotFoundException for an id that does not
            // exist.
            loadImageView(fragment, url, drawable, imageView);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", fragment, url, resId, imageView, ")", e);
        }
    }

    /**
     * Passes the Fragment itself, not a Context, to loadImageToViewAsBitmap, with both flags false
     * and no scale type or cache strategy.
     */
    public static void loadImageView(Fragment fragment, String url, Drawable drawable, ImageView imageView) {
        try {
            logForDebug("loadImageView(", fragment, url, imageView, ")", drawable);
            GlideWrapper.loadImageToViewAsBitmap(fragment, imageView, url, drawable, drawable, null, false, false, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", fragment, url, imageView, ")", e);
        }
    }

    public static void loadImageViewWithThumb(Context context, String url, int resId, float thumb,
            ImageView imageView) {
        try {
            // resId goes straight into Glide's placeholder(int) without passing through
            // getDrawable, so the zero-or-negative check in getDrawable does not apply here.
            logForDebug("loadImageViewWithThumb(", context, url, resId, thumb, imageView, ")");
            // thumbnail(float) accepts only a multiplier from 0 to 1, and Glide throws outside
            // that range; the catch below absorbs it. resId is the placeholder, and crossFade()
            // uses the default fade. The request is built on Glide
            // directly, so nothing that GlideWrapper adds to its requests applies here.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(thumb).placeholder(resId)
                    .crossFade().into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewWithThumb(", context, url, resId, thumb, imageView, ")", e);
        }
    }

    /**
     * Same call as the basic resource-id load, but with ImageView.ScaleType.CENTER_CROP in the
     * scale-type position. The cache strategy stays null and no corners are clipped.
     */
    public static void loadImageCenterCrop(Context context, String url, int resId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageCenterCrop(", context, url, resId, imageView, ")", drawable);
            GlideWrapper.loadImageToView(context, imageView, url, drawable, drawable, null, false, false,
                    ImageView.ScaleType.CENTER_CROP, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageCenterCrop(", context, url, resId, imageView, ")", e);
        }
    }

    /**
     * Target form of the centre-crop load. loadImageToTarget gets width and height 0 and all three
     * flags false, and the result goes to the caller's BaseTarget.
     */
    public static void loadImageCenterCropWithTarget(Context context, String url, int resId, BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageCenterCropWithTarget(", context, url, resId, baseTarget, ")", drawable);
            GlideWrapper.loadImageToTarget(context, baseTarget, url, drawable, drawable, null, 0, 0, false, false,
                    false, ImageView.ScaleType.CENTER_CROP, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageCenterCropWithTarget(", context, url, resId, baseTarget, ")", e);
        }
    }

    /**
     * Same call as the overload above, with the caller's transformations appended. A call that
     * stops at baseTarget selects the shorter fixed-arity overload, so this one gets an empty
     * array only when the caller passes one explicitly.
     */
    public static void loadImageCenterCropWithTarget(Context context, String url, int resId, BaseTarget baseTarget,
            Transformation<Bitmap>... transformations) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageCenterCropWithTarget(", context, url, resId, baseTarget, ")", drawable);
            GlideWrapper.loadImageToTarget(context, baseTarget, url, drawable, drawable, null, 0, 0, false, false,
                    false, ImageView.ScaleType.CENTER_CROP, null, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageCenterCropWithTarget(", context, url, resId, baseTarget, ")", e);
        }
    }

    /**
     * Differs from the four-argument loadImageCenterCropWithTarget in passing true as the first of
     * the three flags and no scale type.
     */
    public static void loadImageWithTarget(Context context, String url, int resId, BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageWithTarget(", context, url, resId, baseTarget, ")", drawable);
            GlideWrapper.loadImageToTarget(context, baseTarget, url, drawable, drawable, null, 0, 0, true, false, false,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTarget(", context, url, resId, baseTarget, ")", e);
        }
    }

    /**
     * Resolves resId and then delegates. Loading failures are caught inside the Drawable overload,
     * so this catch covers getDrawable alone.
     */
    public static void loadImageAsBitmap(Context context, String url, int resId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageAsBitmap(", context, url, resId, imageView, ")", drawable);
            loadImageAsBitmap(context, url, drawable, imageView);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageAsBitmap(", context, url, resId, imageView, ")", e);
        }
    }

    /**
     * Uses the shorter loadImageToViewAsBitmap form: the two drawables, a null listener and one
     * more null, with no flags, size or corners.
     */
    public static void loadImageAsBitmap(Context context, String url, Drawable drawable, ImageView imageView) {
        try {
            logForDebug("loadImageAsBitmap(", context, url, drawable, imageView, ")");
            GlideWrapper.loadImageToViewAsBitmap(context, imageView, url, drawable, drawable, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageAsBitmap(", context, url, drawable, imageView, ")", e);
        }
    }

    /**
     * Differs from the basic resource-id load only in its second flag, which is true here.
     */
    public static void loadImageSkipMemory(Context context, String url, int placeResId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            logForDebug("loadImageSkipMemory(", context, url, placeResId, imageView, ")", drawable);
            GlideWrapper.loadImageToView(context, imageView, url, drawable, drawable, null, false, true, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageSkipMemory(", context, url, placeResId, imageView, ")", e);
        }
    }

    /**
     * Resolves placeResId and delegates; the Drawable overload below has its own catch for loading
     * failures.
     */
    public static void loadImageViewSkipCache(Context context, String url, int placeResId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            logForDebug("loadImageViewSkipCache(", context, url, placeResId, imageView, ")", drawable);
            loadImageViewSkipCache(context, url, drawable, imageView);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewSkipCache(", context, url, placeResId, imageView, ")", e);
        }
    }

    /**
     * Passes DiskCacheStrategy.NONE, Glide's setting for caching nothing on disk, in the strategy
     * position. The scale type stays null and both flags are false.
     */
    public static void loadImageViewSkipCache(Context context, String url, Drawable placeDrawable,
            ImageView imageView) {
        try {
            logForDebug("loadImageViewSkipCache(", context, url, placeDrawable, imageView, ")");
            GlideWrapper.loadImageToView(context, imageView, url, placeDrawable, placeDrawable, null, false, false,
                    null, DiskCacheStrategy.NONE);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewSkipCache(", context, url, placeDrawable, imageView, ")", e);
        }
    }

    /**
     * Logs before resolving anything. placeResId and resId are resolved separately, so the two
     * drawable positions can hold different drawables. True goes in the first and third flags.
     */
    public static void loadImageSkipMemoryWithTarget(Context context, String url, int placeResId, int resId,
            BaseTarget baseTarget) {
        try {
            logForDebug("loadImageSkipMemoryWithTarget(", context, url, placeResId, resId, baseTarget, ")");
            Drawable placeDrawable = getDrawable(context, placeResId);
            Drawable errorDrawable = getDrawable(context, resId);
            GlideWrapper.loadImageToTarget(context, baseTarget, url, placeDrawable, errorDrawable, null, 0, 0, true, false,
                    true, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageSkipMemoryWithTarget(", context, url, placeResId, resId, baseTarget, ")", e);
        }
    }

    /**
     * Delegates with no corners. Despite its name, placeResId is a Drawable, and it fills both
     * drawable positions in the overload below.
     */
    public static void loadImageView(Context context, String url, Drawable placeResId, ImageView imageView) {
        loadImageView(context, url, placeResId, imageView, CornerType.NONE, 0);
    }

    /**
     * Same flow as the resource-id version, but the Drawable is used as given. clipCorner again
     * runs only if loadImageToView returns normally.
     */
    public static void loadImageView(Context context, String url, Drawable placeResId, ImageView imageView,
            CornerType cornerType, int radius) {
        try {
            logForDebug("loadImageView(", context, url, placeResId, imageView, cornerType, radius, ")");
            GlideWrapper.loadImageToView(context, imageView, url, placeResId, placeResId, null, false, false, null,
                    null);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, url, placeResId, imageView, cornerType, radius, ")", e);
        }
    }

    /**
     * The Android resource resourceId is the image being loaded, passed as the model. resId only
     * supplies the drawable positions. Width and height are 0, all flags are false, and the disk
     * strategy is DiskCacheStrategy.NONE.
     */
    public static void loadImageView(Context context, int resourceId, int resId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageView(", context, resourceId, resId, imageView, ")", drawable);
            GlideWrapper.loadImageToView(context, imageView, resourceId, drawable, drawable, null, 0, 0, false, false,
                    false, null, DiskCacheStrategy.NONE);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, resourceId, resId, imageView, ")", e);
        }
    }

    /**
     * Passes width and height through to loadImageToView together with DiskCacheStrategy.NONE. All
     * three flags are false and no scale type is set. A size of 0 goes through unchanged, the same
     * value the unsized overloads pass.
     */
    public static void loadImageViewWithLargeNoCache(Context context, String url, int resId, ImageView imageView,
            int width, int height) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageViewWithLargeNoCache(", context, url, resId, imageView, width, height, ")",
                    drawable);
            GlideWrapper.loadImageToView(context, imageView, url, drawable, drawable, null, width, height, false, false,
                    false, null, DiskCacheStrategy.NONE);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewWithLargeNoCache(", context, url, resId, imageView, width, height, ")", e);
        }
    }

    /**
     * Uri form of the sized no-cache load, through GlideWrapper.loadImageView. Unlike the String
     * version, it sets the third flag to true.
     */
    public static void loadImageViewWithLargeNoCache(Context context, Uri uri, int resId, ImageView imageView,
            int width, int height) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageViewWithLargeNoCache(", context, uri, resId, imageView, width, height, ")",
                    drawable);
            GlideWrapper.loadImageView(context, uri, imageView, drawable, drawable, null, width, height, false, false,
                    true, null, DiskCacheStrategy.NONE);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewWithLargeNoCache(", context, uri, resId, imageView, width, height, ")", e);
        }
    }

    /**
     * Sized counterpart of the four-argument resource-image load, again with
     * DiskCacheStrategy.NONE and all flags false.
     */
    public static void loadImageView(Context context, int resourceId, int resId, ImageView imageView, int width,
            int height) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageView(", context, resourceId, resId, imageView, width, height, ")", drawable);
            GlideWrapper.loadImageToView(context, imageView, resourceId, drawable, drawable, null, width, height, false,
                    false, false, null, DiskCacheStrategy.NONE);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, resourceId, resId, imageView, width, height, ")", e);
        }
    }

    /**
     * Resolves resId and delegates; loading failures are caught inside the Drawable overload
     * below.
     */
    public static void loadImageView(Context context, String url, int resId, ImageView imageView, int width,
            int height) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageView(", context, url, resId, imageView, width, height, ")", drawable);
            loadImageView(context, url, drawable, imageView, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, url, resId, imageView, width, height, ")", e);
        }
    }

    /**
     * Unlike the sized resource-id loads above, this passes null in the strategy position rather
     * than DiskCacheStrategy.NONE.
     */
    public static void loadImageView(Context context, String url, Drawable placeResId, ImageView imageView, int width,
            int height) {
        try {
            logForDebug("loadImageView(", context, url, placeResId, imageView, width, height, ")", placeResId);
            GlideWrapper.loadImageToView(context, imageView, url, placeResId, placeResId, null, width, height, false,
                    false, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, url, placeResId, imageView, width, height, ")", e);
        }
    }

    /**
     * Same call as loadImageCenterCrop, with ImageView.ScaleType.FIT_CENTER in the scale-type
     * position.
     */
    public static void loadImageFitCenter(Context context, String url, int resId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageFitCenter(", context, url, resId, imageView, ")", drawable);
            GlideWrapper.loadImageToView(context, imageView, url, drawable, drawable, null, false, false,
                    ImageView.ScaleType.FIT_CENTER, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageFitCenter(", context, url, resId, imageView, ")", e);
        }
    }

    /**
     * Sized FIT_CENTER load: width and height pass through, all flags are false, and the cache
     * strategy is null.
     */
    public static void loadImageFitCenter(Context context, String url, int resId, ImageView imageView, int width,
            int height) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageFitCenter(", context, url, resId, imageView, width, height, ")", drawable);
            GlideWrapper.loadImageToView(context, imageView, url, drawable, drawable, null, width, height, false, false,
                    false, ImageView.ScaleType.FIT_CENTER, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageFitCenter(", context, url, resId, imageView, width, height, ")", e);
        }
    }

    /**
     * A four-argument call selects the fixed-arity Fragment overload at the top instead, so this
     * overload sees an empty array only when one is passed explicitly. A null array throws on
     * length and lands in the catch.
     */
    public static void loadImageView(Fragment fragment, String url, int resId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        try {
            logForDebug("load(", fragment, url, resId, imageView, transformations, ")");
            Drawable drawable = getDrawable(fragment.getContext(), resId);
            // The single flag passed to GlideWrapper.load depends on the array. With one or more
            // transformations it is false; with none it is true.
            if (transformations.length > 0) {
                GlideWrapper.load(fragment, imageView, url, drawable, drawable, null, 0, 0, false, null,
                        transformations);
            } else {
                GlideWrapper.load(fragment, imageView, url, drawable, drawable, null, 0, 0, true, null,
                        transformations);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", fragment, url, resId, imageView, transformations, ")", e);
        }
    }

    /**
     * Fills in the default corner arguments and forwards the array unchanged to the seven-argument
     * overload.
     */
    public static void loadImageView(Context context, String url, int resId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        loadImageView(context, url, resId, imageView, CornerType.NONE, 0, transformations);
    }

    /**
     * Resolves resId here and hands off to the private load, which catches its own errors and does
     * the corner clipping. This catch therefore only sees getDrawable failures.
     */
    public static void loadImageView(Context context, String url, int resId, ImageView imageView, CornerType cornerType,
            int radius, Transformation<Bitmap>... transformations) {
        try {
            Drawable drawable = getDrawable(context, resId);
            load(context, url, drawable, imageView, cornerType, radius, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, url, resId, imageView, cornerType, radius, transformations, ")", e);
        }
    }

    public static void loadImageView(Context context, String url, Drawable placeResId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        loadImageView(context, url, placeResId, imageView, CornerType.NONE, 0, transformations);
    }

    /**
     * Logs once here, outside the try, and again inside load, so a debug trace shows two entries
     * for one call.
     */
    public static void loadImageView(Context context, String url, Drawable placeResId, ImageView imageView,
            CornerType cornerType, int radius, Transformation<Bitmap>... transformations) {
        logForDebug("loadImageView(", context, url, placeResId, imageView, cornerType, radius, transformations, ")");
        try {
            load(context, url, placeResId, imageView, cornerType, radius, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, url, placeResId, imageView, cornerType, radius, transformations, ")",
                    e);
        }
    }

    private static void load(Context context, String url, Drawable placeResId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        load(context, url, placeResId, imageView, CornerType.NONE, 0, transformations);
    }

    /**
     * Shared body for the transformation loads. Both flags are false, there is no scale type or
     * strategy, and the transformations are appended. Corners are clipped once loadImageToView
     * returns.
     */
    private static void load(Context context, String url, Drawable placeResId, ImageView imageView,
            CornerType cornerType, int radius, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("load(", context, url, placeResId, imageView, cornerType, radius, transformations, ")");
            GlideWrapper.loadImageToView(context, imageView, url, placeResId, placeResId, null, false, false, null,
                    null, transformations);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("load(", context, url, placeResId, imageView, cornerType, radius, transformations, ")", e);
        }
    }

    /**
     * Returns at once for a null type or view. For any type except NONE on API 21 and newer, it
     * installs an outline provider and turns on outline clipping. NONE and older releases leave
     * the view's existing provider and clipping unchanged. The outline reads the view's size each
     * time the framework asks for it, so calling this before layout works. For LEFT_TOP on a 100
     * by 50 view with radius 10, the rect is 0,0 to 110,60, and only the top-left rounded corner
     * falls inside the view.
     */
    public static void clipCorner(final CornerType cornerType, View view, final int radius) {
        if (cornerType == null || view == null) return;
        if (cornerType != CornerType.NONE && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Edges that should stay square are pushed outside the view by the radius.
                    switch (cornerType) {
                        case ALL:
                            // ALL is the one case whose rect matches the view exactly, so all four
                            // corners are rounded.
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                            break;
                        case LEFT_TOP:
                            outline.setRoundRect(0, 0, view.getWidth() + radius, view.getHeight() + radius, radius);
                            break;
                        case RIGHT_TOP:
                            outline.setRoundRect(-radius, 0, view.getWidth(), view.getHeight() + radius, radius);
                            break;
                        case RIGHT_BOTTOM:
                            outline.setRoundRect(-radius, -radius, view.getWidth(), view.getHeight(), radius);
                            break;
                        case LEFT_BOTTOM:
                            outline.setRoundRect(0, -radius, view.getWidth() + radius, view.getHeight(), radius);
                            break;
                        case LEFT:
                            outline.setRoundRect(0, 0, view.getWidth() + radius, view.getHeight(), radius);
                            break;
                        case TOP:
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + radius, radius);
                            break;
                        case RIGHT:
                            // One-side cases push only the opposite edge out. For RIGHT with
                            // radius 10, the rect starts at x -10, so the two left corners fall
                            // outside the view and are cut square.
                            outline.setRoundRect(-radius, 0, view.getWidth(), view.getHeight(), radius);
                            break;
                        case BOTTOM:
                            outline.setRoundRect(0, -radius, view.getWidth(), view.getHeight(), radius);
                            break;
                    }
                }
            });
            // Clipping makes drawing follow the outline. Without this call, the outline would
            // shape only the elevation shadow.
            view.setClipToOutline(true);
        }
    }

    /**
     * The byte array named url is the model given to loadImageToView; default corner arguments are
     * filled in.
     */
    public static void loadImageView(Context context, byte[] url, int resId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        loadImageView(context, url, resId, imageView, CornerType.NONE, 0, transformations);
    }

    /**
     * Logs before resolving resId. Width and height are 0, all three flags are false, and there is
     * no scale type or strategy; corners are clipped afterwards.
     */
    public static void loadImageView(Context context, byte[] url, int resId, ImageView imageView, CornerType cornerType,
            int radius, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageView(", context, url, resId, imageView, cornerType, radius, transformations, ")");
            Drawable drawable = getDrawable(context, resId);
            GlideWrapper.loadImageToView(context, imageView, url, drawable, drawable, null, 0, 0, false, false, false,
                    null, null, transformations);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, url, resId, imageView, cornerType, radius, transformations, ")", e);
        }
    }

    /**
     * Fills in the default corners and forwards the transformation array unchanged.
     */
    public static void loadImageAsBitmap(Context context, String url, int resId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        loadImageAsBitmap(context, url, resId, imageView, CornerType.NONE, 0, transformations);
    }

    /**
     * Resolves resId and delegates. The Drawable overload catches load failures and runs
     * clipCorner itself.
     */
    public static void loadImageAsBitmap(Context context, String url, int resId, ImageView imageView,
            CornerType cornerType, int radius, Transformation<Bitmap>... transformations) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadImageAsBitmap(", context, url, resId, imageView, cornerType, radius, transformations, ")",
                    drawable);
            loadImageAsBitmap(context, url, drawable, imageView, cornerType, radius, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageAsBitmap(", context, url, resId, imageView, cornerType, radius, transformations, ")",
                    e);
        }
    }

    /**
     * Uses the short loadImageToViewAsBitmap form with the transformations appended, then clips
     * the corners. The entry log puts the drawable after the closing parenthesis instead of among
     * the arguments.
     */
    public static void loadImageAsBitmap(Context context, String url, Drawable placeResId, ImageView imageView,
            CornerType cornerType, int radius, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageAsBitmap(", context, url, imageView, cornerType, radius, transformations, ")",
                    placeResId);
            GlideWrapper.loadImageToViewAsBitmap(context, imageView, url, placeResId, placeResId, null, null,
                    transformations);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageAsBitmap(", context, url, imageView, cornerType, radius, transformations, ")", e);
        }
    }

    /**
     * Resource-image load with transformations and DiskCacheStrategy.NONE. Unlike the overload
     * below, it clips no corners.
     */
    public static void loadImageView(Context context, int resourceId, int resId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageView(", context, resourceId, resId, imageView, transformations, ")");
            Drawable drawable = getDrawable(context, resId);
            GlideWrapper.loadImageToView(context, imageView, resourceId, drawable, drawable, null, 0, 0, false, false,
                    false, null, DiskCacheStrategy.NONE, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, resourceId, resId, imageView, transformations, ")", e);
        }
    }

    /**
     * resourceId is resolved to a drawable, and that drawable becomes the model; resId fills both
     * drawable positions. The strategy here is null, not NONE. A resourceId of 0 or less makes the
     * model null.
     */
    public static void loadImageView(Context context, int resourceId, int resId, ImageView imageView,
            CornerType cornerType, int radius, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageView(", context, resourceId, resId, imageView, cornerType, radius, transformations,
                    ")");
            Drawable placeDrawable = getDrawable(context, resourceId);
            Drawable drawable = getDrawable(context, resId);
            GlideWrapper.loadImageToView(context, imageView, placeDrawable, drawable, drawable, null, 0, 0, false,
                    false, false, null, null, transformations);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, resourceId, resId, imageView, cornerType, radius, transformations,
                    ")", e);
        }
    }

    /**
     * The drawable resolved from resId is the model, and the caller's drawable fills both drawable
     * positions. Corners are clipped after the load starts.
     */
    public static void loadImageView(Context context, int resId, Drawable placeResIdDrawable, ImageView imageView,
            CornerType cornerType, int radius, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageView(", context, resId, imageView, cornerType, radius, transformations, ")");
            GlideWrapper.loadImageToView(context, imageView, getDrawable(context, resId), placeResIdDrawable,
                    placeResIdDrawable, null, 0, 0, false, false, false, null, null, transformations);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageView(", context, resId, imageView, cornerType, radius, transformations, ")", e);
        }
    }

    /**
     * Fills in the default corners; the int overload below resolves resId as the second-position
     * drawable.
     */
    public static void loadImageViewNoPlace(Context context, String url, int resId, ImageView imageView) {
        loadImageViewNoPlace(context, url, resId, imageView, CornerType.NONE, 0);
    }

    /**
     * Resolves errorResId and delegates; the Drawable overload catches load failures itself.
     */
    public static void loadImageViewNoPlace(Context context, String url, int errorResId, ImageView imageView,
            CornerType cornerType, int radius) {
        try {
            Drawable errorDrawable = getDrawable(context, errorResId);
            logForDebug("loadImageViewNoPlace(", context, url, errorResId, imageView, cornerType, radius, ")",
                    errorDrawable);
            loadImageViewNoPlace(context, url, errorDrawable, imageView, cornerType, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewNoPlace(", context, url, errorResId, imageView, cornerType, radius, ")", e);
        }
    }

    /**
     * Puts null in the first drawable position and the caller's drawable in the second, where most
     * String loads put one drawable in both. Corners are clipped afterwards.
     */
    public static void loadImageViewNoPlace(Context context, String url, Drawable errorResId, ImageView imageView,
            CornerType cornerType, int radius) {
        try {
            logForDebug("loadImageViewNoPlace(", context, url, errorResId, imageView, cornerType, radius, ")");
            GlideWrapper.loadImageToView(context, imageView, url, null, errorResId, null, false, false, null, null);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewNoPlace(", context, url, errorResId, imageView, cornerType, radius, ")", e);
        }
    }

    /**
     * Same flag rule as the Fragment loadImageView with transformations: true for an empty array,
     * false otherwise. The first drawable position is null.
     */
    public static void loadImageViewNoPlace(Fragment fragment, String url, int errorResId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageViewNoPlace(", fragment, url, errorResId, imageView, transformations, ")");
            Drawable errorDrawable = getDrawable(fragment.getContext(), errorResId);
            if (transformations.length > 0) {
                GlideWrapper.load(fragment, imageView, url, null, errorDrawable, null, 0, 0, false, null,
                        transformations);
            } else {
                GlideWrapper.load(fragment, imageView, url, null, errorDrawable, null, 0, 0, true, null,
                        transformations);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewNoPlace(", fragment, url, errorResId, imageView, transformations, ")", e);
        }
    }

    /**
     * Context form with transformations. Both flags stay false whatever the array length, and no
     * corners are clipped.
     */
    public static void loadImageViewNoPlace(Context context, String url, int errorResId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageViewNoPlace(", context, url, errorResId, imageView, transformations, ")");
            Drawable errorDrawable = getDrawable(context, errorResId);
            GlideWrapper.loadImageToView(context, imageView, url, null, errorDrawable, null, false, false, null, null,
                    transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewNoPlace(", context, url, errorResId, imageView, transformations, ")", e);
        }
    }

    /**
     * Mirror of the NoPlace loads: the resolved drawable goes in the first position and null in
     * the second.
     */
    public static void loadImageViewNoError(Context context, String url, int placeResId, ImageView imageView) {
        try {
            Drawable placeDrawable = getDrawable(context, placeResId);
            logForDebug("loadImageViewNoError(", context, url, placeResId, imageView, ")", placeDrawable);
            GlideWrapper.loadImageToView(context, imageView, url, placeDrawable, null, null, false, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewNoError(", context, url, placeResId, imageView, ")", e);
        }
    }

    /**
     * Fills in the default corners and forwards the transformations unchanged.
     */
    public static void loadImageViewNoError(Context context, String url, int placeResId, ImageView imageView,
            Transformation<Bitmap>... transformations) {
        loadImageViewNoError(context, url, placeResId, imageView, CornerType.NONE, 0, transformations);
    }

    /**
     * Resolves placeResId and delegates. The Drawable overload below does the loading, the
     * clipping and its own exception handling.
     */
    public static void loadImageViewNoError(Context context, String url, int placeResId, ImageView imageView,
            CornerType cornerType, int radius, Transformation<Bitmap>... transformations) {
        try {
            Drawable placeDrawable = getDrawable(context, placeResId);
            logForDebug("loadImageViewNoError(", context, url, placeResId, imageView, cornerType, radius,
                    transformations, ")", placeDrawable);
            loadImageViewNoError(context, url, placeDrawable, imageView, cornerType, radius, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewNoError(", context, url, placeResId, imageView, cornerType, radius,
                    transformations, ")", e);

        }
    }

    /**
     * The drawable goes in the first position and null in the second, the transformations are
     * appended, and the corners are clipped. The failure log leaves out the drawable.
     */
    public static void loadImageViewNoError(Context context, String url, Drawable placeDrawable, ImageView imageView,
            CornerType cornerType, int radius, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageViewNoError(", context, url, placeDrawable, imageView, cornerType, radius,
                    transformations, ")");
            GlideWrapper.loadImageToView(context, imageView, url, placeDrawable, null, null, false, false, null, null,
                    transformations);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewNoError(", context, url, imageView, cornerType, radius, transformations, ")", e);

        }
    }

    /**
     * Glide.with(context) returns the request manager for that Context. The recursive form also
     * pauses the managers of fragments beneath it. Glide.with throws for a destroyed Activity, and
     * the catch absorbs that.
     */
    public static void pauseRequestsRecursive(Context context) {
        try {
            logForDebug("pauseRequestsRecursive(", context, ")");
            Glide.with(context).pauseRequestsRecursive();
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("pauseRequestsRecursive(", context, ")", e);
        }
    }

    /**
     * Resumes the manager from Glide.with(context) and its descendant managers. It reaches the
     * same managers as pauseRequestsRecursive only when given the same Context.
     */
    public static void resumeRequestsRecursive(Context context) {
        try {
            logForDebug("resumeRequestsRecursive(", context, ")");
            Glide.with(context).resumeRequestsRecursive();
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("resumeRequestsRecursive(", context, ")", e);
        }
    }

    /**
     * Resolves the drawable through fragment.getContext() and delegates to the Drawable overload,
     * which has its own catch.
     */
    public static void loadGifImageView(Fragment fragment, String url, int resId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(fragment.getContext(), resId);
            logForDebug("loadGifImageView(", fragment, url, resId, imageView, ")", drawable);
            loadGifImageView(fragment, url, drawable, imageView);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifImageView(", fragment, url, resId, imageView, ")", e);
        }
    }

    /**
     * Unlike the Context GIF loads, this passes true as the second flag. DiskCacheStrategy.SOURCE
     * is Glide's setting for caching the original fetched data.
     */
    public static void loadGifImageView(Fragment fragment, String url, Drawable placeDrawable, ImageView imageView) {
        try {
            logForDebug("loadGifImageView(", fragment, url, placeDrawable, imageView, ")", placeDrawable);
            GlideWrapper.loadGifImageView(fragment, url, imageView, placeDrawable, placeDrawable, null, 0, 0, false,
                    true, false, null, DiskCacheStrategy.SOURCE);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifImageView(", fragment, url, placeDrawable, imageView, ")", e);
        }
    }

    public static void loadGifImageView(Context context, String url, int resId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadGifImageView(", context, url, resId, imageView, ")", drawable);
            // Delegates; loading failures are caught inside the Drawable overload below.
            loadGifImageView(context, url, drawable, imageView);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifImageView(", context, url, resId, imageView, ")", e);
        }
    }

    public static void loadGifImageView(Context context, String url, Drawable placeResId, ImageView imageView) {
        try {
            logForDebug("loadGifImageView(", context, url, placeResId, imageView, ")");
            // GIF load through GlideWrapper.loadGifImageView with DiskCacheStrategy.SOURCE, size 0
            // and all flags false.
            GlideWrapper.loadGifImageView(context, url, imageView, placeResId, placeResId, null, 0, 0, false, false,
                    false, null, DiskCacheStrategy.SOURCE);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifImageView(", context, url, imageView, ")", e);
        }
    }

    /**
     * Sized GIF load. Width and height pass through, with the same SOURCE strategy and all flags
     * false.
     */
    public static void loadGifImageView(Context context, String url, int placeResId, int width, int height,
            ImageView imageView) {
        try {
            logForDebug("loadGifImageView(", context, url, placeResId, width, height, imageView, ")");
            Drawable drawable = getDrawable(context, placeResId);
            GlideWrapper.loadGifImageView(context, url, imageView, drawable, drawable, null, width, height, false,
                    false, false, null, DiskCacheStrategy.SOURCE);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifImageView(", context, url, placeResId, width, height, imageView, ")", e);
        }
    }

    /**
     * GIF from an Android resource id. Unlike the URL GIF loads, it passes a null strategy.
     */
    public static void loadGifImageView(Context context, int resourceId, int resId, ImageView imageView) {
        try {
            Drawable drawable = getDrawable(context, resId);
            logForDebug("loadGifImageView(", context, resourceId, resId, imageView, ")", drawable);
            GlideWrapper.loadGifImageView(context, resourceId, imageView, drawable, drawable, null, 0, 0, false, false,
                    false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifImageView(", context, resourceId, resId, imageView, ")", e);
        }

    }

    /**
     * Pauses only the manager for this Context; managers of child fragments keep running.
     */
    public static void pauseRequests(Context context) {
        try {
            logForDebug("pauseRequests(", context, ")");
            Glide.with(context).pauseRequests();
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("pauseRequests(", context, ")", e);
        }
    }

    /**
     * Resumes only the manager for this Context, not its descendants.
     */
    public static void resumeRequests(Context context) {
        try {
            logForDebug("resumeRequests(", context, ")");
            Glide.with(context).resumeRequests();
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("resumeRequests(", context, ")", e);
        }
    }

    /**
     * Forwards the destroy callback to the manager for this Context, which clears the requests it
     * tracks. With the application context, that is the app-wide manager.
     */
    public static void onDestroy(Context context) {
        try {
            logForDebug("onDestroy(", context, ")");
            Glide.with(context).onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("onDestroy(", context, ")", e);
        }
    }

    /**
     * Glide.get returns the process-wide instance, so this empties the shared memory cache and
     * bitmap pool for every screen, not just this Context. Glide requires the main thread for
     * this; off it, Glide's check throws and the catch logs it.
     */
    public static void clearMemory(Context context) {
        try {
            logForDebug("clearMemory(", context, ")");
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("clearMemory(", context, ")", e);
        }
    }

    /**
     * Loads into the caller's target at the given size, with all flags false and no scale type or
     * strategy. The transformation, null or not, is appended as given.
     */
    public static void loadDrawableWithTarget(Context context, String url, int placeResId, int width, int height,
            BaseTarget baseTarget, BitmapTransformation transformation) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            logForDebug("loadDrawableWithTarget(", context, url, placeResId, width, height, baseTarget, transformation,
                    ")", drawable);
            GlideWrapper.loadImageToTarget(context, baseTarget, url, drawable, drawable, null, width, height, false, false,
                    false, null, null, transformation);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadDrawableWithTarget(", context, url, placeResId, width, height, baseTarget, transformation,
                    ")", e);
        }
    }

    public static void loadDrawableWithTarget(Context context, String url, int placeResId, int width, int height,
            BaseTarget baseTarget) {
        // Delegates with a null BitmapTransformation.
        loadDrawableWithTarget(context, url, placeResId, width, height, baseTarget, null);
    }

    public static void loadImageWithTargetAsBitmap(Context context, String url, int placeResId, int width, int height,
            BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            logForDebug("loadImageWithTargetAsBitmap(", context, url, placeResId, width, height, baseTarget, ")",
                    drawable);
            // loadAsBitMap with the first flag true and no strategy or transformations;
            // loadImageAsBitmapWithTarget makes the identical call.
            GlideWrapper.loadAsBitMap(context, url, baseTarget, drawable, drawable, null, width, height, true,
                    false, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTargetAsBitmap(", context, url, placeResId, width, height, baseTarget, ")", e);
        }
    }

    /**
     * Sized target load with the first flag true and one drawable in both positions.
     */
    public static void loadImageWithTarget(Context context, String url, int placeResId, int width, int height,
            BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            logForDebug("loadImageWithTarget(", context, url, placeResId, width, height, baseTarget, ")", drawable);
            GlideWrapper.loadImageToTarget(context, baseTarget, url, drawable, drawable, null, width, height, true,
                    false, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTarget(", context, url, placeResId, width, height, baseTarget, ")", e);
        }
    }

    /**
     * The caller's listener goes in the listener position instead of null. The first flag is true.
     */
    public static void loadImageWithAll(Context context, String url, int placeResId, int width, int height,
            RequestListener listener, BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            logForDebug("loadImageWithAll(", context, url, placeResId, width, height, listener, baseTarget, ")",
                    drawable);
            GlideWrapper.loadImageToTarget(context, baseTarget, url, drawable, drawable, listener, width, height,
                    true, false, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithAll(", context, url, placeResId, width, height, listener, baseTarget, ")", e);
        }
    }

    /**
     * Same as the overload above with transformations appended, but with false as the first flag.
     */
    public static void loadImageWithAll(Context context, String url, int placeResId, int width, int height,
            RequestListener listener, BaseTarget baseTarget, Transformation<Bitmap>... transformations) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            logForDebug("loadImageWithAll(", context, url, placeResId, width, height, listener, baseTarget,
                    transformations, ")", drawable);
            GlideWrapper.loadImageToTarget(context, baseTarget, url, drawable, drawable, listener, width, height,
                    false, false, false, null, null, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithAll(", context, url, placeResId, width, height, listener, baseTarget,
                    transformations, ")", e);
        }
    }

    /**
     * Makes the same loadAsBitMap call as the six-argument loadImageWithTargetAsBitmap.
     */
    public static void loadImageAsBitmapWithTarget(Context context, String url, int placeResId, int width, int height,
            BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            logForDebug("loadImageAsBitmapWithTarget(", context, url, placeResId, width, height, baseTarget, ")",
                    drawable);
            GlideWrapper.loadAsBitMap(context, url, baseTarget, drawable, drawable, null, width, height, true,
                    false, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageAsBitmapWithTarget(", context, url, placeResId, width, height, baseTarget, ")", e);
        }
    }

    /**
     * Fragment form of the sized target load; the drawable is resolved through
     * fragment.getContext().
     */
    public static void loadImageWithTarget(Fragment fragment, String url, int placeResId, int width, int height,
            BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(fragment.getContext(), placeResId);
            logForDebug("loadImageWithTarget(", fragment, url, placeResId, width, height, baseTarget, ")", drawable);
            GlideWrapper.loadImageToTarget(fragment, baseTarget, url, drawable, drawable, null, width, height, true,
                    false, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTarget(", fragment, url, placeResId, width, height, baseTarget, ")", e);
        }
    }

    /**
     * Same flag rule as the other Fragment overloads with transformations, false when any are
     * given and true otherwise, here with width and height passed on.
     */
    public static void loadImageWithTarget(Fragment fragment, String url, int placeResId, int width, int height,
            BaseTarget baseTarget, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageWithTarget(", fragment, url, placeResId, width, height, baseTarget, transformations,
                    ")");
            Drawable drawable = getDrawable(fragment.getContext(), placeResId);
            if (transformations.length > 0) {
                GlideWrapper.load(fragment, baseTarget, url, drawable, drawable, null, width, height, false, null,
                        transformations);
            } else {
                GlideWrapper.load(fragment, baseTarget, url, drawable, drawable, null, width, height, true, null,
                        transformations);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTarget(", fragment, url, placeResId, width, height, baseTarget, transformations,
                    ")", e);
        }
    }

    /**
     * Records the URL with GlideAna before the load. The disk strategy comes from
     * GlideManager.getStrategy for this width, height and url and is evaluated after beginRequest.
     * If beginRequest throws, loadAsBitMap never runs.
     */
    public static void loadImageWithTargetAsBitmap(Context context, String url, int placeResId, int width, int height,
            BaseTarget baseTarget, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageWithTargetAsBitmap(", context, url, placeResId, width, height, baseTarget,
                    transformations, ")");
            Drawable drawable = getDrawable(context, placeResId);
            GlideAna.getInstance().beginRequest(url);
            GlideWrapper.loadAsBitMap(context, url, baseTarget, drawable, drawable, null, width, height, true,
                    false, false, null, GlideManager.getInstance().getStrategy(width, height, url),
                    transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTargetAsBitmap(", context, url, placeResId, width, height, baseTarget,
                    transformations, ")", e);
        }
    }

    /**
     * The caller's drawable fills both drawable positions. The two ints placeResId and resId are
     * passed where the overload above passes width and height, both to loadAsBitMap and to
     * getStrategy. The drawable appears twice in the entry log.
     */
    public static void loadImageWithTargetAsBitmap(Context context, String url, Drawable drawable, int placeResId,
            int resId, BaseTarget baseTarget, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageWithTargetAsBitmap(", context, url, drawable, placeResId, resId, baseTarget,
                    transformations, ")", drawable);
            GlideAna.getInstance().beginRequest(url);
            GlideWrapper.loadAsBitMap(context, url, baseTarget, drawable, drawable, null, placeResId, resId, true,
                    false, false, null, GlideManager.getInstance().getStrategy(placeResId, resId, url),
                    transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTargetAsBitmap(", context, url, drawable, placeResId, resId, baseTarget,
                    transformations, ")", e);
        }
    }

    /**
     * Place and error ids are resolved separately, so the target can receive two different
     * drawables. The first flag is true.
     */
    public static void loadImageWithTarget(Context context, String url, int placeResId, int errorResId, int width,
            int height, BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(context, placeResId);
            Drawable errorDrawable = getDrawable(context, errorResId);
            logForDebug("loadImageWithTarget(", context, url, placeResId, errorResId, width, height, baseTarget, ")",
                    drawable, errorDrawable);
            GlideWrapper.loadImageToTarget(context, baseTarget, url, drawable, errorDrawable, null, width, height,
                    true, false, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTarget(", context, url, placeResId, errorResId, width, height, baseTarget, ")",
                    e);
        }
    }

    public static void loadImageWithTarget(Context context, String url, BaseTarget baseTarget,
            BitmapTransformation transformation) {
        try {
            logForDebug("loadImageWithTarget(", context, url, baseTarget, transformation, ")");
            // No drawables at all: both positions are null, the size is 0 and all flags are false.
            // The single transformation is appended.
            GlideWrapper.loadImageToTarget(context, baseTarget, url, null, null, null, 0, 0, false, false, false, null,
                    null, transformation);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTarget(", context, url, baseTarget, transformation, ")", e);
        }
    }

    public static void loadGifWithTarget(Context context, String url, BaseTarget baseTarget,
            Transformation<Bitmap> transformation) {
        try {
            logForDebug("loadGifWithTarget(", context, url, baseTarget, transformation, ")");
            // GIF into a target with SOURCE caching, no drawables, and the one transformation
            // appended.
            GlideWrapper.loadGifImageToTarget(context, url, baseTarget, null, null, null, 0, 0, false, false, false,
                    null, DiskCacheStrategy.SOURCE, transformation);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifWithTarget(", context, url, baseTarget, transformation, ")", e);
        }
    }

    public static void loadGifWithTarget(Context context, String url, BaseTarget baseTarget, int errorResId,
            int placeResId, int overrideW, int overrideH, DiskCacheStrategy strategy,
            Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadGifWithTarget(", context, url, baseTarget, errorResId, placeResId, overrideW, overrideH,
                    strategy, transformations, ")");
            // errorResId is resolved and passed first, then placeResId, in the same order as the
            // Drawable overload's parameters. The strategy comes from the caller and may be null.
            loadGifWithTarget(context, url, baseTarget, getDrawable(context, errorResId),
                    getDrawable(context, placeResId), overrideW, overrideH, strategy, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifWithTarget(", context, url, baseTarget, errorResId, placeResId, overrideW, overrideH,
                    strategy, transformations, ")", e);
        }
    }

    public static void loadGifWithTarget(Context context, String url, BaseTarget baseTarget, Drawable errorResIdDrawable,
            Drawable placeResIdDrawable, int overrideW, int overrideH, DiskCacheStrategy strategy,
            Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadGifWithTarget(", context, url, baseTarget, errorResIdDrawable, placeResIdDrawable,
                    overrideW, overrideH, strategy, transformations, ")");
            // The caller's size and strategy go straight to loadGifImageToTarget, with a null
            // listener and all flags false.
            GlideWrapper.loadGifImageToTarget(context, url, baseTarget, errorResIdDrawable, placeResIdDrawable, null,
                    overrideW, overrideH, false, false, false, null, strategy, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifWithTarget(", context, url, baseTarget, errorResIdDrawable, placeResIdDrawable,
                    overrideW, overrideH, strategy, transformations, ")", e);
        }
    }

    public static void loadGifWithTarget(Fragment fragment, String url, BaseTarget baseTarget, int errorResId,
            int placeResId, int overrideW, int overrideH, DiskCacheStrategy strategy,
            Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadGifWithTarget(", fragment, url, baseTarget, errorResId, placeResId, overrideW, overrideH,
                    strategy, transformations, ")");
            // Both ids resolve through fragment.getContext(). For a fragment with no host, each
            // lookup logs "context is null" and yields null.
            loadGifWithTarget(fragment, url, baseTarget, getDrawable(fragment.getContext(), errorResId),
                    getDrawable(fragment.getContext(), placeResId), overrideW, overrideH, strategy, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifWithTarget(", fragment, url, baseTarget, errorResId, placeResId, overrideW, overrideH,
                    strategy, transformations, ")", e);
        }
    }

    public static void loadGifWithTarget(Fragment fragment, String url, BaseTarget baseTarget,
            Drawable errorResIdDrawable, Drawable placeResIdDrawable, int overrideW, int overrideH,
            DiskCacheStrategy strategy, Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadGifWithTarget(", fragment, url, baseTarget, errorResIdDrawable, placeResIdDrawable,
                    overrideW, overrideH, strategy, transformations, ")");
            // Fragment form of the Drawable GIF target load, with the same null listener and all
            // flags false.
            GlideWrapper.loadGifImageToTarget(fragment, url, baseTarget, errorResIdDrawable, placeResIdDrawable, null,
                    overrideW, overrideH, false, false, false, null, strategy, transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadGifWithTarget(", fragment, url, baseTarget, errorResIdDrawable, placeResIdDrawable,
                    overrideW, overrideH, strategy, transformations, ")", e);
        }
    }

    public static void loadImageWithTarget(Fragment fragment, String url, int placeResId, int errorResId, int width,
            int height, BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(fragment.getContext(), placeResId);
            logForDebug("loadImageWithTarget(", fragment, url, placeResId, errorResId, width, height, baseTarget, ")",
                    drawable);
            // Only the placeholder is resolved here. errorResId travels on as an int and is
            // resolved by the overload below.
            loadImageWithTarget(fragment, url, drawable, errorResId, width, height, baseTarget);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTarget(", fragment, url, placeResId, errorResId, width, height, baseTarget, ")",
                    e);
        }
    }

    public static void loadImageWithTarget(Fragment fragment, String url, Drawable placeResIdDrawable,
            int errorResId, int width, int height, BaseTarget baseTarget) {
        try {
            Drawable drawable = getDrawable(fragment.getContext(), errorResId);
            logForDebug("loadImageWithTarget(", fragment, url, placeResIdDrawable, errorResId, width, height,
                    baseTarget, ")", placeResIdDrawable, drawable);
            // The caller's drawable goes in the first position and the one resolved from
            // errorResId in the second. The first flag is true.
            GlideWrapper.loadImageToTarget(fragment, baseTarget, url, placeResIdDrawable, drawable, null, width,
                    height, true, false, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithTarget(", fragment, url, errorResId, width, height, baseTarget, ")", e);
        }
    }

    public static void loadImageWithListener(Context context, String url, int placeResId, ImageView imageView,
            CornerType cornerType, int radius, RequestListener requestListener) {
        try {
            Drawable placeDrawable = getDrawable(context, placeResId);
            logForDebug("loadImageWithListener(", context, url, placeResId, imageView, cornerType, radius,
                    requestListener, ")", placeDrawable);
            // Fixed-arity listener load: the caller's listener reaches loadImageToView, the
            // placeholder fills both drawable positions, and corners are clipped afterwards.
            GlideWrapper.loadImageToView(context, imageView, url, placeDrawable, placeDrawable, requestListener, false,
                    false, null, null);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithListener(", context, url, placeResId, imageView, cornerType, radius,
                    requestListener, ")", e);
        }
    }

    public static void loadImageWithListener(Context context, String url, Drawable placeDrawable, ImageView imageView,
            RequestListener requestListener) {
        // No fixed-arity Drawable overload takes a corner type, so Java resolves this call to the
        // varargs overload below with an empty transformation array.
        loadImageWithListener(context, url, placeDrawable, imageView, CornerType.NONE, 0, requestListener);
    }

    public static void loadImageWithListener(Context context, String url, Drawable placeDrawable, ImageView imageView,
            CornerType cornerType, int radius, RequestListener requestListener,
            Transformation<Bitmap>... transformations) {
        try {
            logForDebug("loadImageWithListener(", context, url, placeDrawable, imageView, cornerType, radius,
                    requestListener, ")");
            // The drawable fills both positions, the listener and transformations pass through,
            // and clipCorner runs once this returns.
            GlideWrapper.loadImageToView(context, imageView, url, placeDrawable, placeDrawable, requestListener, false,
                    false, null, null, transformations);
            clipCorner(cornerType, imageView, radius);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithListener(", context, url, placeDrawable, imageView, cornerType, radius,
                    requestListener, ")", e);
        }
    }

    public static void loadImageWithListener(Context context, String url, int placeResId, ImageView imageView,
            RequestListener requestListener) {
        // This call matches the fixed-arity int overload that takes a corner type, not the varargs
        // one below it.
        loadImageWithListener(context, url, placeResId, imageView, CornerType.NONE, 0, requestListener);
    }

    public static void loadImageWithListener(Context context, String url, int placeResId, ImageView imageView,
            CornerType cornerType, int radius, RequestListener requestListener,
            Transformation<Bitmap>... transformations) {
        try {
            Drawable placeDrawable = getDrawable(context, placeResId);
            logForDebug("loadImageWithListener(", context, url, placeResId, imageView, cornerType, radius,
                    requestListener, ")", placeDrawable);
            // Resolves placeResId and delegates to the Drawable varargs overload, which catches
            // its own load failures.
            loadImageWithListener(context, url, placeDrawable, imageView, cornerType, radius, requestListener,
                    transformations);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithListener(", context, url, placeResId, imageView, cornerType, radius,
                    requestListener, ")", e);
        }
    }

    public static void loadImageWithListener(Context context, String url, int placeResId, ImageView imageView,
            RequestListener requestListener, Transformation... transformations) {
        // A call ending at requestListener still selects the fixed-arity overload that takes only
        // a listener, because Java prefers fixed arity; this one is reached with transformations.
        loadImageWithListener(context, url, placeResId, imageView, CornerType.NONE, 0, requestListener,
                transformations);
    }

    public static void loadImageWithListenerNoPlaceWithError(Context context, String url, int errorResId,
            ImageView imageView, RequestListener requestListener) {
        try {
            Drawable errorDrawable = getDrawable(context, errorResId);
            logForDebug("loadImageWithListenerNoPlaceWithError(", context, url, errorResId, imageView, requestListener,
                    ")", errorDrawable);
            // Null goes in the first drawable position and the error drawable in the second, with
            // the caller's listener attached. No corners are clipped.
            GlideWrapper.loadImageToView(context, imageView, url, null, errorDrawable, requestListener, false, false,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageWithListenerNoPlaceWithError(", context, url, errorResId, imageView, requestListener,
                    ")", e);
        }
    }

    public static void preloadPicture(Context context, String url, int errorResId) {
        try {
            Drawable errorDrawable = getDrawable(context, errorResId);
            logForDebug("preloadPicture(", context, url, errorResId, ")", errorDrawable);
            // Starts a load with no view or target through GlideWrapper.preloadPicture. The
            // resolved drawable fills both drawable positions, the size is 0 and all flags are
            // false.
            GlideWrapper.preloadPicture(context, url, errorDrawable, errorDrawable, null, 0, 0, false, false, false,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("preloadPicture(", context, url, errorResId, ")", e);
        }
    }

    public static void loadImageWithCallback(Context context, String url, GlideDrawableImageViewTarget callback)
            throws Exception {
        logForDebug("loadImageWithCallback(", context, url, callback, ")");
        // Unlike the other loads, nothing on this path catches: anything loadImageToTarget throws
        // reaches the caller through the declared Exception.
        GlideWrapper.loadImageToTarget(context, callback, url, null, null, null, 0, 0, false, false, false, null,
                null);
    }

    public static void clear(View view) {
        try {
            logForDebug("clear(", view, ")");
            // Glide.clear(View) cancels any request Glide holds for the view and frees what it
            // loaded for it.
            Glide.clear(view);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("clear(", view, ")", e);
        }
    }

    public static void clear(BaseTarget target) {
        try {
            logForDebug("clear(", target, ")");
            // Cancels the request held by this target and frees its loaded resources, as
            // clear(View) does for a view.
            Glide.clear(target);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("clear(", target, ")", e);
        }
    }

    /**
     * Returns null when Glide.get or getBitmapPool throws, so callers must check the result. The
     * pool belongs to the process-wide Glide instance.
     */
    public static BitmapPool getBitmapPool(Context context) {
        BitmapPool result = null;
        try {
            result = Glide.get(context).getBitmapPool();
            logForDebug("getBitmapPool(", context, ")", result);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("getBitmapPool(", context, ")", e);
        }
        return result;
    }

    public static Bitmap syncLoadImage(Context context, String url, long timeout) {
        try {
            logForDebug("syncLoadImage(", context, url, timeout, ")");
            // Integer.MIN_VALUE for both sizes is Glide's Target.SIZE_ORIGINAL, so the bitmap is
            // decoded at full size. get blocks for at most timeout milliseconds; a timeout, an
            // interruption, a failed load or a call on the main thread, which Glide rejects, all
            // end in null. This path bypasses GlideWrapper and GlideManager.
            return Glide.with(context).load(url).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get(timeout,
                    TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("syncLoadImage(", context, url, timeout, ")", e);
            return null;
        }
    }

    public static void loadImageViewWithPlaceAndError(Context context, String url, int placeResId, int errorResId,
            ImageView imageView) {
        try {
            Drawable placeDrawable = getDrawable(context, placeResId);
            Drawable errorDrawable = getDrawable(context, errorResId);
            logForDebug("loadImageViewWithPlaceAndError(", context, url, placeResId, errorResId, imageView, ")",
                    placeDrawable, errorDrawable);
            // Both ids are resolved independently: the place drawable goes in the first position
            // and the error drawable in the second.
            GlideWrapper.loadImageToView(context, imageView, url, placeDrawable, errorDrawable, null, false, false,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            logForDebug("loadImageViewWithPlaceAndError(", context, url, placeResId, errorResId, imageView, ")", e);
        }
    }

    /**
     * Selects the corners clipCorner rounds. NONE disables clipping, ALL rounds all four, the four
     * diagonal values round one corner each, and LEFT, TOP, RIGHT and BOTTOM round the two corners
     * on that side.
     */
    public enum CornerType {
        NONE, ALL, LEFT_TOP, RIGHT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM, LEFT, TOP, RIGHT, BOTTOM,
    }

    /**
     * Returns null for a null context, after printException, and for resId 0 or below without
     * touching resources. Any other id goes to Resources.getDrawable, which throws
     * Resources.NotFoundException for an unknown id, and the calling method's catch handles that.
     */
    static Drawable getDrawable(Context context, int resId) {
        if (context == null) {
            printException("context is null");
            return null;
        }
        if (resId <= 0) {
            return null;
        }

        return context.getResources().getDrawable(resId);
    }

    /**
     * Besides the LogUtil error line, this prints the stack trace of a new, unthrown Exception, so
     * the output shows which call path reached getDrawable with a null context.
     */
    private static void printException(String msg) {
        LogUtil.e(TAG, msg);
        new Exception(msg).printStackTrace();
    }

    /**
     * Writes nothing unless Log.isLoggable(TAG, DEBUG) is true. That is off by default on Android
     * until the tag's log level is raised. The arguments are still evaluated by every caller
     * before this check.
     */
    static void logForDebug(Object... o) {
        if (!Log.isLoggable(TAG, Log.DEBUG) || o == null || o.length == 0)
            return;
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < o.length; i++) {
            // Each item is followed by ", ", including the last; nulls print as "null" and arrays
            // by their default toString. For example, logForDebug("clear(", view, ")") writes
            // "clear(, " followed by the view's text, then ", ), ".
            s.append(o[i]);
            s.append(", ");
        }
        Log.d(TAG, s.toString());
    }

}
