/*
 * Names each new thread with the pool name, a dash and a counter that starts at 1 per factory,
 * such as "net-1" and then "net-2". The atomic counter keeps the numbers unique when several
 * threads ask at once.
 */
package com.ju.lib.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes JuThreads named after the pool: "ju-" + poolName + "-" + number.
 */
public class JuThreadFactory implements ThreadFactory {
    private final String mPoolName;
    private final AtomicInteger mThreadNumber = new AtomicInteger(1);

    public JuThreadFactory(String poolName) {
        mPoolName = poolName;
    }

    public String getPoolName() {
        return mPoolName;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new JuThread(r, mPoolName + "-" + mThreadNumber.getAndIncrement());
    }
}
