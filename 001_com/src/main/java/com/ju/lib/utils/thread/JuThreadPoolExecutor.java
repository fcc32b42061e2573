/*
 * Thread pool that times each task from submission to start and from start to finish, logging long
 * waits and long runs under the pool name taken from its JuThreadFactory. execute stores the
 * submit time in mExecuteTimes, beforeExecute moves it out and records a start time in
 * mStartTimes, and afterExecute removes that entry to compute run time. Both maps are keyed by the
 * runnable's hash code as a string, so a runnable submitted again before it starts overwrites its
 * earlier submit time. With the poolStatus.Check tag loggable at DEBUG, messages also go to
 * LogUtil.f and pool counters are logged after each submit.
 */
package com.ju.lib.utils.thread;

import android.os.SystemClock;
import android.util.Log;

import com.ju.lib.utils.log.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JuThreadPoolExecutor extends ThreadPoolExecutor
{
    private static final String TAG = "JuThreadPoolExecutor";
    public static final boolean POOL_STATUS_CHECK_DEBUG = Log.isLoggable("poolStatus.Check", Log.DEBUG);

    private String mPoolName;
    private ConcurrentHashMap<String, Long> mExecuteTimes = new ConcurrentHashMap<String, Long>();
    private ConcurrentHashMap<String, Long> mStartTimes = new ConcurrentHashMap<String, Long>();


    public JuThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, JuThreadFactory threadFactory,
                                RejectedExecutionHandler handler)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        mPoolName = threadFactory.getPoolName();
    }

    @Override
    public void execute(Runnable command)
    {
        if (command != null)
        {
            // Recorded before super.execute because a worker can reach beforeExecute before
            // execute returns.
            mExecuteTimes.put(String.valueOf(command.hashCode()), SystemClock.elapsedRealtime());
        }
        try
        {
            super.execute(command);
        }
        catch (RuntimeException e)
        {
            // A rejected task never reaches beforeExecute, so its entry is removed here.
            if (command != null)
            {
                mExecuteTimes.remove(String.valueOf(command.hashCode()));
            }
            throw e;
        }
        if (command == null)
        {
            return;
        }
        if (POOL_STATUS_CHECK_DEBUG)
        {
            savePoolStatus();
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r)
    {
        super.beforeExecute(t, r);
        if (r == null)
        {
            return;
        }
        long time = SystemClock.elapsedRealtime();
        String key = String.valueOf(r.hashCode());
        // The start time is stored before the wait check so afterExecute can measure run time even
        // for tasks with no submit record.
        mStartTimes.put(key, time);
        Long wrapTime = mExecuteTimes.remove(key);
        if (wrapTime == null)
        {
            return;
        }
        // Example: submitted at 1000 ms and started at 7200 ms gives 6200 ms waiting, above 5000,
        // so a warning is logged; shorter waits are not logged.
        long duration = time - wrapTime.longValue();
        String message = String.format(mPoolName + "-pool-monitor: Waiting: %d ms, Runnable.getClass: %s, ", duration, r.getClass());
        if (duration > 5000)
        {
            LogUtil.w(TAG, message);
            if (POOL_STATUS_CHECK_DEBUG)
            {
                LogUtil.f(TAG, message);
            }
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);
        if (r == null)
        {
            return;
        }

        String key = String.valueOf(r.hashCode());

        Long beginTime = mStartTimes.remove(key);
        if (beginTime == null)
        {
            return;
        }

        long duration = SystemClock.elapsedRealtime() - beginTime.longValue();

        String message = String.format(mPoolName + "-pool-monitor: Duration: %d ms, Runnable.getClass: %s", duration, r.getClass());

        // Run time picks the level: over 30000 ms warn, over 5000 ms info, otherwise debug; e.g.
        // 12000 ms is logged at info.
        if (duration > 30000)
        {
            LogUtil.w(TAG, message, ", execute more than 30 secs:");
            if (POOL_STATUS_CHECK_DEBUG)
            {
                LogUtil.f(TAG, message, ", execute more than 30 secs:");
            }
        }
        else if (duration > 5000)
        {
            LogUtil.i(TAG, message, ", execute more than 5 secs:");
            if (POOL_STATUS_CHECK_DEBUG)
            {
                LogUtil.f(TAG, message, ", execute more than 5 secs:");
            }
        }
        else
        {
            LogUtil.d(TAG, message);
            if (POOL_STATUS_CHECK_DEBUG)
            {
                LogUtil.f(TAG, message);
            }
        }
    }

    /**
     * The counters are read one by one without a lock, so together they are only an approximate
     * snapshot of the pool.
     */
    private void savePoolStatus()
    {
        String message = String
                .format(mPoolName
                                + "-pool-monitor2: PoolSize: %d, CorePoolSize: %d, Active: %d, Completed: %d, Task: %d, Queue: %d, LargestPoolSize: %d, MaximumPoolSize: %d, " +
                                " KeepAliveTime: %d, isShutdown: %s, isTerminated: %s",
                        getPoolSize(),
                        getCorePoolSize(),
                        getActiveCount(),
                        getCompletedTaskCount(),
                        getTaskCount(),
                        getQueue().size(),
                        getLargestPoolSize(),
                        getMaximumPoolSize(),
                        getKeepAliveTime(TimeUnit.MILLISECONDS),
                        isShutdown(),
                        isTerminated());

        LogUtil.i(TAG, message);
        LogUtil.f(TAG, message);
    }

}
