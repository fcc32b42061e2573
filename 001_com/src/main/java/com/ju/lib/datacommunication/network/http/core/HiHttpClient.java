/*
 * Wraps an HttpStack and puts a process-wide pause gate in front of it. setPauseRequestConfig arms
 * the gate with a deadline, and resumeRequest or that deadline lifts it; both wake waiting threads
 * through the shared lock. execute blocks its caller until the gate opens. enqueue goes straight
 * to the stack when the gate is open; otherwise it hands the request to a cached thread pool whose
 * task waits and then enqueues. The remaining methods delegate to the stack unchanged.
 */
package com.ju.lib.datacommunication.network.http.core;

import com.ju.lib.datacommunication.network.http.HttpConfig;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;
import com.ju.lib.utils.thread.JuThreadFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests through its HttpStack. While requests are paused (HttpConfig's
 * PauseNetworkRequestConfig), they wait until resumeRequest() or until the pause's longest
 * duration has passed.
 */
public class HiHttpClient {
    private static final String TAG = "HTTP2.Client";

    /**
     * Guards sResumeTime and is the monitor that paused threads wait on.
     */
    private static final Object sPauseLock = new Object();
    /**
     * When a pause ends by itself (System.currentTimeMillis), 0 when not paused.
     */
    private static long sResumeTime = 0;
    /**
     * Holds requests enqueued while paused until they may go.
     */
    private static final ExecutorService sPausedPool = Executors.newCachedThreadPool(new JuThreadFactory("http-paused"));

    private final HttpStack mStack;

    public HiHttpClient(HttpStack stack) {
        mStack = stack;
    }

    public HttpStack getStack() {
        return mStack;
    }

    public void initDynamicAddress() {
        mStack.initDynamicAddress();
    }

    public static void setPauseRequestConfig(HttpConfig.PauseNetworkRequestConfig config) {
        synchronized (sPauseLock) {
            // A pause with no positive duration counts as no pause, so nothing waits without a
            // deadline. For example, a duration of 5000 at time T sets the deadline to T+5000.
            if (config != null && config.mode != HttpConfig.PauseNetworkRequestConfig.Mode.NotPause
                    && config.maxResumeRequestDuration > 0) {
                sResumeTime = System.currentTimeMillis() + config.maxResumeRequestDuration;
            } else {
                sResumeTime = 0;
            }
            // Wakes the waiters so they re-read the deadline, whether it grew, shrank or was
            // cleared.
            sPauseLock.notifyAll();
        }
    }

    public static void resumeRequest() {
        synchronized (sPauseLock) {
            HttpLog.i(TAG, "resumeRequest");
            sResumeTime = 0;
            sPauseLock.notifyAll();
        }
    }

    private static boolean isPaused() {
        synchronized (sPauseLock) {
            return sResumeTime != 0;
        }
    }

    private static void waitForResume() {
        synchronized (sPauseLock) {
            while (sResumeTime != 0) {
                // The remaining time is recomputed on every pass because wait can return early.
                // The first thread to see the deadline passed clears the pause for everyone.
                long left = sResumeTime - System.currentTimeMillis();
                if (left <= 0) {
                    sResumeTime = 0;
                    break;
                }
                try {
                    sPauseLock.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting. The caller then goes on as if
                    // the pause had ended.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public HiResponse execute(HiRequest request) throws HttpException {
        waitForResume();
        return mStack.execute(request);
    }

    public void enqueue(final HiRequest request, final ICallback callback) {
        // Unpaused requests skip the pool and reach the stack on the caller's thread.
        if (!isPaused()) {
            mStack.enqueue(request, callback);
            return;
        }
        HttpLog.i(TAG, "enqueue while paused: ", request.getId());
        // Each paused request holds a pool thread until the pause ends, so the caller's thread
        // never blocks.
        sPausedPool.execute(new Runnable() {
            @Override
            public void run() {
                waitForResume();
                mStack.enqueue(request, callback);
            }
        });
    }

    public void cancel(HiRequest request) {
        mStack.cancel(request);
    }

    public void cancelAll() {
        mStack.cancelAll();
    }

    public List<HiRequest> getRunningRequests() {
        return mStack.getRunningRequests();
    }

    public String getSystemSettingsHost() {
        return mStack.getSystemSettingsHost();
    }
}
