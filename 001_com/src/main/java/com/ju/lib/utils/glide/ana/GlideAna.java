/*
 * Records per-url timing for image loads while analysis is started. beginRequest opens an entry
 * keyed by the url's SHA-256 hex, updateRequestNet and updateRequestDecode each fill in their span
 * only once, and endRequest closes the entry with a state. hook reads private Glide fields by
 * reflection and registers the My* load providers, plus a GlideUrl loader when a url property is
 * set. dump averages and bounds the spans of successful entries and logs the slowest ones. One
 * singleton shares the map across threads, and startAna must be called before anything is
 * recorded.
 */
package com.ju.lib.utils.glide.ana;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.provider.DataLoadProvider;
import com.bumptech.glide.provider.DataLoadProviderRegistry;
import com.bumptech.glide.util.Util;
import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class GlideAna {
    public static final boolean sEnableTrace = true;
    private static final String TAG = "GlideAna";
    public static final int SUCCESS = 0;
    public static final int CLEAR = 1;
    public static final int FAILED = 2;
    public static boolean sNeedDetectPicSize;
    private static final int INIT = -1;
    /**
     * Maps a thread name to a ThreadLocal that holds the url whose network span that thread last
     * recorded; it is filled only when sNeedDetectPicSize is set.
     */
    public static final ConcurrentHashMap<String, ThreadLocal<String>> sThreadLocalMap = new ConcurrentHashMap<String, ThreadLocal<String>>();;

    /**
     * Every recording method and dump return at once while this is false; it stays false until
     * startAna.
     */
    private boolean mStartAna = false;
    private ConcurrentHashMap<String, RequestEntity> mRequestMap;
    /**
     * True when persist.test.glide.url is empty, in which case hook keeps Glide's own GlideUrl
     * loader.
     */
    private boolean mNotUseUrlFetcher;

    public static GlideAna getInstance() {
        return SingletonHolder.sInstance;
    }

    private GlideAna() {
        mRequestMap = new ConcurrentHashMap<String, RequestEntity>();
        // Both properties are read only once, when the singleton is first built, so later changes
        // have no effect on this instance.
        String url = SystemProperties.get("persist.test.glide.url");
        String pic = SystemProperties.get("persist.test.glide.size");

        LogUtil.i(TAG, "persist.test.glide.url:" + url + ",persist.test.glide.size:" + pic);
        mNotUseUrlFetcher = TextUtils.isEmpty(url);
        sNeedDetectPicSize = !TextUtils.isEmpty(pic);
    }

    /**
     * Needs the Glide instance to have the private fields decodeFormat, bitmapPool and
     * dataLoadProviderRegistry; any exception, such as a missing field, is printed and stops the
     * remaining registrations, and the earlier ones stay in place.
     */
    public void hook(Context context) {
        try {
            context = context.getApplicationContext();
            Glide instance = Glide.get(context);
            // hook decodeFormat
            Field field = Glide.class.getDeclaredField("decodeFormat");
            field.setAccessible(true);
            DecodeFormat decodeFormat = (DecodeFormat) field.get(instance);

            // hook bitmapPool
            Field bitmapPoolField = Glide.class.getDeclaredField("bitmapPool");
            bitmapPoolField.setAccessible(true);
            BitmapPool bitmapPool = (BitmapPool) bitmapPoolField.get(instance);

            // hook dataLoadProviderRegistry
            Field dataLoadProviderRegistryField = Glide.class.getDeclaredField("dataLoadProviderRegistry");
            dataLoadProviderRegistryField.setAccessible(true);
            DataLoadProviderRegistry dataLoadProviderRegistry = (DataLoadProviderRegistry) dataLoadProviderRegistryField.get(instance);

            MyStreamBitmapDataLoadProvider myStreamBitmapDataLoadProvider = new MyStreamBitmapDataLoadProvider(bitmapPool, decodeFormat);
            dataLoadProviderRegistry.register(InputStream.class, Bitmap.class, myStreamBitmapDataLoadProvider);

            MyFileDescriptorBitmapDataLoadProvider fileDescriptorBitmapDataLoadProvider = new MyFileDescriptorBitmapDataLoadProvider(bitmapPool,
                    decodeFormat);
            dataLoadProviderRegistry.register(ParcelFileDescriptor.class, Bitmap.class, fileDescriptorBitmapDataLoadProvider);

            MyImageVideoDataLoadProvider myImageVideoDataLoadProvider = new MyImageVideoDataLoadProvider(myStreamBitmapDataLoadProvider,
                    fileDescriptorBitmapDataLoadProvider);
            dataLoadProviderRegistry.register(ImageVideoWrapper.class, Bitmap.class, myImageVideoDataLoadProvider);

            // Fetched before MyGifDrawableLoadProvider is registered for the same pair, so this
            // wrapper gets the provider that was in place before the hook.
            DataLoadProvider<InputStream, GifDrawable> loadProvider0 = dataLoadProviderRegistry.get(InputStream.class, GifDrawable.class);
            MyImageVideoGifDrawableLoadProvider myImageVideoGifDrawableLoadProvider = new MyImageVideoGifDrawableLoadProvider(
                    myImageVideoDataLoadProvider, loadProvider0, bitmapPool);
            dataLoadProviderRegistry.register(ImageVideoWrapper.class, GifBitmapWrapper.class, myImageVideoGifDrawableLoadProvider);

            MyGifDrawableLoadProvider myGifDrawableLoadProvider = new MyGifDrawableLoadProvider(context, bitmapPool);
            dataLoadProviderRegistry.register(InputStream.class, GifDrawable.class, myGifDrawableLoadProvider);

            // Registered for the same ImageVideoWrapper and GifBitmapWrapper pair as the wrapper
            // above, but this one wraps the new gif provider.
            MyImageVideoGifDrawableLoadProvider myImageVideoGifDrawableLoadProviderRequest = new MyImageVideoGifDrawableLoadProvider(
                    myImageVideoDataLoadProvider, myGifDrawableLoadProvider, bitmapPool);
            dataLoadProviderRegistry.register(ImageVideoWrapper.class, GifBitmapWrapper.class, myImageVideoGifDrawableLoadProviderRequest);

            dataLoadProviderRegistry.register(InputStream.class, File.class, new MyStreamFileDataLoadProvider());

            if (!mNotUseUrlFetcher) {
                Glide.get(context).register(GlideUrl.class, InputStream.class, new MyHttpUrlGlideUrlLoader.Factory());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SingletonHolder {
        public static GlideAna sInstance = new GlideAna();
    }

    /**
     * Hashes the UTF-8 bytes of the url with SHA-256 and returns them as hex; on any exception it
     * prints the trace and returns an empty string.
     */
    private static String getKey(String url) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(url.getBytes("UTF-8"));
            return Util.sha256BytesToHex(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void beginRequest(String url) {
        // The url is hashed exactly as given, while endRequest trims its tag before hashing, so
        // callers must pass matching strings for the entry to be found.
        if (!mStartAna || TextUtils.isEmpty(url)) {
            return;
        }
        String md5 = getKey(url);
        RequestEntity requestEntity = mRequestMap.get(md5);
        // A second begin for the same url keeps the first timestamps but sets over, so later net,
        // decode and end updates are ignored; dump then counts the entry as invalid unless it had
        // already succeeded.
        if (requestEntity == null) {
            requestEntity = new RequestEntity();
            requestEntity.timeBegin = System.currentTimeMillis();
            requestEntity.url = url;
            mRequestMap.put(md5, requestEntity);
        } else {
            // already requested: stop tracking this entry
            requestEntity.over = true;
        }
    }

    /**
     * only record once*/
    public void updateRequestNet(String url, long timeBegin, long timeEnd) {
        if (!mStartAna) {
            return;
        }

        String md5 = getKey(url);
        RequestEntity requestEntity = mRequestMap.get(md5);
        // A timeNet of zero means no network span is stored yet, so only the first span per entry
        // is kept.
        if (requestEntity != null && requestEntity.timeNet == 0 && !requestEntity.over) {
            requestEntity.timeNetBegin = timeBegin;
            requestEntity.timeNetEnd = timeEnd;
            requestEntity.timeNet = timeEnd - timeBegin;
            // Stores the url in a ThreadLocal for the current thread, registered under that
            // thread's name, and reuses any ThreadLocal already mapped to that name.
            if (sNeedDetectPicSize) {
                String threadName = Thread.currentThread().getName();
                ConcurrentHashMap<String, ThreadLocal<String>> sThreadLocalMap = GlideAna.sThreadLocalMap;
                ThreadLocal<String> threadLocal = sThreadLocalMap.get(threadName);
                if (threadLocal == null) {
                    threadLocal = new ThreadLocal<String>();
                }
                threadLocal.set(url);
                sThreadLocalMap.put(threadName, threadLocal);
            }
        }
    }

    /**
     * only record once
     */
    public void updateRequestDecode(String key, long timeBegin, long timeEnd) {
        if (!mStartAna) {
            return;
        }
        // key is used directly, so the caller must pass the hex digest that getKey gives for the
        // url.
        RequestEntity requestEntity = mRequestMap.get(key);
        if (requestEntity != null && requestEntity.timeDecode == 0 && !requestEntity.over) {
            requestEntity.timeDecodeBegin = timeBegin;
            requestEntity.timeDecodeEnd = timeEnd;
            requestEntity.timeDecode = timeEnd - timeBegin;
            // Example: begin 1000, net 1100 to 1400, decode 1450 to 1500 give timeNet 300,
            // timeDecode 50, timeAll 500 and timeEncode 1450 - 1400 = 50.
            requestEntity.timeAll = timeEnd - requestEntity.timeBegin;
            if (requestEntity.timeNet != 0) {
                // timeEncode is the gap between the end of the network span and the start of
                // decode, computed only when a network span exists.
                requestEntity.timeEncode = requestEntity.timeDecodeBegin - requestEntity.timeNetEnd;
            }
            endRequest(requestEntity, timeEnd);
        }
    }

    /**
     * Acts only on entries still at INIT; timeEnd equals timeDecodeEnd, so showTime is zero and
     * the entry is closed as SUCCESS.
     */
    private void endRequest(RequestEntity requestEntity, long time) {
        if (requestEntity.state == INIT) {
            requestEntity.timeEnd = time;
            requestEntity.showTime = requestEntity.timeEnd - requestEntity.timeDecodeEnd;
            requestEntity.state = SUCCESS;
            requestEntity.over = true;
        }
    }

    /**
     * Closes an entry with the given state, such as CLEAR or FAILED; tags that are not Strings are
     * ignored, and an entry already closed, for example by a decode, keeps its first result.
     */
    public void endRequest(Object tag, int state) {
        if (!mStartAna) {
            return;
        }
        if (tag instanceof String) {
            String url = ((String)tag).trim();
            String md5 = getKey(url);
            RequestEntity requestEntity = mRequestMap.get(md5);
            if (requestEntity != null && requestEntity.state == INIT && !requestEntity.over) {
                requestEntity.timeEnd = System.currentTimeMillis();
                // showTime runs from the end of decode to the moment of this call.
                requestEntity.showTime = requestEntity.timeEnd - requestEntity.timeDecodeEnd;
                requestEntity.state = state;
                requestEntity.over = true;
            }
        }
    }

    public void startAna() {
        mStartAna = true;
    }

    public void stopAna() {
        mStartAna = false;
        // The new map drops all entries, and with mStartAna false every recorder returns before
        // touching it.
        mRequestMap = new ConcurrentHashMap<String, RequestEntity>();
    }

    public void dump() {
        if (!mStartAna) {
            return;
        }
        long timeAll = 0; // only successful requests are counted
        long timeNoNet = 0;
        long timeNet = 0;
        long timeEncode = 0;
        long timeDecode = 0;
        int allCount = 0;
        int errorCount = 0;
        int doubleCount = 0;
        int netCount = 0;
        int encodeCount = 0;
        int decodeCount = 0;
        long maxTimeAll = 0;
        long maxTimeNet = 0;
        long maxTimeEncode = 0;
        long maxTimeDecode = 0;
        // Minimums start at 99999 and are logged at that value when no entry had the span.
        long minTimeNet = 99999;
        long minTimeEncode = 99999;
        long minTimeDecode = 99999;
        Collection<RequestEntity> requestEntities = mRequestMap.values();
        for (RequestEntity requestEntity : requestEntities) {
            // Entries with no decode (timeAll zero) or not closed as SUCCESS are counted as
            // invalid and left out of all the sums.
            if (requestEntity.timeAll == 0 || requestEntity.state != SUCCESS) {
                errorCount++;
                continue;
            }
            if (requestEntity.timeNet != 0) {
                maxTimeNet = Math.max(requestEntity.timeNet, maxTimeNet);
                minTimeNet = Math.min(requestEntity.timeNet, minTimeNet);
                timeNet += requestEntity.timeNet;
                netCount++;
            }
            if (requestEntity.timeEncode != 0) {
                maxTimeEncode = Math.max(requestEntity.timeEncode, maxTimeEncode);
                minTimeEncode = Math.min(requestEntity.timeEncode, minTimeEncode);
                timeEncode += requestEntity.timeEncode;
                encodeCount++;
            }
            if (requestEntity.timeDecode != 0) {
                maxTimeDecode = Math.max(requestEntity.timeDecode, maxTimeDecode);
                minTimeDecode = Math.min(requestEntity.timeDecode, minTimeDecode);
                timeDecode += requestEntity.timeDecode;
                decodeCount++;
            }

            maxTimeAll = Math.max(requestEntity.timeAll, maxTimeAll);
            timeAll += requestEntity.timeAll;
            // Subtracting a zero timeNet leaves timeAll unchanged, so entries served without a
            // network span add their full time.
            timeNoNet += (requestEntity.timeAll - requestEntity.timeNet);// if net == 0, no change
            allCount++;
        }
        // Averages use integer division: successful timeAll 500 and 300 with timeNet 300 and 0
        // give averageTime 400, averageNoNetTime (200 + 300) / 2 = 250, and averageNet 300 over
        // one net entry.
        if (allCount != 0) {
            timeAll = timeAll / allCount;
            timeNoNet = timeNoNet / allCount;
        }
        if (netCount != 0) {
            timeNet = timeNet / netCount;
        }
        if (encodeCount != 0) {
            timeEncode = timeEncode / encodeCount;
        }
        if (decodeCount != 0) {
            timeDecode = timeDecode / decodeCount;
        }

        LogUtil.i(TAG, "maxTime=", maxTimeAll, ",averageTime=", timeAll, ",averageNoNetTime=", timeNoNet, ",averageNet=", timeNet, ",maxNet=", maxTimeNet,
                ",minNet=", minTimeNet, ",netCount=", netCount,
                ",averageEncode=", timeEncode, ",maxEncode=", maxTimeEncode, ",minEncode=", minTimeEncode, ",encodeCount=", encodeCount,
                ",averageDecode=", timeDecode, ",maxDecode=", maxTimeDecode, ",minDecode=", minTimeDecode, ",decodeCount=", decodeCount,
                ",count=", allCount, ",invalidCount=", errorCount);
        // Includes invalid entries too; these all have timeAll zero, so they sort last.
        dumpMax(mRequestMap.values(), 10);
    }

    /**
     * Sorts a copy so the map is not touched, then logs the first num entries, or all of them when
     * there are fewer.
     */
    private void dumpMax(Collection<RequestEntity> values, int num) {
        ArrayList<RequestEntity> arrayList = new ArrayList<>(values);
        Collections.sort(arrayList);
        if (arrayList.size() >= num) {
            for (int i = 0; i < num; i++) {
                LogUtil.i(TAG, arrayList.get(i).toString());
            }
        } else {
            for (RequestEntity requestEntity : arrayList) {
                LogUtil.i(TAG, requestEntity.toString());
            }
        }
    }

    /**
     * Timing record for one url: the points are System.currentTimeMillis values, the spans are
     * their differences, and zero means not recorded yet. Once over is set, the entry takes no
     * more updates.
     */
    public static class RequestEntity implements Comparable<RequestEntity>{
        long timeAll;
        long timeNet;
        long timeEncode;
        long timeDecode;
        String url;
        long timeBegin;
        long timeDecodeBegin;
        long timeDecodeEnd;
        long timeNetBegin;
        long timeNetEnd;
        long timeEnd;
        int state = INIT;
        long showTime;
        boolean over;

        @Override
        public String toString() {
            return "RequestEntity{" +
                    "timeAll=" + timeAll +
                    ", timeNet=" + timeNet +
                    ", timeEncode=" + timeEncode +
                    ", timeDecode=" + timeDecode +
                    ", url='" + url + '\'' +
                    ", timeBegin=" + timeBegin +
                    ", timeDecodeBegin=" + timeDecodeBegin +
                    ", timeDecodeEnd=" + timeDecodeEnd +
                    ", timeNetBegin=" + timeNetBegin +
                    ", timeNetEnd=" + timeNetEnd +
                    ", timeEnd=" + timeEnd +
                    ", state=" + state +
                    ", showTime=" + showTime +
                    ", over=" + over +
                    '}';
        }

        @Override
        public int compareTo(RequestEntity another) {
            // Orders by timeAll, highest first: timeAll 30, 10 and 50 sort as 50, 30, 10.
            return this.timeAll > another.timeAll ? -1 : (this.timeAll < another.timeAll ? 1: 0);
        }
    }
}
