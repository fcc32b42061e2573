/*
 * Turns a GlideUrl request into a MyHttpUrlFetcher that streams its bytes, logging the url and the
 * calling thread. The Factory creates one ModelCache and hands it to every loader it builds, so
 * those loaders share it. getResourceFetcher looks the url up in that cache first and stores it on
 * a miss, so equal urls resolve to the first instance seen.
 */
package com.ju.lib.utils.glide.ana;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.ju.lib.utils.log.LogUtil;

import java.io.InputStream;

public class MyHttpUrlGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private static final String TAG = "MyHttpUrlGlideUrlLoader";
    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    /**
     * Without a cache, each request url is used exactly as given.
     */
    public MyHttpUrlGlideUrlLoader() {
        this(null);
    }

    public MyHttpUrlGlideUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl reqUrl, int width, int height) {
        GlideUrl url = reqUrl;
        if (modelCache != null) {
            // Width and height are 0 on both get and put, so one entry serves a url at every
            // requested size.
            url = modelCache.get(reqUrl, 0, 0);
            if (url == null) {
                modelCache.put(reqUrl, 0, 0, reqUrl);
                url = reqUrl;
            }
        }
        LogUtil.i(TAG, "getResourceFetcher url=", url.toStringUrl(),",thread:",Thread.currentThread().getName());
        return new MyHttpUrlFetcher(url);
    }

    /**
     * The default factory for {@link MyHttpUrlGlideUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Created once per factory rather than per loader, so every loader from this factory
         * shares it.
         */
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<GlideUrl, GlideUrl>(500);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new MyHttpUrlGlideUrlLoader(modelCache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
