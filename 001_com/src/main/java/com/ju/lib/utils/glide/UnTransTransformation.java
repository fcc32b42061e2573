package com.ju.lib.utils.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link com.bumptech.glide.load.Transformation} that returns the original
 * {@link Bitmap}.
 */
public class UnTransTransformation implements Transformation<Bitmap> {
    /**
     * Stateless, so one shared instance serves every request.
     */
    private static final UnTransTransformation TRANSFORMATION = new UnTransTransformation();
    /** Returns a no transformation transformation. */
    public static UnTransTransformation get() {
        return TRANSFORMATION;
    }
    /**
     * The class name is the same on every call, so cache entries keyed by this transformation stay
     * consistent.
     */
    public String getId() {
        return getClass().getName();
    }
    /**
     * Returns original {@link Resource bitmap} unconditionally.
     *
     * @param resource   original bitmap.
     * @param outWidth  The ideal width of the transformed bitmap (the transformed width can be
     *                  different).
     * @param outHeight The ideal height of the transformed bitmap (the transformed height can be
     *                  different).
     */
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        // The same resource object comes back, so no new bitmap is allocated or pooled.
        return resource;
    }
}
