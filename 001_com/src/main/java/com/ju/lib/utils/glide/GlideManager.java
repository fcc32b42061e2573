/*
 * Sets Glide up once with memory, bitmap and disk caches and two priority executors, one for
 * source loads and one for disk-cache work, then tunes them at run time. The source queue reports
 * every size change: a long queue widens the source pool to mMaxThreadCount and sets mNoCache,
 * which makes getStrategy skip disk caching for images that are large for the screen and queue
 * their urls instead. A monitor Timer, started when a url is queued, downloads those urls once the
 * source queue is empty and then shrinks the pool back to mBaseThreadCount. mNoCache, the
 * executors and the pending queue are shared by request threads, the queue callbacks and the timer
 * thread.
 */
package com.ju.lib.utils.glide;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.ju.lib.utils.glide.ana.GlideAna;
import com.ju.lib.utils.glide.ana.MyFifoPriorityThreadPoolExecutor;
import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.thread.JuThreadFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 配置Glide的线程池与缓存，并在下载队列过长时对大图跳过磁盘缓存，
 * 之后再统一补充下载。
 */
class GlideManager {
    public static final boolean DEBUG = false;

    private static final String TAG = "GlideManager";

    /**
     * 下载队列达到此长度后不再缓存大图
     */
    private static final int MAX_PENDING_CACHE_SIZE = 10;

    /**
     * 屏幕像素与图片像素之比不超过此值时视为大图
     */
    private static final int BIG_IMAGE_FACTOR = 20;
    private static final String SOURCE_THREAD_GROUP_NAME = "Glide_Source";

    private static final String DISK_THREAD_GROUP_NAME = "Glide_Disk";

    private static final String SOURCE_THREAD_MONITOR_GROUP_NAME = "Glide_Source_Monitor";

    /**
     * Multiplier on mBaseThreadCount giving the source queue length at which the pool grows, e.g.
     * 8 base threads give a threshold of 12.
     */
    private static final float QUEUE_THRSHOLD_FACTOR = 1.5f;

    /**
     * Delay before the first monitor run and the period between runs, in milliseconds.
     */
    private static final int THREAD_MONITOR_PERIOD = 10 * 1000;

    /**
     * Share of the CPU count added on top of it for the maximum source pool size on devices with
     * four or more cores.
     */
    private static final float THREAD_FACTOR = 0.5f;
    /**
     * Makes setup apply only on its first call.
     */
    private boolean mIsSetup = false;

    private ThreadPoolExecutor mSourceExecutorService;
    private ExecutorService mDiskExecutorService;

    private PriorityBlockingQueue<Runnable> mSourceQueue;
    private PriorityBlockingQueue<Runnable> mDiskCacheQueue;
    /**
     * Urls whose disk caching was skipped, held until the monitor downloads them; as a priority
     * queue of Strings it orders them by natural order and keeps duplicates.
     */
    private PriorityBlockingQueue<String> mPendingDownloadQueue;

    /**
     * Both counts are 4 until setup replaces them with values derived from the CPU count.
     */
    private int mBaseThreadCount;
    private int mMaxThreadCount;
    /**
     * Set while the source queue is long and read by getStrategy; written by the queue callbacks
     * and the timer task.
     */
    private boolean mNoCache;

    /**
     * Pixel count used when setup gets a zero screen dimension.
     */
    private int mScreenPx = 1080 * 1920;

    /**
     * Volatile so the unlocked null checks in start and stop see the latest timer.
     */
    private volatile Timer mTimer;
    private Context mContext;

