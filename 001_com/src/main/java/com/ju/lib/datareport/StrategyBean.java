package com.ju.lib.datareport;

/**
 * The last strategy received for an app key, kept in report.db (one row per app_key).
 */
public class StrategyBean {

    private String app_key;
    private String strategy;
    private long time;

    public StrategyBean() {
    }

    StrategyBean(String appKey, String strategy, long time) {
        this.app_key = appKey;
        this.strategy = strategy;
        this.time = time;
    }

    public String getStrategy() {
        return strategy;
    }
}
