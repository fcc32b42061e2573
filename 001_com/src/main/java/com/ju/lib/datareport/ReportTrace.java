package com.ju.lib.datareport;

/**
 * Told of each event as it is stored (ReportManager.addReportTrace).
 */
public interface ReportTrace {

    void onReport(String report);
}