    private GlideManager() {
        mPendingDownloadQueue = new PriorityBlockingQueue<>();
        mBaseThreadCount = 4;
        mMaxThreadCount = mBaseThreadCount;
        mNoCache = false;

        mSourceQueue = new SizeObserveRunnablePriorityQueue(
                new SizeObserveRunnablePriorityQueue.SizeChangeListener() {
                    public void onIncrease(int queueSize, String removedQueueKey) {
                        int corePoolSize = mSourceExecutorService.getCorePoolSize();

                        // 只有大于需要缓存的数量后才需要顾及queue的过大了
                        if (queueSize >= MAX_PENDING_CACHE_SIZE) {
                            mNoCache = true;
                        }
                        // 队列长度达到基础线程数的1.5倍时 让线程数再多一些
                        if (queueSize >= mBaseThreadCount * QUEUE_THRSHOLD_FACTOR
                                && corePoolSize < mMaxThreadCount) {
                            // Core and maximum both rise, so extra threads can start on the queued
                            // work, e.g. base 8 and max 12 once 12 tasks are waiting.
                            setSourceCorePoolSize(mMaxThreadCount);
                        }

                    }

                    public void onDecrease(int queueSize, String removedQueueKey) {

                        mSourceExecutorService.getCorePoolSize();

                        // mNoCache clears only when the queue is fully empty, not when it drops
                        // below MAX_PENDING_CACHE_SIZE, so big images keep skipping the cache
                        // until every queued load has been taken.
                        if (queueSize == 0) {
                            mNoCache = false;
                        }
                    }
                });
        // 磁盘的Queue不需要Observe
        mDiskCacheQueue = new SizeObserveRunnablePriorityQueue(null);
    }

    /**
     * Sets core and maximum to the same value so the pool stays fixed-size; does nothing before
     * setup or when already at that size. Locking the executor keeps the read, compare and set
     * from the queue callback and the timer from interleaving.
     */
    private void setSourceCorePoolSize(int size) {
        if (mSourceExecutorService != null) {
            synchronized (mSourceExecutorService) {
                int nowSize = mSourceExecutorService.getCorePoolSize();
                if (nowSize != size) {
                    LogUtil.i("GlideManager", "setSourceCorePoolSize:", size, "," , nowSize);

                    mSourceExecutorService.setCorePoolSize(size);
                    mSourceExecutorService.setMaximumPoolSize(size);
                }
            }
        }
    }

    /**
     * Double-checked: the volatile read avoids locking when no timer exists and the locked
     * re-check stops two threads cancelling the same timer. Nulling mTimer lets
     * startScheduledTimer build a new Timer, since a cancelled Timer cannot schedule again.
     */
    private void stopScheduledTimer() {
        if (mTimer != null) {
            synchronized (this) {
                if (mTimer != null) {
                    LogUtil.i("GlideManager", "stopScheduledTimer");
                    mTimer.cancel();
                    // 清除已取消的任务
                    mTimer.purge();
                    mTimer = null;
                }
            }
        }
    }

