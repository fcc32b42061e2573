/*
 * Builds and starts Glide image loads that end in an ImageView, a Target or the cache. Each public
 * entry point wraps its source (URL string, plugin-local URL, Uri, resource id, drawable or bytes)
 * in a DrawableTypeRequest, records the source kind as a Class, and passes both to one shared
 * builder: the drawable path via fillRequestBuilder, the bitmap path after asBitmap(), or the GIF
 * path after asGif(). Each builder sets the listener, animation, placeholder, error image, memory
 * cache, scaling, disk cache and size, then calls into(). The static size limits and the fallback
 * listener are shared state, read whenever a request is built.
 */
package com.ju.lib.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ju.lib.utils.glide.loader.PluginLocalUrl;
import com.ju.lib.utils.glide.loader.PluginLocalUrlHelper;

@SuppressWarnings("all")
class GlideWrapper {

    private static final String TAG = "GlideWrapper";
    /**
     * Upper width for loads that ask to limit their size. It takes effect only when both it and
     * sMaxHeight are above zero, so the default 0 disables the limit.
     */
    public static int sMaxWidth;
    /**
     * Upper height paired with sMaxWidth; setOverride applies the pair only as a whole.
     */
    public static int sMaxHeight;
    /**
     * Fallback listener attached to each request built here whose caller passes a null listener. A
     * non-null per-call listener replaces it rather than adding to it.
     */
    public static RequestListener sGlideRequestListener;

