/*
 * Sends report records one at a time, straight away, on a single background worker instead of
 * batching them. Callers first supply a strategy through onFinished, which builds the poster and
 * marks the executor ready. report then maps each record's type to a per-type strategy, queues the
 * record with that strategy's URL, and starts a worker if none is running. The worker drains the
 * shared concurrent queue, posting each record and re-queuing failed ones a limited number of
 * times, then clears its own reference and exits once the queue is empty. isConstantlyReport tells
 * callers which records qualify for this immediate path.
 */
package com.ju.lib.datareport;

import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.thread.JuThread;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConstantlyReportExecutor implements Reporter.StrategyListener {

    /**
     * Failed posts are re-queued while their retry count is at most this, so a record gets up to
     * three attempts: one first try plus two retries.
     */
    private static final int MAX_RETRY_TIMES = 2;
    private final String TAG = "ConstantlyReportExecutor";
    private ReportPoster mPoster;
    private Strategy strategy;
    private ConcurrentLinkedQueue<ReportInfo> reportQueue = new ConcurrentLinkedQueue();
    /**
     * Worker thread. The constructor only builds it, so the first report call finds it not alive
     * and replaces it with a started one. The worker sets it to null, under the lock on this
     * executor, just before exiting.
     */
    private Thread reportThread;
    /**
     * Running sequence number stamped on each queued record; it is used only in log output.
     */
    private int index = 0;
    private boolean isReady = false;

    /**
     * One queued post: the target URL, the record wrapped in a one-element list, its sequence
     * number and how many times posting it has failed.
     */
    private class ReportInfo {
        String mUrl;
        List<ReportBeanData> mReportInfo;
        int retryTimes = 0;
        int index;

        public ReportInfo(String url, ReportBeanData reportBeanData, int index) {
            mUrl = url;
            mReportInfo = new ArrayList<>();
            mReportInfo.add(reportBeanData);
            this.index = index;
        }

        public String toString() {
            try {
                return "ReportInfo :index\uff1a" + index + ",retryTimes:" + retryTimes + ",mReportEventCode:" + mReportInfo.get(0).getEventCode();
            } catch (Exception e) {
                return e.toString();
            }
        }

        List<ReportBean> getReportBeanList() {
            List<ReportBean> reportBeans = new ArrayList<>();
            for (ReportBeanData baseData : mReportInfo) {
                reportBeans.add(baseData.getReportBean());
            }
            return reportBeans;
        }
    }

    public ConstantlyReportExecutor() {
        createReportThread();
    }

    public void report(ReportBeanData reportBeanData) {
        Strategy.TypeStrategy typeStrategy = getStrategy(reportBeanData.getType(), strategy);
        if (typeStrategy == null) {
            return;
        }
        String url = typeStrategy.getUrl();
        // A null or empty URL skips queuing, but the worker check below still runs.
        if (reportBeanData != null && url != null && !url.isEmpty()) {
            LogUtil.i(TAG, "ReportInfo = index:" + index + ", " + reportBeanData.getEventCode());
            reportQueue.add(new ReportInfo(url, reportBeanData, index));
            ++index;
        }
        // The record is added before this check, and the check takes the same lock the worker
        // holds when it finds the queue empty and clears reportThread. So either the running
        // worker still sees the new record, or this call sees the thread gone and starts another.
        synchronized (this) {
            if ((reportThread == null || !reportThread.isAlive())) {
                LogUtil.i(TAG, "reportThread is not alive create new thread !");
                startReport();
            } else {
                LogUtil.i(TAG, "reportThread is alive so return!");
            }
        }
    }

    /**
     * A null strategy is ignored, leaving any earlier strategy, poster and readiness in place. A
     * non-null one replaces the poster, so later posts use it.
     */
    private void setStrategy(Strategy strategy) {
        if (strategy != null) {
            this.strategy = strategy;
            isReady = true;
            mPoster = new ReportPoster(strategy);
        }
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * if constanterly to report ?
     */
    public boolean isConstantlyReport(ReportBeanData beanData) {
        if (strategy == null) {
            return false;
        }
        if (!strategy.getTags().contains(beanData.getEventCode())) {
            LogUtil.i(TAG, "strategy not contains the eventcode:" + beanData.getEventCode());
            return false;
        }
        Strategy.TypeStrategy typeStrategy = getStrategy(beanData.getType(), strategy);
        // Realtime means the type's strategy allows no waiting: a duration under 1 or a file size
        // of at most 1. Example: duration 0 with file size 50 qualifies; duration 30 with file
        // size 50 does not.
        boolean isRealtime = typeStrategy != null && (typeStrategy.getDuration() < 1 || typeStrategy.getFileSize() <= 1);
        LogUtil.i(TAG, "strategy is not realtime :" + beanData.getEventCode());
        return isRealtime;
    }

    /**
     * Types 0 and 3 share the exception strategy, 1 maps to debug, 2 maps to business, and any
     * other type gets null.
     */
    private Strategy.TypeStrategy getStrategy(int type, Strategy strategy) {
        switch (type) {
            case 0:
            case 3:
                return strategy.getExceptionStrategy();
            case 1:
                return strategy.getDebugStrategy();
            case 2:
                return strategy.getBusinessStrategy();
            default:
                return null;
        }
    }

    private void createReportThread() {
        reportThread = new JuThread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    synchronized (ConstantlyReportExecutor.this) {
                        if (reportQueue.isEmpty()) {
                            reportThread = null;
                            return;
                        }
                    }
                    ReportInfo info = reportQueue.poll();
                    // Records polled while no poster exists, that is before a strategy arrives,
                    // are taken off the queue without being posted.
                    if (info != null && mPoster != null) {
                        try {
                            LogUtil.i(TAG, info);
                            mPoster.post(info.mUrl, info.getReportBeanList());
                            LogUtil.i(TAG, "report success :" + info);
                        } catch (Exception e) {
                            // 读超时不重发，其他失败重新入队，最多重试 MAX_RETRY_TIMES 次
                            if (e == null || (e.getMessage() == null && e instanceof SocketTimeoutException)) {
                                LogUtil.i(TAG, "report fail read timeout:" + info);
                            } else {
                                if (info != null) {
                                    info.retryTimes++;
                                    LogUtil.i(TAG, "report fail :" + info);
                                    // Example: a record failing with a non-timeout error is
                                    // re-queued with retryTimes 1, then 2, and dropped on the
                                    // third failure when the count reaches 3. Re-queued records go
                                    // to the tail, behind any newer ones.
                                    if (info.retryTimes <= MAX_RETRY_TIMES) {
                                        reportQueue.add(info);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, "ConstantlyReportExecutor");
    }

    private void startReport() {
        try {
            // A new thread is built because a finished Thread cannot be started again.
            if ((reportThread != null && !reportThread.isAlive()) || reportThread == null) {
                createReportThread();
                reportThread.start();
                LogUtil.i(TAG, "reportThread create finish !");
            }
        } catch (Exception e) {
            LogUtil.i(TAG, e);
            // Logs the thread state when start is refused, to show whether it was already running.
            if (e instanceof IllegalThreadStateException) {
                LogUtil.i(TAG, "thread alive state:" + reportThread.isAlive() + ",state:" + reportThread.getState());
            }
        }
    }

    @Override
    public void onFinished(Strategy strategy) {
        setStrategy(strategy);
    }
}
