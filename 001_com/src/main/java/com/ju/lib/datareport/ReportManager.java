/*
 * Hands out one Reporter per app key from a process-wide singleton and coordinates when their
 * delayed uploads are released. getInstance creates the singleton once and keeps the application
 * context, device id and version that every Reporter shares. The first getReporter call starts a
 * background HandlerThread and a cached thread pool, which all later Reporters reuse for their
 * looper and executor. Each getReporter call also starts the crash upload service when crash rows
 * are stored, and pushes the current business ext params and external strategy URL into the
 * returned Reporter. closeDataReportDelay switches the delay off in ReportConfig and then releases
 * each Reporter's delay in staggered order.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.thread.JuThreadFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 埋点上报管理，负责获取指定appKey的Reporter，并管理其中数据上报延时控制
 */

public class ReportManager {

    private static final String TAG = "ReportManager";

    private Context mContext;

    private Map<String, Reporter> mReporters;

    /**
     * 同一个设备id
     */
    private String mDeviceId;

    private String mVersion;

    /**
     * volatile so that the unlocked first check in getInstance sees a fully constructed instance
     * once another thread has published it.
     */
    private volatile static ReportManager INSTANCE = null;

    private HandlerThread mThread;
    private Executor mExecutor;
    private String mStrategyUrlExternal = null;

    /**
     * Only the first successful call's arguments take effect; later calls return the existing
     * instance and ignore context, deviceId and version, so an empty deviceId throws only while no
     * instance exists yet.
     */
    public static final ReportManager getInstance(Context context, String deviceId, String version) {

        if (INSTANCE == null) {
            synchronized (ReportManager.class) {
                if (INSTANCE == null) {
                    if (TextUtils.isEmpty(deviceId))
                        throw new IllegalArgumentException("deviceId is empty! ");
                    INSTANCE = new ReportManager(context, deviceId, version);
                }
            }
        }

        return INSTANCE;
    }

    private ReportManager(Context context, String deviceId, String version) {

        // The application context is kept instead of the caller's, so the long-lived singleton
        // does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mDeviceId = deviceId;
        mVersion = version;
    }

    /*****************************开始用户自定义参数设置 BEGIN**********************************************/
    /**
     * 业务ext参数化
     */
    private Map<String, String> mBusinessExtParams;

    /**
     * 设置业务类型上报时附加的公共ext参数
     */
    public void setBusinessExtParams(Map<String, String> businessParams) {
        synchronized (this) {
            // Stored only; a Reporter receives the new map the next time getReporter returns it.
            mBusinessExtParams = businessParams;
        }
    }

    /**
     * 设置外部的url
     *
     * @param externalStrategyUrl
     * @return
     */
    public ReportManager setExternalStrategyUrl(String externalStrategyUrl) {
        synchronized (this) {
            // Like the ext params, the URL reaches a Reporter only on its next getReporter call.
            this.mStrategyUrlExternal = externalStrategyUrl;
        }
        // Returns the static INSTANCE, which is this object because the private constructor is
        // only called from getInstance; this allows chained calls.
        return INSTANCE;
    }

    /*****************************结束用户自定义参数设置 END**********************************************/
    private static final int STRATEGY_DELAY_DONE_MINI_INTERVAL = 1000;// 最小间隔（毫秒）
    private static final int STRATEGY_DELAY_DONE_INTERVAL_VARIABLE = 1000;// 变化值间隔（毫秒）

    /**
     * 获取指定APP的数据收集对象
     *
     * @param appkey: 数据收集对应的key，必填
     * @return 返回对应appkey的reporter
     */
    public Reporter getReporter(String appkey) {
        // The crash count is read on every call, on the caller's thread, and before the app key is
        // checked, so even a call with an empty key can start the upload service.
        long crashCount = ReportDatabase.getInstance(mContext).getCount(Reporter.TYPE_CRASH);
        LogUtil.d(TAG, "crash count: ", crashCount, "  mStrategyUrlExternal:", mStrategyUrlExternal);
        if (crashCount > 0) {
            Reporter.startReportService(mContext, mDeviceId, mVersion, mStrategyUrlExternal);
        }
        if (TextUtils.isEmpty(appkey))
            throw new IllegalArgumentException("key is empty! ");
        // Lazy setup runs under the same lock as the map access; the thread and executor are
        // created together with mReporters, so a non-null map means both exist.
        synchronized (this) {
            if (mReporters == null) {
                mThread = new HandlerThread("REPORT", Process.THREAD_PRIORITY_BACKGROUND);
                mThread.start();
                mExecutor = Executors.newCachedThreadPool(new JuThreadFactory("baseLib-ReportManager"));
                mReporters = new HashMap<>();
            }

            Reporter single = mReporters.get(appkey);
            if (null == single) {

                // Every Reporter shares the one looper and the one executor created above.
                single = new Reporter(mContext, mThread.getLooper(), mExecutor, mDeviceId, appkey, mVersion);
                LogUtil.i(TAG, "Reporter: " + appkey);
                mReporters.put(appkey, single);
            }
            // This is applied on every call, so cached Reporters pick up the latest map here.
            single.setBusinessExtParams(mBusinessExtParams);
            // Because of the null check, a URL that was already passed to a Reporter is not
            // cleared when the field is later set to null.
            if (null != mStrategyUrlExternal) {
                single.setExternalStrategyUrl(mStrategyUrlExternal);
            }
            return single;
        }
    }

    /**
     * 关闭上报延时
     */
    private void closeDataReportDelayHandler() {

        synchronized (this) {
            if (mReporters != null) {
                // Example: the first Reporter is released after 0 ms, the second after 1000 +
                // 0.4*1000 = 1400 ms, the third after 1400 + 1000 + 0.7*1000 = 3100 ms. The
                // compound += truncates the double sum to a long.
                long dealyTime = 0;
                for (Reporter v : mReporters.values()) {
                    v.notifyStrategyDelayDone(dealyTime);// 关闭延时
                    // 各Reporter错开一个随机间隔，避免同时上报
                    dealyTime += (STRATEGY_DELAY_DONE_MINI_INTERVAL + STRATEGY_DELAY_DONE_INTERVAL_VARIABLE * Math.random());
                }
            }
        }
    }

    /**
     * 打开数据上报延时
     */
    public static void openDataReportDelay(long delayTime) {

        // Only the config is changed here; existing Reporters are not notified.
        ReportConfig.openDataReportDelay(delayTime);
    }

    /**
     * 关闭数据上报延时
     */
    public static void closeDataReportDelay() {

        // The config is updated first, then the class lock, which is the same lock getInstance
        // uses, guards the INSTANCE read; with no instance, only the config changes.
        ReportConfig.closeDataReportDelay();
        synchronized (ReportManager.class) {
            if (INSTANCE != null) {
                INSTANCE.closeDataReportDelayHandler();
            }
        }
    }

    /**
     * 增加埋点请求监听，可以做埋点数据处理
     *
     * @param trace
     */
    public static void addReportTrace(ReportTrace trace) {
        // Listeners are held statically by ReportExecutor, so they apply whether or not an
        // instance exists.
        ReportExecutor.addReportTrace(trace);
    }

    /**
     * 移除请求监听
     *
     * @param trace
     */
    public static void removeReportTrace(ReportTrace trace) {
        ReportExecutor.removeReportTrace(trace);
    }
}
