/*
 * Decodes an InputStream into a Bitmap through one shared Downsampler that logs each sample-size
 * choice. Every decoder passes the stream, target size and decode format to MY_DOWNSAMPLER and
 * wraps the result in a BitmapResource tied to the same BitmapPool. Across all decoders, the
 * downsampler counts how many sources were larger than the target in either dimension and how many
 * were not. When picture-size detection is on, it adds to each log line a url read from a
 * ThreadLocal, looked up by the current thread's name.
 */
package com.ju.lib.utils.glide.ana;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.ju.lib.utils.log.LogUtil;

import java.io.InputStream;

public class MyStreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {
    private static final String ID = "StreamBitmapDecoder.com.bumptech.glide.load.resource.bitmap";
    private static final String TAG = "MyStreamBitmapDecoder";
	public static final Downsampler MY_DOWNSAMPLER = new Downsampler() {
		private int mBigCount=0;
		private int mSmallCount=0;
		// Synchronized because the two counters are shared by every decoder using this instance,
		// so concurrent decodes would otherwise race on them.
		@Override
		protected synchronized int getSampleSize(int inWidth, int inHeight, int outWidth, int outHeight) {
			String url = "";
			ThreadLocal<String> threadLocal;
			// The url is used only for logging; it stays empty when detection is off or no
			// ThreadLocal is registered under this thread's name.
			if (GlideAna.sNeedDetectPicSize&&(threadLocal=GlideAna.sThreadLocalMap.get(Thread.currentThread().getName()))!=null) {
				url = threadLocal.get();
			}
			if (inWidth>outWidth||inHeight>outHeight){
				mBigCount++;
				LogUtil.i(TAG,"getSampleSize big:","iW=",inWidth,",iH=",inHeight,",oW=",outWidth,",oH=",outHeight,",url=",url);
			}else {
				mSmallCount++;
				LogUtil.i(TAG,"getSampleSize small:","iW=",inWidth,",iH=",inHeight,",oW=",outWidth,",oH=",outHeight,",url=",url);
			}
			LogUtil.i(TAG,",mBigCount=",mBigCount,",mSmallCount=",mSmallCount);
			// Takes the smaller integer ratio, e.g. a 1000x800 source for a 300x300 target gives
			// min(800/300, 1000/300) = min(2, 3) = 2.
			return Math.min(inHeight / outHeight, inWidth / outWidth);
		}

		@Override
		public String getId() {
			return "MY_DOWNSAMPLER.com.bumptech.glide.load.data.bitmap";
		}
	};

    // Always the analysing downsampler, whatever the constructor is given.
    private final Downsampler downsampler = MY_DOWNSAMPLER;
    private BitmapPool bitmapPool;
    private DecodeFormat decodeFormat;
    private String id;

    public MyStreamBitmapDecoder(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public MyStreamBitmapDecoder(BitmapPool bitmapPool) {
        this(bitmapPool, DecodeFormat.DEFAULT);
    }

    public MyStreamBitmapDecoder(Context context, DecodeFormat decodeFormat) {
        this(Glide.get(context).getBitmapPool(), decodeFormat);
    }

    public MyStreamBitmapDecoder(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        this(MY_DOWNSAMPLER, bitmapPool, decodeFormat);
    }

    public MyStreamBitmapDecoder(Downsampler downsampler, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        this.bitmapPool = bitmapPool;
        this.decodeFormat = decodeFormat;
        LogUtil.i(TAG,"DecodeFormat=",decodeFormat);
    }

    @SuppressWarnings("resource")
    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height) {
        LogUtil.i(TAG,"MyStreamBitmapDecoder decode",",thread:",Thread.currentThread().getName());
        Bitmap bitmap = downsampler.decode(source, bitmapPool, width, height, decodeFormat);
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        if (id == null) {
            // The format name is part of the id, so the same source decoded in different formats
            // gets distinct ids.
            id = ID + downsampler.getId() + decodeFormat.name();
        }

        return id;
    }
}
