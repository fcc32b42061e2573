/*
 * Glide model loader that turns each PluginLocalUrl into a new PluginLocalUrlFetcher. Its nested
 * Factory lets Glide build the loader with a Context.
 */
package com.ju.lib.utils.glide.loader;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * 非常简单的{@link ModelLoader}实现，支持从assets/drawable及storage下加载图片
 */
public class PluginLocalUrlStreamLoader implements ModelLoader<PluginLocalUrl, InputStream> {

    private final Context context;

    public PluginLocalUrlStreamLoader(Context context) {
        this.context = context;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(PluginLocalUrl model, int width, int height) {
        return new PluginLocalUrlFetcher(context, model);
    }

    public static class Factory implements ModelLoaderFactory<PluginLocalUrl, InputStream> {

        @Override
        public ModelLoader<PluginLocalUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new PluginLocalUrlStreamLoader(context);
        }

        /**
         * The loader holds nothing that needs releasing.
         */
        @Override
        public void teardown() {
        }
    }
}
