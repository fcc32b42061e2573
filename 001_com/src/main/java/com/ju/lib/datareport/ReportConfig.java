/*
 * Holds process-wide report settings in static volatile fields: a delay window measured on the
 * monotonic elapsed-since-boot clock, and how many log entries to keep buffered in memory, 150
 * unless changed.
 */
package com.ju.lib.datareport;

import android.os.SystemClock;

import com.ju.lib.utils.log.LogUtil;

class ReportConfig {
    private static final String TAG = ReportConfig.class.getSimpleName();

    public static void openDataReportDelay(long delayTime) {
        LogUtil.i(TAG, "openDataReportDelay", delayTime);
        ReportConfig.sDelayTime = delayTime;
        // Example: a delay of 5000 ms opened at elapsed time 100000 sets the end to 105000.
        // isDataReportDelay stays true until then, and closeDataReportDelay ends the window at
        // once by zeroing both fields.
        sDelayEndTime = SystemClock.elapsedRealtime() + ReportConfig.sDelayTime;
    }

    public static void closeDataReportDelay() {
        LogUtil.i(TAG, "closeDataReportDelay");
        sDelayTime = 0;
        sDelayEndTime = 0;
    }

    public static boolean isDataReportDelay() {
        return sDelayEndTime > SystemClock.elapsedRealtime();
    }

    public static long getDelayTime() {
        return ReportConfig.sDelayTime;
    }

    public static int getDelayLogBufferSize() {
        return ReportConfig.sDelayLogBufferSize;
    }

    public static void setDelayLogBufferSize(int bufferSize) {
        ReportConfig.sDelayLogBufferSize = bufferSize;
    }

    private static volatile long sDelayTime;
    private static volatile long sDelayEndTime;     // 结束时间点，用来判断是否在进行延时上报的时间内
    private static volatile int sDelayLogBufferSize = 150;     // 缓存在内存中的日志数量
}