    /**
     * Creates at most one monitor timer at a time, using the same double-checked lock on this as
     * stopScheduledTimer.
     */
    private void startScheduledTimer() {
        // 开始监控
        if (mTimer == null) {
            synchronized (this) {
                if (mTimer == null) {
                    LogUtil.i("GlideManager", "startScheduledTimer");
                    mTimer = new Timer(SOURCE_THREAD_MONITOR_GROUP_NAME);
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            int pendingSize = mPendingDownloadQueue.size();
                            int poolSize = mSourceExecutorService.getCorePoolSize();

                            LogUtil.i("GlideManager", "mSourceThreadMonitorTimerTask run:", mTimer, ",pendingSize=", pendingSize);
                            // 队列为空时 先补充下载，之后恢复线程数
                            if (mSourceQueue.size() == 0) {
                                mNoCache = false;
                                if (pendingSize != 0) {
                                    // Downloads run synchronously on the timer thread, so the pool
                                    // is restored only on a later tick that finds nothing pending.
                                    runPendingDownload();
                                } else {
                                    // Reached only when both queues are empty; if the pool is
                                    // already at base size the timer keeps ticking.
                                    if (poolSize != mBaseThreadCount) {
                                        setSourceCorePoolSize(mBaseThreadCount);
                                        // This cancels the running timer from inside its own task;
                                        // a url offered meanwhile restarts it so the entry still
                                        // gets a monitor.
                                        stopScheduledTimer();
                                        if (mPendingDownloadQueue.size() != 0) {
                                            startScheduledTimer();
                                        }
                                    }
                                }
                            }
                        }
                    }, THREAD_MONITOR_PERIOD, THREAD_MONITOR_PERIOD);
                }
            }
        }
    }

    /**
     * Holder class: the instance is built on the first getInstance call, with class initialization
     * making that thread-safe.
     */
    private static class SingletonHolder {
        static GlideManager sInstance = new GlideManager();
    }

    public static GlideManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * @param context Context
     */
    public void hook(Context context) {
        // GlideAna hooking is skipped below API level 19.
        if (Build.VERSION.SDK_INT >= 19) {
            GlideAna.getInstance().hook(context);
        }
    }

    public void setup(Context context, int memorySize, int bitmapcache, int diskCache
            , DecodeFormat decodeFormat
            , int screenW, int screenH) {
        if (!mIsSetup) {
            mContext = context.getApplicationContext();
            mIsSetup = true;

            // A zero width or height keeps the default mScreenPx.
            if (screenW != 0 && screenH != 0) {
                mScreenPx = screenW * screenH;
            }

            GlideBuilder builder = new GlideBuilder(context);
            builder.setMemoryCache(new LruResourceCache(memorySize));
            builder.setBitmapPool(new LruBitmapPool(bitmapcache));

            int cpuCount = Runtime.getRuntime().availableProcessors();
            cpuCount = Math.max(1, cpuCount);
            mBaseThreadCount = cpuCount;
            // 4核及以上时 最大线程数只增加一半
            if (cpuCount >= 4) {
                cpuCount *= THREAD_FACTOR;
            }
            // E.g. 8 cores: base 8, max 8 + 4 = 12; 2 cores: nothing is halved, max 4. The float
            // multiply assigns back to the int and drops fractions, so 5 cores give max 5 + 2 = 7.
            mMaxThreadCount = cpuCount + mBaseThreadCount;

            LogUtil.i(TAG, "mBaseThreadCount=", mBaseThreadCount, ",mMaxThreadCount=", mMaxThreadCount);

            // The source pool starts fixed at base size with zero keep-alive; its queue is
            // mSourceQueue, whose callbacks resize it later.
            mSourceExecutorService = new MyFifoPriorityThreadPoolExecutor(mBaseThreadCount
                    , mBaseThreadCount
                    , 0, TimeUnit.MILLISECONDS
                    , mSourceQueue
                    , new JuThreadFactory(SOURCE_THREAD_GROUP_NAME)
                    , MyFifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.LOG);

            // Disk threads are capped at two, or one on a single-core device.
            int diskCount = Math.min(2, mBaseThreadCount);

            mDiskExecutorService = new MyFifoPriorityThreadPoolExecutor(diskCount
                    , diskCount
                    , 0, TimeUnit.MILLISECONDS
                    , mDiskCacheQueue
                    , new JuThreadFactory(DISK_THREAD_GROUP_NAME)
                    , MyFifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.LOG);

            builder.setDiskCacheService(mDiskExecutorService);
            builder.setResizeService(mSourceExecutorService);
            DiskCache.Factory diskFactory = new InternalCacheDiskCacheFactory(context, diskCache);
            builder.setDiskCache(diskFactory);
            builder.setDecodeFormat(decodeFormat);
            Glide.setup(builder);
        }

    }

    /**
     * Returns SOURCE unless mNoCache is set and the size is positive; then a big image gets NONE
     * and its url is queued for a later download.
     */
    public DiskCacheStrategy getStrategy(int width, int height, String url) {
        DiskCacheStrategy strategy = DiskCacheStrategy.SOURCE;

        if (mNoCache && width > 0 && height > 0) {

            // Integer division: on 1080x1920 (2073600 px) a 400x300 image gives 5184 then 17,
            // which is big; 200x200 gives 51, which is cached. An image larger than the screen
            // gives 0 and also counts as big.
            int imageSize = mScreenPx / width / height;
            if (imageSize <= BIG_IMAGE_FACTOR) {
                offerPendingDownload(url);
                strategy = DiskCacheStrategy.NONE;
            }
        }

        return strategy;
    }

    private void offerPendingDownload(String path) {
        // 加入队列，稍后统一拉取
        mPendingDownloadQueue.offer(path);
        // Starting an already running timer does nothing.
        startScheduledTimer();
    }

    /**
     * Takes every queued url at once and downloads each on the calling thread, which is the
     * monitor timer.
     */
    private void runPendingDownload() {
        try {
            long time = System.currentTimeMillis();
            ArrayList<String> urlList = new ArrayList<>();
            mPendingDownloadQueue.drainTo(urlList);

            // Walks the drained list from its last entry to its first.
            for (int i = urlList.size() - 1; i >= 0; i--) {
                String key = urlList.get(i);
                PrioritizedDownloadRunnable runnable = new PrioritizedDownloadRunnable(mContext, key);
                runnable.run();
            }

            LogUtil.i("GlideManager", "runPendingDownload size=", urlList.size(), ",time=", (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
