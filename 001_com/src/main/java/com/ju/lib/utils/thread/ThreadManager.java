/*
 * Builds and hands out thread pools, and can optionally log how busy each one is. Two shared pools
 * are created once when the class loads: a fixed pool of 10 threads and a scheduled pool of 5
 * threads. Callers can also build their own pools through the factory methods. When the
 * "poolStatus" log tag is enabled at DEBUG level, each pool is registered by name in a weak map. A
 * single-thread scheduler then logs the counters of every pool that is still alive at a fixed
 * period.
 */
package com.ju.lib.utils.thread;

import android.util.Log;

import com.ju.lib.utils.debug.AbsDebugHelper;
import com.ju.lib.utils.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/***
 * Java线程池的代码
 */
public class ThreadManager {


    private static final String TAG = "ThreadManager";

    private static final int DEFAULT_POOL_SIZE = 10;

    private static final int DEFAULT_SCHEDULE_POOL_SIZE = 5;

    private static final String BASELIB_POOL_NAME = "baseLibPool";

    private static final String BASELIB_SCHEDULED_POOL_NAME = "scheduledPool";

    private static final String BASELIB_POOL_STATUS_NAME = "poolStatus";

    /**
     * Both shared pools are assigned in the second static block and are never replaced, so every
     * caller of getPool() or getSchedulePool() shares the same threads.
     */
    private static final ExecutorService sThreadPool;
    private static final ScheduledExecutorService sScheduledThreadPool;

    /**
     * Read only once, at class load, so changing the log level later has no effect until the
     * process restarts.
     */
    public static final boolean POOL_STATUS_DEBUG;

    static {
        POOL_STATUS_DEBUG = Log.isLoggable(BASELIB_POOL_STATUS_NAME, Log.DEBUG);


    }

    /**
     * This initializer must stay after the first static block and before the second one. Static
     * initializers run in text order, and the pool factories called below write to this map
     * whenever the flag is true. When the flag is false the map stays null and is never touched.
     */
    private static ConcurrentHashMap<String, WeakReference<ThreadPoolExecutor>> sPoolMaps = POOL_STATUS_DEBUG ? new ConcurrentHashMap<String, WeakReference<ThreadPoolExecutor>>() : null;

    static {
        sThreadPool = newFixedThreadPool(DEFAULT_POOL_SIZE, new JuThreadFactory(BASELIB_POOL_NAME));
        // Built with its constructor rather than a factory method here, so it is not registered
        // automatically; the debug branch below adds it by hand. The cast is valid because
        // ScheduledThreadPoolExecutor extends ThreadPoolExecutor.
        sScheduledThreadPool = new ScheduledThreadPoolExecutor(DEFAULT_SCHEDULE_POOL_SIZE, new JuThreadFactory(BASELIB_SCHEDULED_POOL_NAME));

        LogUtil.i(TAG, "POOL_STATUS_DEBUG=" + POOL_STATUS_DEBUG);

        if (POOL_STATUS_DEBUG) {
            sPoolMaps.put(BASELIB_SCHEDULED_POOL_NAME, new WeakReference<ThreadPoolExecutor>((ThreadPoolExecutor) sScheduledThreadPool));
            checkPoolStatus();
        }
    }

    public static ExecutorService getPool() {
        return sThreadPool;
    }

    public static ScheduledExecutorService getSchedulePool() {
        return sScheduledThreadPool;
    }

    /**
     * Builds a fully custom pool. Its name comes from the thread factory and is also its key in
     * the monitor map, so a second pool with the same name replaces the first entry.
     */
    public static ExecutorService getPool(int corePoolSize, int maximumPoolSize, long keepAliveTime
            , TimeUnit unit, BlockingQueue<Runnable> workQueue, JuThreadFactory juThreadFactory,
                                          RejectedExecutionHandler handler) {
        // The range checks are done before the executor is built: core may be 0, max must be at
        // least 1 and not below core, and keep-alive must not be negative.
        if (corePoolSize < 0 ||
                maximumPoolSize <= 0 ||
                maximumPoolSize < corePoolSize ||
                keepAliveTime < 0)
            throw new IllegalArgumentException();
        if (workQueue == null || juThreadFactory == null || handler == null)
            throw null;

        LogUtil.i(TAG, "getPool: corePoolSize=", corePoolSize, ",maxPoolSize=", maximumPoolSize, ",keepAliveTime=", keepAliveTime,
                ",unit=", unit, ",workQueue=", workQueue, "poolName=", juThreadFactory.getPoolName(), "handler=", handler);

        JuThreadPoolExecutor juThreadPoolExecutor = new JuThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, unit, workQueue, juThreadFactory, handler);

        if (POOL_STATUS_DEBUG) {
            // A weak reference lets a pool the caller has dropped be collected; getPoolStatus then
            // removes its entry.
            sPoolMaps.put(juThreadFactory.getPoolName(), new WeakReference<ThreadPoolExecutor>(juThreadPoolExecutor));
        }

