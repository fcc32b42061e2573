/*
 * Background Service that uploads stored crash reports. Each start intent carries the device id,
 * version and an optional external strategy URL; a start with a device id queues MSG_WORK on a
 * private HandlerThread, and one without it stops the service. The worker reads all crash rows,
 * groups them by app key, gets or reuses a Strategy per key, posts each group to that strategy's
 * exception URL and deletes the rows only after a successful post. A partial wake lock is held
 * from onCreate to onDestroy so the upload can continue while the device would otherwise sleep.
 * When no further work message is queued, the service stops itself.
 */
package com.ju.lib.datareport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.ju.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportService extends Service {

    private static final String TAG = "ReportService";

    private static final String WAKELOCK_TAG = "com.ju.crash.wakelock";
    static final String KEY_DEVICE_ID = "device_id";
    static final String KEY_VERSION = "version";

    static final String KEY_EXTERNAL_STRTEGY_URL = "external_strategy_url";

    private HandlerThread mThread;
    private Handler mWorkHandler;

    private static final int MSG_WORK = 1;

    /**
     * Caches strategies by app key for the life of the service; the first strategy found for a key
     * is kept even if later intents carry a different version or URL. A null result is stored too,
     * but get returns null for it, so the next pass fetches again.
     */
    private Map<String, Strategy> mStrategys = new HashMap<>();

    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "ReportService onCreate");
        mThread = new HandlerThread("REPORT", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mWorkHandler = new Handler(mThread.getLooper(), mWorkCallback);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        // Not reference counted, so the single release in onDestroy frees the lock however many
        // times it was acquired.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();

    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "ReportService onDestroy");
        // quit discards any messages still queued, so work pending at destroy time is dropped; the
        // rows stay in the database.
        mThread.quit();
        mWakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String deviceId = null;
        String version = null;
        String strategyUrlExternal = null;

        if (intent != null) {
            deviceId = intent.getStringExtra(KEY_DEVICE_ID);
            version = intent.getStringExtra(KEY_VERSION);
            strategyUrlExternal = intent.getStringExtra(KEY_EXTERNAL_STRTEGY_URL);
        }
        LogUtil.i(TAG, "deviceId = " + deviceId + ", version = " + version + ", externalStrategyUrl = " + strategyUrlExternal);
        // Without a device id no strategy can be fetched, so this start does no work.
        if (TextUtils.isEmpty(deviceId)) {
            stopSelf();
        } else {
            mWorkHandler.obtainMessage(MSG_WORK, new Data(deviceId, version, strategyUrlExternal)).sendToTarget();
        }
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT makes the system restart the service with the last intent if the
        // process is killed, so a pending crash upload resumes.
        return START_REDELIVER_INTENT;
    }

    private Handler.Callback mWorkCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what != MSG_WORK)
                return true;

            // Removes work queued before this pass; this pass reads the whole crash table, so
            // those starts are covered, and only this message's device id, version and URL are
            // used.
            mWorkHandler.removeMessages(MSG_WORK);

            Data workData = (Data) msg.obj;
            String deviceId = workData.mDeviceId;
            String version = workData.mVersion;
            String strategyUrlExternal = workData.getmStrategyUrlExternal();
            LogUtil.i(TAG, "handleMessage strategyUrlExternal = " + strategyUrlExternal);
            // Reads every crash row for all app keys, not only the key that caused the start.
            List<ReportBean> crashList = ReportDatabase.getInstance(getApplicationContext()).query(Reporter.TYPE_CRASH);

            LogUtil.i(TAG, "crash list = " + crashList);
            Map<String, List<ReportBean>> transferData = transfer(crashList);

            for (Map.Entry<String, List<ReportBean>> entry : transferData.entrySet()) {
                String appKey = entry.getKey();
                LogUtil.i(TAG, "key = " + appKey);
                Strategy s = getStrategy(deviceId, appKey, version, strategyUrlExternal);

                // Groups without a usable exception URL are skipped, and their rows stay stored
                // for a later start.
                if (s == null || s.getExceptionStrategy() == null || TextUtils.isEmpty(s.getExceptionStrategy().getUrl())) {
                    LogUtil.i(TAG, "strategy = "+s);
                    continue;
                }

                ReportPoster poster = new ReportPoster(s);

                try {
                    List<ReportBean> data = entry.getValue();
                    // The rows are deleted only after post returns; any exception leaves them in
                    // the database for the next pass.
                    poster.post(s.getExceptionStrategy().getUrl(), data);
                    // 上传成功后才从数据库中删除
                    ReportDatabase.getInstance(getApplicationContext()).delete(data);
                } catch (Exception e) {
                    LogUtil.e(TAG, e, "post log error! ");
                }
            }
            // A start that arrives during this pass leaves an MSG_WORK queued, so the service
            // stays alive for another pass instead of stopping.
            if (!mWorkHandler.hasMessages(MSG_WORK)) {
                LogUtil.i(TAG, "stop service! ");
                stopSelf();
            } else {
                LogUtil.i(TAG, "crash message loop! ");
            }

            return true;
        }

        // Groups beans by app key and keeps their order: keys A, B, A give {A:[first, third],
        // B:[second]}. A null or empty list returns an immutable empty map.
        private Map<String, List<ReportBean>> transfer(List<ReportBean> list) {

            if (list == null || list.isEmpty())
                return Collections.emptyMap();
            Map<String, List<ReportBean>> result = new HashMap<>();
            for (ReportBean b : list) {
                List<ReportBean> tl = result.get(b.getAppKey());
                if (tl == null) {
                    tl = new ArrayList<>();
                    result.put(b.getAppKey(), tl);
                }
                tl.add(b);
            }
            return result;
        }

        private Strategy getStrategy(String deviceId, String key, String version, String strategyUrlExternal) {

            Strategy strategy = mStrategys.get(key);
            if (strategy == null) {

                strategy = new StrategyHelper(getApplicationContext(), key, deviceId, version)
                        .setExternalStrategyUrl(strategyUrlExternal)
                        .getStrategy(false);
                mStrategys.put(key, strategy);
            }
            return strategy;
        }

    };

    private static final class Data {

        public String getmStrategyUrlExternal() {
            return mStrategyUrlExternal;
        }

        public void setmStrategyUrlExternal(String mStrategyUrlExternal) {
            this.mStrategyUrlExternal = mStrategyUrlExternal;
        }

        final String mDeviceId;
        final String mVersion;
        String mStrategyUrlExternal = null;

        public Data(String deviceId, String version) {
            mDeviceId = deviceId;
            mVersion = version;
        }

        public Data(String deviceId, String version, String strategyUrlExternal) {
            mDeviceId = deviceId;
            mVersion = version;
            mStrategyUrlExternal = strategyUrlExternal;
        }
    }

}
