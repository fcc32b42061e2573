/*
 * Wraps one ORM-backed database file that holds queued report records and per-app-key strategies.
 * A synchronized getInstance creates a single shared instance from the first context passed in.
 * Every method forwards a query, count, insert or delete built with the ORM's builders. Records
 * can be counted, read and deleted by type and app key, and the filter methods prune records whose
 * event code is no longer wanted.
 */
package com.ju.lib.datareport;

import android.content.Context;

import com.ju.lib.datalayer.database.JuOrm;
import com.ju.lib.datalayer.database.asist.QueryBuilder;
import com.ju.lib.datalayer.database.asist.WhereBuilder;
import com.ju.lib.datalayer.database.config.DatabaseConfig;
import com.ju.lib.utils.log.LogUtil;

import java.util.Collection;
import java.util.List;

class ReportDatabase {

    private static final String TAG = ReportDatabase.class.getSimpleName();
    private static final String DATABASE_NAME = "report.db";
    private static final int DB_VERSION = 1;

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static synchronized ReportDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ReportDatabase(context);
        }
        return INSTANCE;
    }

    private ReportDatabase(Context context) {
        DatabaseConfig databaseConfig = new DatabaseConfig(context, DATABASE_NAME);
        databaseConfig.debugged = false;
        databaseConfig.dbVersion = DB_VERSION;
        mJuOrm = JuOrm.newSingleInstance(databaseConfig);
    }

    public long insert(ReportBean bean) {
        return mJuOrm.insert(bean);
    }

    public int delete(Collection<ReportBean> regularBeans) {
        return mJuOrm.delete(regularBeans);
    }

    /**
     * Deletes every row of the class passed in, regardless of type or key.
     */
    public int deleteALL(Class<ReportBean> regularBeans) {
        return mJuOrm.deleteAll(regularBeans);
    }

    /**
     * Returns at most limit records of one type for one app key, starting from the first row
     * (offset 0). The column names here must match those the ORM maps for ReportBean.
     */
    public List<ReportBean> query(String appKey, int type, int limit) {
        return mJuOrm.query(QueryBuilder.create(ReportBean.class)
                .whereEquals("type", type).whereAppendAnd()
                .whereEquals("app_key", appKey).limit(0, limit)
        );
    }

    public List<ReportBean> query(String appKey, int type) {
        return mJuOrm.query(QueryBuilder.create(ReportBean.class)
                .whereEquals("type", type).whereAppendAnd()
                .whereEquals("app_key", appKey)
        );
    }

    public List<ReportBean> query(int type) {
        return mJuOrm.query(QueryBuilder.create(ReportBean.class)
                .whereEquals("type", type)
        );
    }

    public long getCount(int type) {
        return mJuOrm.queryCount(QueryBuilder.create(ReportBean.class).whereEquals("type", type));
    }

    public long getCountAll() {
        return mJuOrm.queryCount(QueryBuilder.create(ReportBean.class));
    }

    public long getCount(String key, int type) {
        return mJuOrm.queryCount(QueryBuilder.create(ReportBean.class)
                .whereEquals("type", type).whereAppendAnd()
                .whereEquals("app_key", key));
    }


    /**
     * Keeps only records whose event code is in the given set. An empty set deletes every report
     * record rather than none. eventCodes must not be null, because size is called on it first.
     */
    public int filter(Collection<String> eventCodes) {
        LogUtil.i(TAG, "filter: eventCodes = " + eventCodes);
        if (eventCodes.size() == 0) {
            return mJuOrm.deleteAll(ReportBean.class);
        } else {
            return mJuOrm.delete(WhereBuilder.create(ReportBean.class)
                    .notIn("event_code", eventCodes.toArray()));
        }
    }

    /**
     * Same pruning, limited to one app key. An empty set deletes all of that key's records, and
     * records of other keys stay untouched.
     */
    public int filter(String key, Collection<String> eventCodes) {
        LogUtil.i(TAG, "filter: APP_KEY=:", key, ", eventCodes = ", eventCodes);
        if (eventCodes.size() == 0) {
            return mJuOrm.delete(WhereBuilder.create(ReportBean.class)
                    .equals("app_key", key));
        } else {
            return mJuOrm.delete(WhereBuilder.create(ReportBean.class)
                    .equals("app_key", key).and().notIn("event_code", eventCodes.toArray()));
        }
    }

    /**
     * Deletes only records matching all three of type, app key and event code, and returns the
     * deleted row count.
     */
    public int filter(String key, int type, String eventCode) {
        LogUtil.i(TAG, "filter: eventCodes = " + eventCode);
        return mJuOrm.delete(WhereBuilder.create(ReportBean.class)
                .equals("type", type).and()
                .equals("app_key", key).and().equals("event_code", eventCode));
    }

    /**
     * Clears every record of one type for one app key, whatever its event code.
     */
    public int filter(String key, int type) {
        LogUtil.i(TAG, "filter: key = " + key + ", type = " + type);
        return mJuOrm.delete(WhereBuilder.create(ReportBean.class)
                .equals("type", type).and()
                .equals("app_key", key));
    }

    /**
     * Returns the first strategy row stored for the key, or null when there is none. If several
     * rows share the key, only the first one the query returns is used.
     */
    public StrategyBean getStrategyBean(String appKey) {
        List<StrategyBean> list = mJuOrm.query(QueryBuilder.create(StrategyBean.class).whereEquals("app_key", appKey));
        if (list == null || list.isEmpty()) {
            LogUtil.i(TAG, "NO Strategy! ");
            return null;
        }
        LogUtil.i(TAG, "Strategy size is " + list.size());
        return list.get(0);
    }

    /**
     * Inserts a new strategy row; nothing in this method removes older rows for the same key.
     */
    public long putStrategyBean(StrategyBean strategyBean) {
        return mJuOrm.insert(strategyBean);
    }


    private JuOrm mJuOrm;
    private static ReportDatabase INSTANCE;
}
