/*
 * Plays bundled animation assets on a LottieAnimationView. Each public method picks a JSON
 * animation file and, where it has one, the assets folder holding its images. It then hands both
 * to startAnimation, which loops the animation without end. Only the loading animation varies by
 * theme. Names are paths relative to the app's assets directory.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.zalmevik.baselibrary.utils.Common;

public class AnimateUtil {

    private static final String LOADING_GREEN = "loading_green.json";
    private static final String LOADING_RED = "loading_red.json";
    private static final String LOADING_WHITE = "loading_white.json";
    private static final String NO_CONTENT ="nocontent.json";

    private static final String SEARCHING ="searching.json";
    private static final String SEARCHING_LIGHT ="searching_light.json";

    private static final String FILE_SEARCH ="filesearching.json";

    private static final String LOADING_IMAGES_GREEN="loadingimagesgreen/";
    private static final String LOADING_IMAGES_RED ="loadingimagesred/";

    private static final String NO_CONTENT_IMAGES="nocontentimages/";

    private static final String SEARCHING_IMAGES="searchingimages/";
    private static final String SEARCHING_IMAGES_LIGHT="searchingimages_light/";

    private static final String FILE_SEARCH_IMAGES="filesearchimages/";

    public static void startAnimateLoading(LottieAnimationView animationView){
        // The first matching theme check wins: the light theme and the fallback use the green
        // files, and the next two checks use the red ones. Example: a device reporting both
        // isLight and isRedBlack gets green.
        if (Common.isLight()){
            startAnimation(animationView, LOADING_IMAGES_GREEN, LOADING_GREEN);
        }else if(Common.isLeicaTheme()){
            startAnimation(animationView, LOADING_IMAGES_RED, LOADING_RED);
        }else if (Common.isRedBlack()){
            startAnimation(animationView, LOADING_IMAGES_RED, LOADING_RED);
        }else {
            startAnimation(animationView, LOADING_IMAGES_GREEN, LOADING_GREEN);
        }
    }

    public static void startAnimateNoContent(LottieAnimationView animationView){
        startAnimation(animationView, NO_CONTENT_IMAGES, NO_CONTENT);
    }

    public static void startAnimateSearching(LottieAnimationView animationView){
        startAnimation(animationView, SEARCHING_IMAGES, SEARCHING);
    }

    public static void startAnimateSearchingLight(LottieAnimationView animationView){
        startAnimation(animationView, SEARCHING_IMAGES_LIGHT, SEARCHING_LIGHT);
    }

    public static void startAnimateFileSearching(LottieAnimationView animationView){
        startAnimation(animationView, FILE_SEARCH_IMAGES, FILE_SEARCH);
    }

    public static void startAnimateDot(LottieAnimationView animationView){
        // A null folder skips setImageAssetsFolder, so the view keeps any folder set on it
        // earlier.
        startAnimation(animationView, null, LOADING_WHITE);
    }

    private static void startAnimation(LottieAnimationView animationView, String assetsFolderPath, String animationName){
        // The folder must be the one holding the images the JSON refers to; an empty or null path
        // leaves the view's current folder in place.
        if(!TextUtils.isEmpty(assetsFolderPath)){
            animationView.setImageAssetsFolder(assetsFolderPath);
        }
        animationView.setAnimation(animationName);
        // RESTART with INFINITE replays from the first frame forever.
        // setIgnoreDisabledSystemAnimations(true) keeps the animation playing even when the system
        // animation scale is turned off.
        animationView.setRepeatMode(LottieDrawable.RESTART);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setIgnoreDisabledSystemAnimations(true);
        animationView.playAnimation();
    }

}
