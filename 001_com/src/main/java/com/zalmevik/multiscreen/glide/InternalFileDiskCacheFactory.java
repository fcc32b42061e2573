/*
 * A Glide disk-cache factory that keeps cached images in a subdirectory of the app's internal
 * files directory. It caps the cache size at 262144000 bytes (250 × 1024 × 1024).
 */
package com.zalmevik.multiscreen.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class InternalFileDiskCacheFactory extends DiskLruCacheFactory {
    public InternalFileDiskCacheFactory(final Context context){
        // The directory getter is asked when the cache is built, not here, so `context` must still
        // be usable at that point.
        super(new DiskLruCacheFactory.CacheDirectoryGetter(){
            @Override
            public File getCacheDirectory() {
                File file = context.getFilesDir();

                // If there is no files directory, no cache path is supplied at all.
                if (file == null){
                    return null;
                }

                return new File(file,"image_manager_disk_cache");
            }
        }, 262144000L);
    }
}