    /**
     * Convenience overload with no explicit size. It forwards 0, 0 and isLimitMaxSize false, so
     * fillRequestBuilder skips the size step and Glide sizes the image from the view.
     */
    public static void loadImageToView(Context context, ImageView imageView, String url, Drawable placeDrawable,
                                       Drawable errorDrawable, RequestListener listener, boolean isDontAnimate, boolean isSkipMemoryCache,
                                       ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy, Transformation<Bitmap>... transformation) {

        loadImageToView(context, imageView, url, placeDrawable, errorDrawable, listener, 0, 0, false, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }


    public static void loadImageToView(Context context, ImageView imageView, String url, Drawable placeDrawable,
                                       Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                       boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                       Transformation<Bitmap>... transformation) {
        Class cls;
        DrawableTypeRequest request;
        // The model type depends on the URL form. A plugin-local URL is converted to a
        // PluginLocalUrl object and loaded as that; anything else is loaded as the plain string.
        // The class recorded in cls later forces disk caching off for the plugin-local case.
        if (PluginLocalUrlHelper.isLocalImageLoad(url)) {
            cls = PluginLocalUrl.class;
            PluginLocalUrl pluginLocalUrl = PluginLocalUrlHelper.getPluginLocalUrl(url);
            request = Glide.with(context).load(pluginLocalUrl);
        } else {
            cls = String.class;
            request = Glide.with(context).load(url);
        }
        loadImageToView(cls, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    public static void loadImageToView(Fragment fragment, ImageView imageView, String url, Drawable placeDrawable,
                                       Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                       boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                       Transformation<Bitmap>... transformation) {

        Class cls;
        DrawableTypeRequest request;
        // Same source selection as the Context overload, but Glide.with(fragment) ties the load to
        // the fragment's lifecycle, so it is paused and cleared along with that fragment.
        if (PluginLocalUrlHelper.isLocalImageLoad(url)) {
            cls = PluginLocalUrl.class;
            PluginLocalUrl pluginLocalUrl = PluginLocalUrlHelper.getPluginLocalUrl(url);
            request = Glide.with(fragment).load(pluginLocalUrl);
        } else {
            cls = String.class;
            request = Glide.with(fragment).load(url);
        }

        loadImageToView(cls, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    public static void loadImageToView(Context context, ImageView imageView, int resId, Drawable placeDrawable,
                                       Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                       boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                       Transformation<Bitmap>... transformation) {

        // Resource ids are tagged Integer.class, so they reach the ordinary disk-cache rule in
        // fillRequestBuilder rather than the plugin-local one.
        DrawableTypeRequest request = Glide.with(context).load(resId);
        loadImageToView(Integer.class, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    public static void loadImageToView(Context context, ImageView imageView, Drawable drawable, Drawable placeDrawable,
                                       Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                       boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                       Transformation<Bitmap>... transformation) {

        // The (Object) cast sends the drawable through Glide's generic load overload, which makes
        // the Drawable instance itself the model.
        DrawableTypeRequest request = Glide.with(context).load((Object) drawable);
        loadImageToView(Drawable.class, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    public static void loadImageToView(Context context, ImageView imageView, byte[] data, Drawable placeDrawable,
                                       Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                       boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                       Transformation<Bitmap>... transformation) {

        // Raw bytes are the model here. With no explicit strategy, fillRequestBuilder caches them
        // on disk with SOURCE, like any other non-plugin source.
        DrawableTypeRequest request = Glide.with(context).load(data);
        loadImageToView(byte[].class, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    /**
     * Public entry point for callers that have already built a request and know its source class.
     * It only forwards to the shared view-or-target dispatcher.
     */
    public static void loadImageToView(Class cls, DrawableTypeRequest request, ImageView imageView, Drawable placeDrawable,
                                       Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                       boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                       Transformation<Bitmap>... transformation) {

        loadImageToTargetOrView(cls, request, imageView, placeDrawable,
                errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize,
                isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    /**
     * Takes the destination as Object so that ImageView and Target callers share one body. Any
     * other value, null included, returns before any option is set, so no load starts and no
     * listener fires.
     */
    private static void loadImageToTargetOrView(Class cls, DrawableTypeRequest request, final Object imgTargetOrImgView, final Drawable placeDrawable,
                                                Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                                boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                                Transformation<Bitmap>... transformation) {
        ImageView imageView = null;
        Target target = null;

        if (imgTargetOrImgView instanceof ImageView) {
            imageView = (ImageView) imgTargetOrImgView;
        } else if (imgTargetOrImgView instanceof Target) {
            target = (Target) imgTargetOrImgView;
        } else {
            return;
        }

        // The options must be in place before into(), because into() is what starts the Glide
        // request.
        fillRequestBuilder(cls, request, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);

        if (null != imageView) {
            request.into(imageView);
        } else if (null != target) {
            request.into(target);
        }
    }

    /**
     * Applies the caller's options to the given drawable request in a fixed order and changes the
     * request itself. Callers depend on this: the method returns nothing, and preloadPicture and
     * loadImageToTargetOrView then start that same request object. Because it is public, outside
     * code can run the same option chain on a request it starts itself.
     */
    public static void fillRequestBuilder(Class cls, DrawableTypeRequest request, Drawable placeDrawable, Drawable errorDrawable
            , RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize, boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType
            , DiskCacheStrategy diskCacheStrategy, Transformation<Bitmap>... transformation) {

        //1. pre set RequestListener
        if (null != glideRequestListener) {
            // A per-call listener wins. The global sGlideRequestListener is used only when the
            // caller passes null, and when both are null no listener is set.
            request.listener(glideRequestListener);
        } else if (null != sGlideRequestListener) {
            request.listener(sGlideRequestListener);
        }

        //2. dont animate
        if (isDontAnimate) request.dontAnimate();

        //2. pre set placeholder
        if (placeDrawable != null) request.placeholder(placeDrawable);
        //3. set error request
        if (errorDrawable != null) request.error(errorDrawable);

        //4. skipMemoryCache
        if (isSkipMemoryCache) request.skipMemoryCache(true);

        //5. set scale type
        if (transformation.length > 0) {
            // A non-empty transformation list replaces the scale type. For example, with one
            // transformation and CENTER_CROP, only the transformation is applied. When callers
            // pass no transformations, the varargs array is empty rather than null, so the scale
            // type is used.
            request.bitmapTransform(transformation);
        } else {
            // Only CENTER_CROP and FIT_CENTER map to a Glide option. A null or any other scale
            // type, such as FIT_XY, adds no transformation here.
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                request.centerCrop();
            } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                request.fitCenter();
            }
        }

        //6. set cache
        if (cls == PluginLocalUrl.class) {
            // Plugin-local sources are never written to the disk cache, whatever strategy the
            // caller passed.
            request.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else if (diskCacheStrategy != null) {
            request.diskCacheStrategy(diskCacheStrategy);
        } else {
            // Without an explicit strategy the default is SOURCE, which caches the original
            // fetched data rather than the resized results.
            request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }

        //7. set override width, height
        if (targetWidth > 0 && targetHeight > 0) {
            // An explicit size needs both dimensions above zero. Example: for 300 by 0 this branch
            // is skipped; with isLimitMaxSize true and limits of 1080 by 1920, the request is
            // overridden to 1080 by 1920 instead.
            request.override(targetWidth, targetHeight);
        } else if (isLimitMaxSize) {
            // Resolves to the DrawableRequestBuilder overload of setOverride, which still does
            // nothing when either static limit is unset.
            setOverride(request);
        }
    }

    /**
     * Bitmap-path variant for a URL. It passes size 0, 0, no size limit, no animation change, no
     * memory-cache skip and a null scale type, so only transformations, disk caching and the
     * placeholder and error images shape the result.
     */
    public static void loadImageToViewAsBitmap(Context context, ImageView imageView, String url, Drawable placeDrawable,
                                               Drawable errorDrawable, RequestListener glideRequestListener, DiskCacheStrategy diskCacheStrategy
            , Transformation<Bitmap>... transformation) {

        Class cls;
        DrawableTypeRequest request;
        if (PluginLocalUrlHelper.isLocalImageLoad(url)) {
            cls = PluginLocalUrl.class;
            PluginLocalUrl pluginLocalUrl = PluginLocalUrlHelper.getPluginLocalUrl(url);
            request = Glide.with(context).load(pluginLocalUrl);
        } else {
            cls = String.class;
            request = Glide.with(context).load(url);
        }
        loadImageToViewOrTargetAsBitmap(cls, request, imageView, placeDrawable, errorDrawable, glideRequestListener, 0, 0, false, false, false, null, diskCacheStrategy, transformation);
    }

    /**
     * No transformation arguments are passed, so the bitmap path here always falls back to the
     * scale type.
     */
    public static void loadImageToViewAsBitmap(Fragment fragment, ImageView imageView, String url, Drawable placeDrawable,
                                               Drawable errorDrawable, RequestListener glideRequestListener, boolean isDontAnimate, boolean isSkipMemoryCache,
                                               ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy) {

        Class cls;
        DrawableTypeRequest request;
        if (PluginLocalUrlHelper.isLocalImageLoad(url)) {
            cls = PluginLocalUrl.class;
            PluginLocalUrl pluginLocalUrl = PluginLocalUrlHelper.getPluginLocalUrl(url);
            request = Glide.with(fragment).load(pluginLocalUrl);
        } else {
            cls = String.class;
            request = Glide.with(fragment).load(url);
        }

        loadImageToViewOrTargetAsBitmap(cls, request, imageView, placeDrawable,
                errorDrawable, glideRequestListener, 0, 0, false,
                isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy);
    }

    /**
     * Bitmap-path variant for a resource id that keeps every option, including size and
     * transformations.
     */
    public static void loadImageToViewAsBitmap(Context context, ImageView imageView, int resId, Drawable placeDrawable,
                                               Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight,
                                               boolean isLimitMaxSize, boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType,
                                               DiskCacheStrategy diskCacheStrategy, Transformation<Bitmap>... transformation) {

        DrawableTypeRequest request = Glide.with(context).load(resId);
        loadImageToViewOrTargetAsBitmap(String.class, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);

    }

    /**
     * Same dispatch and option order as the drawable path, but applied to the BitmapTypeRequest
     * from asBitmap(), which decodes to a single Bitmap; an animated GIF therefore shows as a
     * still image.
     */
    private static void loadImageToViewOrTargetAsBitmap(Class cls, DrawableTypeRequest request, final Object imgTargetOrImgView, final Drawable placeDrawable,
                                                        Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                                        boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                                        Transformation<Bitmap>... transformation) {
        ImageView imageView = null;
        Target target = null;

        if (imgTargetOrImgView instanceof ImageView) {
            imageView = (ImageView) imgTargetOrImgView;
        } else if (imgTargetOrImgView instanceof Target) {
            target = (Target) imgTargetOrImgView;
        } else {
            return;
        }

        // The options below are set on pRequest, because its into() is the call that starts this
        // load.
        BitmapTypeRequest pRequest = request.asBitmap();

        // The listener is set on the bitmap request after it is converted with asBitmap().
        if (null != glideRequestListener) {
            pRequest.listener(glideRequestListener);
        } else if (null != sGlideRequestListener) {
            pRequest.listener(sGlideRequestListener);
        }

        if (isDontAnimate) {
            // dontAnimate removes the transition Glide would otherwise play when the image
            // appears.
            pRequest.dontAnimate();
        }

        //2. pre set placeholder
        if (placeDrawable != null) pRequest.placeholder(placeDrawable);
        //3. set error request
        if (errorDrawable != null) pRequest.error(errorDrawable);

        //4. skipMemoryCache
        if (isSkipMemoryCache) pRequest.skipMemoryCache(true);


        //5. set scale type
        if (transformation.length > 0) {
            // transform() takes the place of the scale-type call, just as bitmapTransform does on
            // the drawable path. dealWithScaleType supplies CENTER_CROP or FIT_CENTER only when no
            // transformation is given.
            pRequest.transform(transformation);
        } else {
            dealWithScaleType(pRequest, scaleType);
        }

        //6. set cache
        if (cls == PluginLocalUrl.class) {
            // Same plugin-local rule as in fillRequestBuilder: plugin sources get no disk cache.
            pRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            dealWithDiskCacheStrategyForNetUrl(pRequest, diskCacheStrategy);
        }

        //7. set override width, height
        if (targetWidth > 0 && targetHeight > 0) {
            pRequest.override(targetWidth, targetHeight);
        } else {
            // Falls back to the static limit only when isLimitMaxSize is true and both sMaxWidth
            // and sMaxHeight are above zero.
            dealWithLimitMaxSize(pRequest, isLimitMaxSize);
        }

        // Exactly one of imageView and target is non-null here, because the earlier type check
        // returned for any other destination.
        if (null != imageView) {
            pRequest.into(imageView);
        } else if (null != target) {
            pRequest.into(target);
        }
    }


    /**
     * Same source selection as loadImageToView, but the result goes to a caller-supplied Target,
     * which receives the drawable through Glide's callbacks instead of through a view.
     */
    public static void loadImageToTarget(Context context, Target target, String url, Drawable placeDrawable,
                                         Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                         boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                         Transformation<Bitmap>... transformation) {

        Class cls;
        DrawableTypeRequest request;
        if (PluginLocalUrlHelper.isLocalImageLoad(url)) {
            cls = PluginLocalUrl.class;
            PluginLocalUrl pluginLocalUrl = PluginLocalUrlHelper.getPluginLocalUrl(url);
            request = Glide.with(context).load(pluginLocalUrl);
        } else {
            cls = String.class;
            request = Glide.with(context).load(url);
        }
        loadImageToTarget(cls, request, target, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    /**
     * Fragment-bound twin of the Context overload above.
     */
    public static void loadImageToTarget(Fragment fragment, Target target, String url, Drawable placeDrawable,
                                         Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                         boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                         Transformation<Bitmap>... transformation) {

        Class cls;
        DrawableTypeRequest request;
        if (PluginLocalUrlHelper.isLocalImageLoad(url)) {
            cls = PluginLocalUrl.class;
            PluginLocalUrl pluginLocalUrl = PluginLocalUrlHelper.getPluginLocalUrl(url);
            request = Glide.with(fragment).load(pluginLocalUrl);
        } else {
            cls = String.class;
            request = Glide.with(fragment).load(url);
        }
        loadImageToTarget(cls, request, target, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }


    /**
     * Widens the Target to Object so the shared dispatcher can handle it on the drawable path; its
     * instanceof check matches Target.
     */
    private static void loadImageToTarget(Class cls, DrawableTypeRequest request, Target target, Drawable placeDrawable,
                                          Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                          boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                          Transformation<Bitmap>... transformation) {

        loadImageToTargetOrView(cls, request, target, placeDrawable,
                errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize,
                isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    /**
     * Chooses the view or target overload by runtime type and silently drops anything else.
     * Animation, memory cache and scale type are fixed at their defaults here, so scaling comes
     * only from transformations.
     */
    public static void load(Fragment fragment, Object imageTargetOrImageView, String url, Drawable placeDrawable,
                            Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight,
                            boolean isLimitMaxSize, DiskCacheStrategy diskCacheStrategy,
                            Transformation<Bitmap>... transformation) {

        if (imageTargetOrImageView instanceof ImageView) {
            loadImageToView(fragment, (ImageView) imageTargetOrImageView, url, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, false, false, null, diskCacheStrategy, transformation);
        } else if (imageTargetOrImageView instanceof Target) {
            loadImageToTarget(fragment, (Target) imageTargetOrImageView, url, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, false, false, null, diskCacheStrategy, transformation);
        }
    }


    /**
     * Bitmap-path load into a Target for a URL, with the same plugin-local detection as the other
     * entry points. The Target receives a decoded Bitmap rather than a drawable.
     */
    public static void loadAsBitMap(Context context, String url, Target target, Drawable placeDrawable,
                                    Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                    boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                    Transformation<Bitmap>... transformation) {

        Class cls;
        DrawableTypeRequest request;
        if (PluginLocalUrlHelper.isLocalImageLoad(url)) {
            cls = PluginLocalUrl.class;
            PluginLocalUrl pluginLocalUrl = PluginLocalUrlHelper.getPluginLocalUrl(url);
            request = Glide.with(context).load(pluginLocalUrl);
        } else {
            cls = String.class;
            request = Glide.with(context).load(url);
        }
        loadImageToViewOrTargetAsBitmap(cls, request, target, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }


    public static void loadImageView(Context context, Uri uri, ImageView imageView, Drawable placeDrawable,
                                     Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                     boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                     Transformation<Bitmap>... transformation) {

        // Only the path part of the Uri is tested for the plugin-local form. A non-local Uri is
        // loaded whole, scheme included, and tagged Uri.class, so the ordinary disk-cache rule
        // applies.
        String url = uri.getPath();
        Class cls;
        DrawableTypeRequest request;
        if (PluginLocalUrlHelper.isLocalImageLoad(url)) {
            cls = PluginLocalUrl.class;
            PluginLocalUrl pluginLocalUrl = PluginLocalUrlHelper.getPluginLocalUrl(url);
            request = Glide.with(context).load(pluginLocalUrl);
        } else {
            cls = Uri.class;
            request = Glide.with(context).load(uri);
        }

        loadImageToView(cls, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    /**
     * GIF loads from a URL skip plugin-local detection, so the string always goes to Glide as it
     * is.
     */
    public static void loadGifImageView(Context context, String url, ImageView imageView, Drawable placeDrawable,
                                        Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                        boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                        Transformation<Bitmap>... transformation) {

        DrawableTypeRequest request = Glide.with(context).load(url);
        loadGifImageView(String.class, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    public static void loadGifImageView(Fragment fragment, String url, ImageView imageView, Drawable placeDrawable,
                                        Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                        boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                        Transformation<Bitmap>... transformation) {
        DrawableTypeRequest request = Glide.with(fragment).load(url);
        loadGifImageView(String.class, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    public static void loadGifImageView(Context context, int resId, ImageView imageView, Drawable placeDrawable,
                                        Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                        boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                        Transformation<Bitmap>... transformation) {

        DrawableTypeRequest request = Glide.with(context).load(resId);
        loadGifImageView(Integer.class, request, imageView, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    /**
     * The GIF target overloads reuse loadGifImageView, whose Object parameter accepts a Target as
     * well as a view.
     */
    public static void loadGifImageToTarget(Fragment fragment, String url, Target target, Drawable placeDrawable,
                                            Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                            boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                            Transformation<Bitmap>... transformation) {
        DrawableTypeRequest request = Glide.with(fragment).load(url);
        loadGifImageView(String.class, request, target, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    public static void loadGifImageToTarget(Context context, String url, Target target, Drawable placeDrawable,
                                            Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                            boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                            Transformation<Bitmap>... transformation) {

        DrawableTypeRequest request = Glide.with(context).load(url);
        loadGifImageView(String.class, request, target, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
    }

    /**
     * GIF path. asGif() yields a GifTypeRequest, so a source that does not decode as a GIF fails
     * and shows the error image if one was set. The option order matches the other paths, but disk
     * caching here follows only the caller's strategy and defaults to SOURCE.
     */
    public static void loadGifImageView(Class cls, DrawableTypeRequest request, final Object imageTargetOrImageView, final Drawable placeDrawable,
                                        Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                        boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                        Transformation<Bitmap>... transformation) {
        ImageView imageView = null;
        Target target = null;

        if (imageTargetOrImageView instanceof ImageView) {
            imageView = (ImageView) imageTargetOrImageView;
        } else if (imageTargetOrImageView instanceof Target) {
            target = (Target) imageTargetOrImageView;
        } else {
            return;
        }

        // The conversion happens before any option is set, so every option below lands on the GIF
        // request that into() starts.
        GifTypeRequest pRequest = request.asGif();

        if (null != glideRequestListener) {
            pRequest.listener(glideRequestListener);
        } else if (null != sGlideRequestListener) {
            pRequest.listener(sGlideRequestListener);
        }

        if (isDontAnimate) {
            pRequest.dontAnimate();
        }

        //2. pre set placeholder
        if (placeDrawable != null) pRequest.placeholder(placeDrawable);
        //3. set error request
        if (errorDrawable != null) pRequest.error(errorDrawable);

        //4. skipMemoryCache
        if (isSkipMemoryCache) pRequest.skipMemoryCache(true);


        //5. set scale type
        if (transformation.length > 0) {
            // transformFrame applies the bitmap transformations to every GIF frame and, as on the
            // other paths, takes precedence over the scale type.
            pRequest.transformFrame(transformation);
        } else {
            dealWithScaleType(pRequest, scaleType);
        }

        //6. set cache
        if (diskCacheStrategy != null) {
            pRequest.diskCacheStrategy(diskCacheStrategy);
        } else {
            pRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }

        //7. set override width, height
        if (targetWidth > 0 && targetHeight > 0) {
            pRequest.override(targetWidth, targetHeight);
        } else {
            dealWithLimitMaxSize(pRequest, isLimitMaxSize);
        }

        if (null != imageView) {
            pRequest.into(imageView);
        } else if (null != target) {
            pRequest.into(target);
        }
    }

    /**
     * These helpers are overloaded by request type so that each setOverride call resolves at
     * compile time: BitmapTypeRequest reaches the BitmapRequestBuilder version, and GifTypeRequest
     * reaches the GenericRequestBuilder one.
     */
    private static void dealWithLimitMaxSize(BitmapTypeRequest request, boolean isLimitMaxSize) {
        if (isLimitMaxSize) setOverride(request);
    }

    /**
     * Disk-cache rule for non-plugin bitmap sources: the caller's strategy, otherwise SOURCE,
     * matching fillRequestBuilder.
     */
    private static void dealWithDiskCacheStrategyForNetUrl(BitmapTypeRequest request, DiskCacheStrategy diskCacheStrategy) {
        if (diskCacheStrategy != null) {
            request.diskCacheStrategy(diskCacheStrategy);
        } else {
            request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }
    }

    /**
     * Bitmap scale mapping. Only CENTER_CROP and FIT_CENTER produce an option; everything else
     * leaves the request untouched.
     */
    private static void dealWithScaleType(BitmapTypeRequest request, ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            request.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            request.fitCenter();
        }
    }

    private static void dealWithLimitMaxSize(GifTypeRequest request, boolean isLimitMaxSize) {
        if (isLimitMaxSize) {
            setOverride(request);
        }
    }

    /**
     * GIF twin of the bitmap mapping above. It is a separate method because GifTypeRequest is a
     * separate builder type.
     */
    private static void dealWithScaleType(GifTypeRequest request, ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            request.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            request.fitCenter();
        }
    }

    /**
     * Runs the same option chain as a view load, then preload() fetches and caches the image with
     * no view or Target. A later load with matching options can then be served from the cache.
     */
    public static void preloadPicture(Context context, String url, Drawable placeDrawable,
                                      Drawable errorDrawable, RequestListener glideRequestListener, int targetWidth, int targetHeight, boolean isLimitMaxSize,
                                      boolean isDontAnimate, boolean isSkipMemoryCache, ImageView.ScaleType scaleType, DiskCacheStrategy diskCacheStrategy,
                                      Transformation<Bitmap>... transformation) {
        Class cls;
        DrawableTypeRequest request;
        if (PluginLocalUrlHelper.isLocalImageLoad(url)) {
            cls = PluginLocalUrl.class;
            PluginLocalUrl pluginLocalUrl = PluginLocalUrlHelper.getPluginLocalUrl(url);
            request = Glide.with(context).load(pluginLocalUrl);
        } else {
            cls = String.class;
            request = Glide.with(context).load(url);
        }
        fillRequestBuilder(cls, request, placeDrawable, errorDrawable, glideRequestListener, targetWidth, targetHeight, isLimitMaxSize, isDontAnimate, isSkipMemoryCache, scaleType, diskCacheStrategy, transformation);
        request.preload();
    }

    /**
     * Applies the static limits only when both are above zero; with 720 by 0, the builder is
     * returned unchanged. Callers ignore the return value and rely on override() acting on the
     * builder itself.
     */
    private static <T> DrawableRequestBuilder<T> setOverride(DrawableRequestBuilder<T> builder) {
        if (sMaxWidth > 0 && sMaxHeight > 0) {
            builder = builder.override(sMaxWidth, sMaxHeight);
        }

        return builder;
    }

    /**
     * Same rule for bitmap builders; the Bitmap transcode type matches what asBitmap() produces.
     */
    private static <T> BitmapRequestBuilder<T, Bitmap> setOverride(BitmapRequestBuilder<T, Bitmap> builder) {
        if (sMaxWidth > 0 && sMaxHeight > 0) {
            builder = builder.override(sMaxWidth, sMaxHeight);
        }

        return builder;
    }

    /**
     * Raw GenericRequestBuilder version, reached by GIF requests, which fit neither typed overload
     * above.
     */
    private static GenericRequestBuilder setOverride(GenericRequestBuilder builder) {
        if (sMaxWidth > 0 && sMaxHeight > 0) {
            builder = builder.override(sMaxWidth, sMaxHeight);
        }

        return builder;
    }
}
