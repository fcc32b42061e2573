/*
 * Glide's app-wide module. It swaps the disk cache for the internal-files cache and turns off
 * manifest module lookup.
 */
package com.zalmevik.multiscreen.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide库全局配置
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide calls this once while it builds its singleton, so the disk cache choice applies to
        // every later request.
        builder.setDiskCache(new InternalFileDiskCacheFactory(context));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // `false` stops Glide from scanning the `AndroidManifest` for older-style modules; only
        // this annotated module configures it.
        return false;
    }
}
