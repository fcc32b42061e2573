/*
 * Per-app-key front end that checks event maps, turns them into ReportBeanData and routes them.
 * Normal events go to a ReportExecutor built on the shared looper and executor; constantlyReport
 * first tries a ConstantlyReportExecutor; crash events are written to ReportDatabase and handed to
 * ReportService. Every strategy query reads the strategy currently held by the ReportExecutor and
 * returns null, false or an empty map while none is loaded. The first digit of eventType selects
 * the report type, and business events get the shared business ext params merged in before
 * conversion.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.ju.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class Reporter {

    private static final String TAG = "Reporter";

    // 异常错误POST URL
    public static final int TYPE_EXCEPTION = 0;
    // 调试请求POST URL
    public static final int TYPE_DEBUG = 1;
    // 业务请求POST URL
    public static final int TYPE_BUSINESS = 2;
    // 崩溃收集数据 POST URL
    public static final int TYPE_CRASH = 3;

    public interface StrategyListener {

        /**
         * @param strategy
         */
        void onFinished(Strategy strategy);
    }

    private Context mContext;
    private ReportExecutor mReportExcutor;
    private ConstantlyReportExecutor constantlyReportExecutor;
    private String mAppKey;
    private String mDeviceId;
    private String mVersion;
    private Map<String, String> mBusinessExtParams;

    /**
     * Package-private, so Reporters come from ReportManager. The immediate executor is passed into
     * the ReportExecutor, so both use the same instance.
     */
    Reporter(Context context, Looper looper, Executor executor, String deviceId, String appKey,
             String version) {

        mContext = context;
        constantlyReportExecutor = new ConstantlyReportExecutor();
        mReportExcutor = new ReportExecutor(context, looper, executor, deviceId, appKey, version, constantlyReportExecutor);
        mAppKey = appKey;
        mDeviceId = deviceId;
        mVersion = version;
    }

    /**
     * 策略是否已获取
     *
     * @return
     */
    public boolean isStrategyReady() {
        return mReportExcutor.getStrategy() != null;
    }

    /**
     * strategy扩展部分
     *
     * @param key
     * @return
     */
    public String getStrategyExtParam(String key) {
        Strategy strategy = mReportExcutor.getStrategy();
        if (strategy == null) {
            return null;
        }
        return strategy.getExt().get(key);
    }

    /**
     * 检查指定事件code是否符合上报policy
     *
     * @param key
     * @return : true: 符合上报policy; false:不符合上报policy
     */
    public boolean checkEventCode(String key) {
        // Returns false both before any strategy is loaded and when the strategy lists no tags, so
        // nothing passes this check until tags arrive.
        Strategy strategy = mReportExcutor.getStrategy();
        if (strategy == null) {
            return false;
        }
        Set<String> tags = strategy.getTags();
        if (tags == null || tags.isEmpty()) {
            return false;// 如果tags没有配置数据，默认不进行打点
        } else {
            return tags.contains(key);
        }
    }

    public Set<String> getStrategyExtParamKeys() {
        Strategy strategy = mReportExcutor.getStrategy();

        return strategy == null ? null : strategy.getExt().keySet();
    }

    /**
     * 获取urls
     */
    public Map<Integer, String> getStrategyUrls() {
        // Always returns a map, never null; only the exception, debug and business URLs that are
        // present are added, and there is never a crash entry.
        Map<Integer, String> urls = new HashMap<>();
        Strategy strategy = mReportExcutor.getStrategy();

        if (strategy == null) {
            LogUtil.d(TAG, "getStrategyUrls(), strategy is null");
            return urls;
        }

        Strategy.TypeStrategy ts = strategy.getExceptionStrategy();
        if (ts != null && ts.getUrl() != null) {
            urls.put(TYPE_EXCEPTION, ts.getUrl());
        }
        ts = strategy.getDebugStrategy();
        if (ts != null && ts.getUrl() != null) {
            urls.put(TYPE_DEBUG, ts.getUrl());
        }
        ts = strategy.getBusinessStrategy();
        if (ts != null && ts.getUrl() != null) {
            urls.put(TYPE_BUSINESS, ts.getUrl());
        }
        return urls;
    }

    /**
     * 获取异常收集的url
     */
    public String getExceptionStrategyUrl() {
        Strategy strategy = mReportExcutor.getStrategy();

        if (strategy == null) {
            LogUtil.d(TAG, "getExceptionStrategyUrl(), strategy is null");
            return null;
        }

        Strategy.TypeStrategy ts = strategy.getExceptionStrategy();
        if (ts == null) {
            LogUtil.d(TAG, "getExceptionStrategyUrl(), exceptionStrategy is null");
            return null;
        }

        return ts.getUrl();
    }

    /**********************************数据上报以及自定义设置******************************************/
    /**
     * 进行数据的上报
     * 对于上报的数据，需要设置type：eventType，事件类型
     * 第一位表示类型，0-异常；1-调试；2-业务；3-崩溃，具体参考{@link Reporter}
     * 第二，三位表示模块定义，可以自定义
     * 例如：201:业务，01代表XXX模块的请求
     *
     * @param entry
     */
    public void report(Map<String, String> entry) {
        // addBusinessExtParams writes into the caller's map, so the caller sees the added keys
        // afterwards.
        addBusinessExtParams(entry);
        ReportBeanData bean = getBean(entry);
        if (bean == null) {
            return;
        }
        mReportExcutor.report(bean);
    }

    /**
     * Varargs are wrapped as a list so the whole batch reaches the ReportExecutor in one call.
     */
    public void report(Map<String, String>... entry) {
        report(Arrays.asList(entry));
    }

    /**
     * 数据即时上报，ConstantlyReportExecutor未就绪或数据不符合即时上报时走正常上报流程
     * <p>
     * 对于上报的数据，需要设置type：eventType，事件类型
     * 第一位表示类型，0-异常；1-调试；2-业务；3-崩溃，具体参考{@link Reporter}
     * 第二，三位表示模块定义，可以自定义
     * 例如：201:业务，01代表XXX模块的请求
     *
     * @param entry
     */
    public void constantlyReport(Map<String, String> entry) {
        addBusinessExtParams(entry);
        ReportBeanData bean = getBean(entry);

        if (bean == null) {
            return;
        }

        // Both conditions must hold; an executor that is not ready, or an event that does not
        // qualify, falls back to the normal delayed path.
        if (constantlyReportExecutor.isReady() && constantlyReportExecutor.isConstantlyReport(bean)) {
            constantlyReportExecutor.report(bean);
        } else {
            mReportExcutor.report(bean);
        }

    }

    /**
     * 进行数据的上报
     * 对于上报的数据，需要设置type：eventType，事件类型
     * 第一位表示类型，0-异常；1-调试；2-业务；3-崩溃，具体参考{@link Reporter}
     * 第二，三位表示模块定义，可以自定义
     * 例如：201:业务，01代表XXX模块的请求
     *
     * @param entry
     */
    public void report(Collection<Map<String, String>> entry) {
        // Invalid entries are dropped without notice; if every entry is invalid, an empty list is
        // still passed on.
        List<ReportBeanData> mapBean = new ArrayList<>(entry.size());
        for (Map<String, String> e : entry) {
            addBusinessExtParams(e);
            ReportBeanData b = getBean(e);
            if (b != null)
                mapBean.add(b);
        }
        mReportExcutor.report(mapBean);
    }

    /**
     * 上报崩溃数据
     *
     * @param entry
     */
    public void reportCrash(Map<String, String> entry) {
        // The type is forced to TYPE_CRASH whatever eventType's first digit is, but eventType and
        // eventPos are still required, and no business ext params are added.
        ReportBeanData bean = getBean(TYPE_CRASH, entry);

        if (bean == null) {
            LogUtil.d(TAG, "bean is null");
            return;
        }
        ReportDatabase.getInstance(mContext).insert(bean.getReportBean());

        // mStrategyUrlExternal stays null until setExternalStrategyUrl is called. Each crash
        // insert starts the service again, and the service reads all stored crash rows.
        startReportService(mContext, mDeviceId, mVersion, mStrategyUrlExternal);
    }

    static void startReportService(Context context, String deviceId, String version, String strategyUrlExternal) {
        Intent service = new Intent(context, ReportService.class);
        service.putExtra(ReportService.KEY_DEVICE_ID, deviceId);
        service.putExtra(ReportService.KEY_VERSION, version);
        service.putExtra(ReportService.KEY_EXTERNAL_STRTEGY_URL, strategyUrlExternal);
        context.startService(service);
    }


    public void setBusinessExtParams(Map<String, String> businessExtParams) {
        mBusinessExtParams = businessExtParams;
    }

    private static final String KEY_EVENT_POS = "eventPos";
    private static final String KEY_EVENT_TYPE = "eventType";

    private ReportBeanData getBean(Map<String, String> entry) {

        String eventType = getEventType(entry);
        if (TextUtils.isEmpty(eventType)) {//异常字段
            return null;
        }

        // Example: eventType "201" gives substring "1"... no, substring(0, 1) gives "2", so type
        // 2, business. A first character that is not a digit makes parseInt throw
        // NumberFormatException to the caller.
        int type = Integer.parseInt(eventType.substring(0, 1));
        return getBean(type, entry);
    }

    private ReportBeanData getBean(int type, Map<String, String> entry) {

        String eventType = getEventType(entry);
        String eventPos = getEventPos(entry);
        if (TextUtils.isEmpty(eventPos) || TextUtils.isEmpty(eventType)) {
            LogUtil.d(TAG, "eventPos:", eventPos, ", eventType:", eventType);// 内部异常，只打印提示
            return null;
        } else {
            // The tag joins both fields with no separator: eventType "201" and eventPos "5" give
            // "2015". The timestamp is in whole seconds.
            String tag = eventType + eventPos;
            return new ReportBeanData(mAppKey, type, tag, entry, System.currentTimeMillis() / 1000);
        }
    }

    private void addBusinessExtParams(Map<String, String> entry) {

        if (entry == null || mBusinessExtParams == null) {
            return;
        }

        String eventType = getEventType(entry);
        if (TextUtils.isEmpty(eventType)) {//异常字段
            return;
        }

        // The same parse as getBean, so a non-digit first character throws here, before getBean
        // runs.
        int type = Integer.parseInt(eventType.substring(0, 1));
        if (type == TYPE_BUSINESS) {
            // 业务类型数据添加公共ext参数
            entry.putAll(mBusinessExtParams);
        }
    }

    private String getEventType(Map<String, String> entry) {
        return getMap(entry, KEY_EVENT_TYPE);
    }

    private String getEventPos(Map<String, String> entry) {
        return getMap(entry, KEY_EVENT_POS);
    }

    /**
     * 获取KEY的对应的值,并且做容错处理
     *
     * @param key
     * @param entry
     * @return
     */
    private String getMap(Map<String, String> entry, String key) {
        // Tries the exact key, then its lower-case form, so "eventType" falls back to "eventtype";
        // an empty value counts as missing. A null map throws here.
        String value = entry.get(key);
        if (TextUtils.isEmpty(value)) {
            key = key.toLowerCase();// 转小写
            value = entry.get(key);

        }
        return value;
    }

    /**
     * 进行数据收集延时上报
     *
     * @param extDelayTime: 通知进行延长时间后进行数据上报
     */
    void notifyStrategyDelayDone(long extDelayTime) {
        // ReportManager calls this with a staggered delay for each Reporter when the global delay
        // is closed.
        mReportExcutor.notifyStrategyDelayDone(extDelayTime);
    }

    public void updateStrategy() {
        mReportExcutor.updateStrategy();
    }

    private String mStrategyUrlExternal = null;

    /**
     * 设置外部的url
     *
     * @param externalStrategyUrl
     */
    public void setExternalStrategyUrl(String externalStrategyUrl) {
        this.mStrategyUrlExternal = externalStrategyUrl;
        // The URL is kept here for crash starts and also passed to the executor for its own
        // strategy fetches.
        mReportExcutor.setExternalStrategyUrl(externalStrategyUrl);
    }
}
