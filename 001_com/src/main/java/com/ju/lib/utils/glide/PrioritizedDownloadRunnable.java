/*
 * Runnable for a Glide executor that downloads one URL's source data into Glide's disk cache
 * without decoding it, always reporting NORMAL's ordinal as its priority.
 */
package com.ju.lib.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.executor.Prioritized;

public class PrioritizedDownloadRunnable implements Runnable, Prioritized {
    private Context mContext;
    private String mUrl;


    public PrioritizedDownloadRunnable(Context context, String url) {
        this.mContext = context;
        this.mUrl = url;
    }

    @Override
    public int getPriority() {
        return Priority.NORMAL.ordinal();
    }

    @Override
    public void run() {
        // MIN_VALUE is Glide's original-size marker.
        Glide.with(mContext).load(mUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
}