        return juThreadPoolExecutor;
    }

    public static ExecutorService newFixedThreadPool(int nThreads, JuThreadFactory juThreadFactory) {
        if (nThreads < 0)
            throw new IllegalArgumentException();
        Objects.requireNonNull(juThreadFactory);

        LogUtil.i(TAG, "newFixedThreadPool: nThreads=", nThreads, ",poolName=", juThreadFactory.getPoolName());

        // Core and max are both nThreads, with an unbounded queue, so the pool never grows past
        // nThreads and extra tasks wait in the queue instead of being rejected.
        JuThreadPoolExecutor juThreadPoolExecutor = new JuThreadPoolExecutor(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), juThreadFactory, new ThreadPoolExecutor.AbortPolicy());

        if (POOL_STATUS_DEBUG) {
            sPoolMaps.put(juThreadFactory.getPoolName(), new WeakReference<ThreadPoolExecutor>(juThreadPoolExecutor));
        }

        return juThreadPoolExecutor;
    }

    public static ExecutorService newCachedThreadPool(JuThreadFactory juThreadFactory) {
        Objects.requireNonNull(juThreadFactory);

        LogUtil.i(TAG, "newCachedThreadPool: poolName=", juThreadFactory.getPoolName());

        // With zero core threads and a SynchronousQueue, each task goes to an idle thread or
        // starts a new one. Threads idle for 60 seconds exit, so an unused pool shrinks to no
        // threads.
        JuThreadPoolExecutor juThreadPoolExecutor = new JuThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), juThreadFactory, new ThreadPoolExecutor.AbortPolicy());

        if (POOL_STATUS_DEBUG) {
            sPoolMaps.put(juThreadFactory.getPoolName(), new WeakReference<ThreadPoolExecutor>(juThreadPoolExecutor));
        }

        return juThreadPoolExecutor;
    }

    private static void checkPoolStatus() {
        LogUtil.i(TAG, "checkPoolStatus start");
        // Uses its own single thread, so monitoring never competes with the pools it reports on.
        final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new JuThreadFactory(BASELIB_POOL_STATUS_NAME));
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                getPoolStatus();
            }
        }, new PoolStatusDelayDebugHelper().getConfigureValue(), new PoolStatusPeriodDebugHelper().getConfigureValue(), TimeUnit.SECONDS);
    }


    private static void getPoolStatus() {
        LogUtil.i(TAG, "getPoolStatus");

        // Every exception is caught because scheduleAtFixedRate cancels all later runs once a task
        // throws; without the catch, one failure would stop monitoring for good.
        try {
            final Set<Map.Entry<String, WeakReference<ThreadPoolExecutor>>> entrySet = sPoolMaps.entrySet();
            final Iterator<Map.Entry<String, WeakReference<ThreadPoolExecutor>>> iterator = entrySet.iterator();
            // The ConcurrentHashMap iterator tolerates pools being registered during the loop and
            // supports iterator.remove().
            for (; iterator.hasNext(); ) {
                final Map.Entry<String, WeakReference<ThreadPoolExecutor>> entry = iterator.next();
                String key = entry.getKey();
                WeakReference<ThreadPoolExecutor> weakReference = entry.getValue();
                // get() is read again into a local below because the referent can be cleared
                // between the two calls; the inner null check covers that race.
                if (weakReference != null && weakReference.get() != null) {
                    ThreadPoolExecutor executor = weakReference.get();
                    if (executor != null) {
                        String message = String.format(key + "-pool-monitor1: " +
                                        "PoolSize: %d, CorePoolSize: %d, Active: %d, Completed: %d, Task: %d," +
                                        " Queue: %d, LargestPoolSize: %d, MaximumPoolSize: %d," +
                                        "  KeepAliveTime: %d, isShutdown: %s, isTerminated: %s",
                                executor.getPoolSize(),
                                executor.getCorePoolSize(),
                                executor.getActiveCount(),
                                executor.getCompletedTaskCount(),
                                executor.getTaskCount(),
                                executor.getQueue().size(),
                                executor.getLargestPoolSize(),
                                executor.getMaximumPoolSize(),
                                executor.getKeepAliveTime(TimeUnit.MILLISECONDS),
                                executor.isShutdown(),
                                executor.isTerminated()
                        );

                        LogUtil.f(TAG, message);
                        LogUtil.i(TAG, message);
                    }
                } else {
                    // Drops entries whose pool has been collected, so the map does not keep
                    // growing with dead names.
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static class PoolStatusDelayDebugHelper extends AbsDebugHelper<Long> {

        private static final long POOL_STATUS_DELAY_TIME = 60;

        @Override
        protected Long getConfigureValueImp(String propertyValue) {
            // Long.parseLong throws NumberFormatException for both null and non-numeric text, so
            // an unset or malformed "poolDelay" property leaves the 60 second default; "abc" gives
            // 60 and "5" gives 5.
            long time = POOL_STATUS_DELAY_TIME;
            try {
                time = Long.parseLong(propertyValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return time;
        }

        @Override
        protected boolean isPersist() {
            return false;
        }

        @Override
        protected String systemPropertyName() {
            return "poolDelay";
        }
    }

    private static class PoolStatusPeriodDebugHelper extends AbsDebugHelper<Long> {

        private static final long POOL_STATUS_PERIOD_TIME = 300;

        @Override
        protected Long getConfigureValueImp(String propertyValue) {
            // Same fallback as the delay helper, using the "poolPeriod" property and a default of
            // 300 seconds.
            long time = POOL_STATUS_PERIOD_TIME;
            try {
                time = Long.parseLong(propertyValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return time;
        }

        @Override
        protected boolean isPersist() {
            return false;
        }

        @Override
        protected String systemPropertyName() {
            return "poolPeriod";
        }
    }
}
