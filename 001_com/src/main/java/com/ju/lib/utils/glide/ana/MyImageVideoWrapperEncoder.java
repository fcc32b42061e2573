/*
 * Writes an ImageVideoWrapper to an output stream by passing it to one of two wrapped encoders,
 * timing and tracing the call. encode prefers the stream and uses the file descriptor only when
 * the stream is null. getId joins both encoders' ids once and caches the result.
 */
package com.ju.lib.utils.glide.ana;

import android.os.ParcelFileDescriptor;

import androidx.core.os.TraceCompat;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.ju.lib.utils.log.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;

public class MyImageVideoWrapperEncoder implements Encoder<ImageVideoWrapper> {
    private static final String TAG = "MyImageVideoWrapperEncoder";

    private final Encoder<InputStream> streamEncoder;
    private final Encoder<ParcelFileDescriptor> fileDescriptorEncoder;
    private String id;

    public MyImageVideoWrapperEncoder(Encoder<InputStream> streamEncoder, Encoder<ParcelFileDescriptor> fileDescriptorEncoder) {
        this.streamEncoder = streamEncoder;
        this.fileDescriptorEncoder = fileDescriptorEncoder;
    }

    @Override
    public boolean encode(ImageVideoWrapper data, OutputStream os) {
        long start = System.currentTimeMillis();
        boolean ret = false;
        try {
            LogUtil.i(TAG, "encode begin",",thread:",Thread.currentThread().getName());
            // The section opened here is closed in the finally block, so it ends even when an
            // encoder throws.
            TraceCompat.beginSection("encode");
            if (data.getStream() != null) {
                ret = streamEncoder.encode(data.getStream(), os);
            } else {
                ret = fileDescriptorEncoder.encode(data.getFileDescriptor(), os);
            }
        } finally {
            LogUtil.i(TAG, "encode end ",(System.currentTimeMillis()-start));
            TraceCompat.endSection();
        }
        return ret;
    }

    @Override
    public String getId() {
        if (id == null) {
            // Built from both ids so the key changes if either encoder's id does; it is computed
            // lazily and without locking.
            id = streamEncoder.getId() + fileDescriptorEncoder.getId();
        }

        return id;
    }
}
