/*
 * Priority queue of Runnables that tells a listener its new size after each offer, timed poll,
 * take or remove(Object), along with a tag naming the operation; a null listener turns the
 * reporting off.
 */
package com.ju.lib.utils.glide;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SizeObserveRunnablePriorityQueue extends PriorityBlockingQueue<Runnable> {
    private SizeChangeListener mListener;

    public SizeObserveRunnablePriorityQueue(SizeChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean offer(Runnable runnable) {
        // Size is read after the super call, so it already includes the new element, though
        // another thread may change it before the listener runs.
        boolean res = super.offer(runnable);
        if (mListener != null) {
            mListener.onIncrease(size(), "offer");
        }
        return res;
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        Runnable r = super.poll(timeout, unit);
        if (mListener != null) {
            mListener.onDecrease(size(), "poll");
        }
        return r;
    }

    @Override
    public Runnable take() throws InterruptedException {
        Runnable r = super.take();
        if (mListener != null) {
            mListener.onDecrease(size(), "take");
        }
        return r;
    }

    @Override
    public boolean remove(Object o) {
        // onDecrease is called even when nothing matched, in which case it reports the unchanged
        // size.
        boolean removed = super.remove(o);
        if (mListener != null) {
            mListener.onDecrease(size(), "remove");
        }
        return removed;
    }

    interface SizeChangeListener {
        void onIncrease(int size, String from);

        void onDecrease(int size, String from);
    }
}
