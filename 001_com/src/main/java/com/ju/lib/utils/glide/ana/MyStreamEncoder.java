/*
 * Copies an InputStream to an OutputStream in chunks through a buffer borrowed from Glide's
 * ByteArrayPool, with logging and a trace section around the copy. It returns true only if the
 * copy reaches end of stream. An IOException is logged at debug level and makes it return false.
 */
package com.ju.lib.utils.glide.ana;

import android.util.Log;

import androidx.core.os.TraceCompat;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.util.ByteArrayPool;
import com.ju.lib.utils.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyStreamEncoder implements Encoder<InputStream> {
    private static final String TAG = "MyStreamEncoder";

    @Override
    public boolean encode(InputStream data, OutputStream os) {
        LogUtil.i(TAG,"encode1 begin:",Thread.currentThread().getName());
        TraceCompat.beginSection("encode1");
        byte[] buffer = ByteArrayPool.get().getBytes();
        boolean success = false;
        try {
            int read;
            while ((read = data.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // Released in finally so the pooled buffer goes back on both success and failure.
            ByteArrayPool.get().releaseBytes(buffer);
            LogUtil.i(TAG,"encode1 end");
            TraceCompat.endSection();
        }
        return success;
    }

    @Override
    public String getId() {
        return "";
    }
}
