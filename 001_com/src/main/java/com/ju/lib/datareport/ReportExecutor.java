/*
 * Collects report beans, stores them in a local database, fetches a reporting strategy and uploads
 * the stored beans in batches for each log type. Every state change runs as a message on one
 * Handler looper: SAVE inserts a bean and counts it in its TypeInfo, then asks for a strategy or
 * starts an upload. The strategy fetch and each batch post run on the given Executor and send
 * their results back as STRATEGY_DONE and UPLOAD_DONE messages. LOCK guards the strategy status
 * for callers blocked in getStrategy. In delayed-report mode, uploads wait for
 * STRATEGY_DELAY_DONE, which a timer sends, or which is sent early once a type's stored row count
 * reaches the delay buffer size.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ju.lib.utils.log.LogUtil;

import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

class ReportExecutor {

    private static final String TAG = ReportExecutor.class.getSimpleName();
    private static final String D_A_K = "YOUR_APP_KEY";
    private static final String D_A_V = "0000000000000005";
    /**
     * Upper bound on how long an UPLOAD retry is scheduled ahead: 30 * 60 * 1000 = 1,800,000 ms,
     * which is 30 minutes.
     */
    private static final long MAX_DELAY = 30 * 60 * 1000;
    /**
     * Monitor for mStrategy and mStrategyStatus; notifyAll on it wakes callers waiting in
     * getStrategy whenever the status changes.
     */
    private static final Object LOCK = new Object();
    /**
     * When a batch upload fails but the type already holds more than 300 stored rows, the batch is
     * deleted anyway so the table cannot keep growing.
     */
    private static final int MAX_LOG_SIZE_PER_TYPE = 300;

    private static final int INIT = 0;
    private static final int SAVE = 1;
    private static final int REQUEST_STRATEGY = 2;
    private static final int STRATEGY_DONE = 3;
    private static final int UPLOAD = 4;
    private static final int UPLOAD_DONE = 5;
    /*when strategy request is delayed do something handle by ReportExecutor*/
    private static final int STRATEGY_DELAY_DONE = 6;

    /**
     * Batch size used when the type strategy reports a file size of zero or less.
     */
    private static final int DEFAULT_MAX_COUNT = 10;

    private Reporter.StrategyListener mStrategyListener;

    /**
     * Batch size set by onDoUploadOne and read by onDoUploadTwo within the same upload call.
     */
    private int packageCount = 0;

    /**
     * Dispatches every message on the looper thread, so TypeInfo counts, buffers and statuses are
     * only changed from there, apart from the bean data stamped during a post.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INIT:
                    return onHandleMessageInit();
                case SAVE:
                    return onHandleMessageSave(msg);
                case REQUEST_STRATEGY:
                    // Sent by getStrategy; a fetch starts only if none has been started since the
                    // last reset.
                    if (mStrategyStatus == Status.UNDONE) {
                        requestStrategy();
                    }
                    return true;
                case STRATEGY_DONE:
                    return onHandleMessageStrategyDone(msg);
                case UPLOAD:
                    if (msg.obj instanceof TypeInfo) {
                        TypeInfo type = (TypeInfo) msg.obj;
                        LogUtil.i(TAG, "UPLOAD handler step0");
                        strategy(type);
                    } else {
                        LogUtil.e(TAG, "UPLOAD obj not TypeInfo！");
                        return true;
                    }
                    return false;
                case UPLOAD_DONE:
                    return onHandleMessageUploadDone(msg);
                case STRATEGY_DELAY_DONE:
                    LogUtil.i(TAG, "STRATEGY_DELAY_DONE, mStrategyStatus", mStrategyStatus);
                    // Fires from the delay timer or from the buffer threshold, and fetches again
                    // unless a fetch is already running.
                    if(mStrategyStatus != Status.DOING){
                        requestStrategy();
                    }
                    return true;
                default:
                    return false;

            }
        }
    };
    private Handler mHandler;
    private Executor mExecutor;
    private Context mContext;
    private String mDeviceId;
    private String mKey;
    private String mVersion;
    private Strategy mStrategy;
    private ReportPoster mPoster;
    /**
     * Slots for types 0, 1 and 2 only; beans of any other type are still inserted but never
     * counted or uploaded.
     */
    private TypeInfo[] mTypes = new TypeInfo[]{
            new TypeInfo(0),
            new TypeInfo(1),
            new TypeInfo(2)
    };

    /**
     * Moves UNDONE to DOING in requestStrategy, then to DONE or ERROR when STRATEGY_DONE is
     * handled; updateStrategy puts it back to UNDONE.
     */
    private Status mStrategyStatus = Status.UNDONE;
    private String mStrategyUrlExternal = null;

    /**
     * Keeps the application context, builds the Handler on the given looper and queues INIT, so
     * the first message handled checks for rows left from earlier runs.
     */
    ReportExecutor(Context context, Looper looper, Executor executor, String deviceId, String key, String version, Reporter.StrategyListener strategyListener) {
        mContext = context.getApplicationContext();
        mDeviceId = deviceId;
        mKey = key;
        mVersion = version;
        mExecutor = executor;
        mStrategyListener = strategyListener;
        mHandler = new Handler(looper, mCallback);
        mHandler.sendEmptyMessage(INIT);
    }


    /**
     * arg1 1 means the post worked. The sent rows are then deleted and the count is reduced, for
     * example mCount 25 with 10 deleted gives 15, and upload runs again for the next batch. The
     * status is set to DONE first so the DOING check lets that call through. If nothing is
     * deleted, or the post failed while 300 or fewer rows are stored, the buffer is dropped and
     * the rows stay for a later upload.
     */
    private boolean onHandleMessageUploadDone(Message msg) {
        int delete;
        if (msg.obj instanceof TypeInfo) {
            TypeInfo type = (TypeInfo) msg.obj;
            LogUtil.i(TAG, "UPLOAD_DONE: ", msg.arg1);
            if (msg.arg1 != 0) {
                LogUtil.d(TAG,"upload success count = ",type.mCount,", buffer = ", type.mBuffer.size(),",key=",type.getReportAppKey(),",eventCodes="
                ,type.getEventCodes());
                type.mStatus = Status.DONE;
                delete = ReportDatabase.getInstance(mContext).delete(type.mBuffer);
                LogUtil.i(TAG, "delete: ", delete);
                if (delete > 0) {
                    type.mCount -= delete;
                    // The count is clamped because the deleted rows may include ones that were
                    // never counted in mCount.
                    if(type.mCount < 0) type.mCount = 0;
                    type.mBuffer = null;
                    upload(type);
                } else {
                    type.mStatus = Status.UNDONE;
                    LogUtil.i(TAG, "delete fail mBuffer: ", type.mBuffer);
                    type.mBuffer = null;
                }

            } else {
                // Counts by type alone, while the other counts here also filter by mKey.
                if (ReportDatabase.getInstance(mContext).getCount(type.mType) > MAX_LOG_SIZE_PER_TYPE) {
                    type.mStatus = Status.DONE;
                    delete = ReportDatabase.getInstance(mContext).delete(type.mBuffer);
                    if (delete > 0) {
                        type.mCount -= delete;
                        if(type.mCount < 0) type.mCount = 0;
                        type.mBuffer = null;
                        upload(type);
                    } else {
                        type.mStatus = Status.UNDONE;
                        type.mBuffer = null;
                    }
                } else {
                    type.mStatus = Status.UNDONE;
                    type.mBuffer = null;
                }
            }
        } else {
            LogUtil.e(TAG, "UPLOAD_DONE obj not TypeInfo！");
        }
        return true;
    }

    /**
     * A null strategy means the fetch failed. ERROR wakes any waiters, and the next strategy()
     * call fetches again.
     */
    private boolean onHandleMessageStrategyDone(Message msg) {
        if (msg.obj == null) {
            LogUtil.i(TAG, "STRATEGY_DONE: obj is null");
            synchronized (LOCK) {
                mStrategyStatus = Status.ERROR;
                LOCK.notifyAll();
            }
        } else {
            synchronized (LOCK) {
                LogUtil.d(TAG,"mStrategy Status is done");
                mStrategy = (Strategy) msg.obj;
                mStrategyStatus = Status.DONE;
                LOCK.notifyAll();
            }
            // The listener runs outside LOCK.
            mStrategyListener.onFinished(mStrategy);
            // In delay mode this returns before the tag filtering, the poster and the per-type
            // strategies are set up.
            if(ReportConfig.isDataReportDelay()){
                return false;
            }
            // Drops stored rows whose event codes are not in the new tag set, then builds the
            // poster. Each enabled type reloads its count and starts uploading, and the stored
            // rows of each disabled type are filtered out.
            ReportDatabase.getInstance(mContext).filter(mKey, mStrategy.getTags());
            mPoster = new ReportPoster(mStrategy);
            for (TypeInfo type : mTypes) {
                type.mStrategy = getStrategy(type.mType, mStrategy);
                if (type.mStrategy != null && type.mStrategy.isStatus()) {
                    type.mCount = ReportDatabase.getInstance(mContext).getCount(mKey, type.mType);
                    LogUtil.i(TAG, mKey, ", ", type.mType
                            , " init count: ", type.mCount);
                    upload(type);
                } else {
                    ReportDatabase.getInstance(mContext).filter(mKey, type.mType);
                }
            }
        }
        return true;
    }


    /**
     * In delay mode, once a type's stored rows reach the buffer size, the pending timed
     * STRATEGY_DELAY_DONE is replaced by an immediate one.
     */
    private void onDelayReportSave(TypeInfo type){
        LogUtil.i(TAG,"delay report");
        long count = ReportDatabase.getInstance(mContext).getCount(type.mType);
        if(count >= ReportConfig.getDelayLogBufferSize()){
            mHandler.removeMessages(STRATEGY_DELAY_DONE);
            mHandler.sendEmptyMessage(STRATEGY_DELAY_DONE);
        }
    }


    /**
     * Drops invalid messages, beans whose event code is outside the strategy tags, and beans of a
     * disabled type. It inserts the rest and counts a successful insert in the bean's TypeInfo.
     * Then, depending on delay mode, it either checks the buffer threshold or asks strategy() to
     * fetch or upload.
     */
    private boolean onHandleMessageSave(Message msg) {
        if (!(msg.obj instanceof ReportBeanData)) {
            LogUtil.e(TAG, "obj not ReportBeanData！");
            return true;
        }
        ReportBean bean = ((ReportBeanData) msg.obj).getReportBean();

        // Before any strategy has arrived, mStrategy is null and every bean passes this filter.
        // After updateStrategy, a filtered bean also starts a new fetch.
        if (mStrategy != null && !mStrategy.getTags().contains(bean.getEventCode())) {
            LogUtil.i(TAG, "filter: ", bean.getEventCode());
            if (mStrategyStatus == Status.UNDONE) {
                requestStrategy();
            }
            return true;
        }
        TypeInfo type = getTypeInfo(bean.getType());
        /*保存策略时，判读是否过滤该类型日志*/
        if (type != null && type.mStrategy != null && !type.mStrategy.isStatus()) {
            LogUtil.i(TAG, "don't save bean.getEventCode(): ",bean.getEventCode(),"strategy status:false");
            if (mStrategyStatus == Status.UNDONE) {
                requestStrategy();
            }
            return true;
        }
        // Only a positive result is counted; anything else ends handling with the bean uncounted.
        long save = ReportDatabase.getInstance(mContext).insert(bean);
        if(ReportExecutor.isReportTraceOn()) {
            ReportExecutor.onReportTrace(bean.toString());
        }
        LogUtil.i(TAG, "save: ", save, ", ", type,",eventCode:",bean.getEventCode());
        if (null != type) {
            if (save > 0) {
                type.mCount++;

            } else {
                return true;
            }
        } else {
            return true;
        }
        if(ReportConfig.isDataReportDelay()){
            onDelayReportSave(type);
        }else{
            strategy(type);
        }
        return true;
    }

    /**
     * At start-up in delay mode, turns delayed reporting off if any type already holds at least
     * the delay buffer size in rows. The first such type ends the scan.
     */
    private void checkReportDatabaseBuffer(){
        for (TypeInfo type : mTypes) {
            long count = ReportDatabase.getInstance(mContext).getCount(mKey, type.mType);
            if(count >= ReportConfig.getDelayLogBufferSize()) {
                ReportConfig.closeDataReportDelay();
                break;
            }
        }
    }

    /**
     * Fetches a strategy only when some type has stored rows for mKey, so rows left from a
     * previous run get uploaded. With an empty table nothing happens until the first save.
     */
    private boolean onHandleMessageInit() {

        if(ReportConfig.isDataReportDelay()){
            checkReportDatabaseBuffer();
        }

        for (TypeInfo type : mTypes) {
            long count = ReportDatabase.getInstance(mContext).getCount(mKey, type.mType);
            if (count > 0) {
                LogUtil.i(TAG, "type = ", type,
                        ", count = ", count);
                requestStrategy();
                return true;
            }
        }
        return true;
    }


    /**
     * Returns the cached strategy, or asks the looper to fetch one and waits on LOCK while the
     * status is UNDONE or DOING. It returns null after ERROR, and it ignores interrupts and keeps
     * waiting. A call from the looper's own thread would wait forever, because the STRATEGY_DONE
     * message that ends the wait is handled there.
     */
    public Strategy getStrategy() {
        synchronized (LOCK) {
            if (mStrategy == null) {
                mHandler.sendEmptyMessage(REQUEST_STRATEGY);
                while (mStrategyStatus == Status.UNDONE || mStrategyStatus == Status.DOING) {
                    try {
                        LOCK.wait();
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }
            return mStrategy;
        }
    }

    /**
     * 日志数据上报
     *
     * @param rbd ReportBeanData对象
     */
    public void report(ReportBeanData rbd) {
        // Only queues the bean; filtering, insert and upload happen later on the looper thread.
        mHandler.obtainMessage(SAVE, 0, 0, rbd).sendToTarget();
    }

    /**
     * Queues one SAVE message per element, in the collection's iteration order.
     */
    public void report(Collection<ReportBeanData> rbds) {
        for (ReportBeanData rb : rbds) {
            mHandler.obtainMessage(SAVE, 0, 0, rb).sendToTarget();
        }
    }

    //追踪器
    private static Set<ReportTrace> sReportTraceSet = new HashSet<>();
    /**
     * Volatile so isReportTraceOn can be read without the set's monitor. It is true from the first
     * add until a remove empties the set.
     */
    private static volatile boolean sReportTraceOn = false;

    public static void addReportTrace(ReportTrace trace) {
        synchronized (sReportTraceSet) {
            sReportTraceOn = true;
            sReportTraceSet.add(trace);

        }
    }

    public static void removeReportTrace(ReportTrace trace) {
        synchronized (sReportTraceSet) {
            sReportTraceSet.remove(trace);
            if (sReportTraceSet.size() == 0) sReportTraceOn = false;
        }
    }

    public static boolean isReportTraceOn() {
        return sReportTraceOn;
    }

    /**
     * Each trace is called while the set's monitor is held, so add and remove on other threads
     * wait until all traces have run.
     */
    public static void onReportTrace(final String s) {
        synchronized (sReportTraceSet) {
            for (ReportTrace trackTrace : sReportTraceSet) {
                trackTrace.onReport(s);
            }

        }
    }

    /**
     * Per-type upload state. mCount tracks the counted stored rows, mStatus is DOING while a batch
     * is being posted, and mBuffer holds the current batch until UPLOAD_DONE clears it.
     */
    private static class TypeInfo {

        final int mType;
        Strategy.TypeStrategy mStrategy;
        long mCount = 0;
        Status mStatus = Status.UNDONE;
        List<ReportBean> mBuffer;

        public TypeInfo(int type) {
            mType = type;
        }

        /**
         * Only for type 0, and only for beans whose JSON data has an extraMessage that does not
         * yet contain "reportTime:". An extraMessage of "a" becomes "a,{reportTime:<current
         * millis>}". The check keeps a retried batch from being stamped twice. A bean that fails
         * to parse is left unchanged.
         */
        public void setReportTime(){
            if(mBuffer != null && mType == 0){
                for(ReportBean reportBean : mBuffer) {
                    try {
                        String data = reportBean.getData();
                        JSONObject jo = new JSONObject(data);
                        if(jo.has("extraMessage")){
                            String extraMessage = jo.optString("extraMessage", "");
                            StringBuilder sb = new StringBuilder();
                            if(!extraMessage.contains("reportTime:")) {
                                jo.put("extraMessage", sb.append(extraMessage).append(",").append("{").append("reportTime:")
                                        .append(System.currentTimeMillis() + "").append("}").toString());
                                reportBean.setData(jo.toString());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * App key of the first buffered bean, or an empty string when there is none; it is only
         * used in the upload log.
         */
        public String getReportAppKey(){
            if(mBuffer != null && !mBuffer.isEmpty() && mBuffer.get(0) != null) {
                return mBuffer.get(0).getAppKey();
            }
            return "";
        }

        /**
         * Builds the log text "{ id=..,EventCode=..}," for each non-null bean, or "buffer isnull".
         */
        public String getEventCodes(){
            StringBuffer stringBuffer = new StringBuffer();
            if(mBuffer == null) {
                stringBuffer.append("buffer isnull");
            }else{
                for(ReportBean bean : mBuffer){
                    if(bean != null) {
                        try {
                            stringBuffer.append("{ id=").append(bean.getId()).append(",EventCode=").append(bean.getEventCode()).append("},");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            return stringBuffer.toString();
        }

        @Override
        public String toString() {
            return "TypeInfo: mType = " + mType + ", mStatus = " + mStatus + ", mCount = " + mCount;
        }
    }

    private enum Status {UNDONE, DOING, DONE, ERROR}

    /**
     * Maps a log type to its part of the strategy: 0 and 3 to exception, 1 to debug, 2 to
     * business; any other type gets null.
     */
    private Strategy.TypeStrategy getStrategy(int type, Strategy strategy) {
        switch (type) {
            case 1:
                return strategy.getDebugStrategy();
            case 0:
            case 3:
                return strategy.getExceptionStrategy();
            case 2:
                return strategy.getBusinessStrategy();
            default:
                return null;
        }
    }

    /**
     * Returns null for types that have no slot in mTypes.
     */
    private TypeInfo getTypeInfo(int type) {
        for (int index = 0; index < mTypes.length; index++) {
            if (mTypes[index].mType == type) {
                return mTypes[index];
            }
        }
        return null;
    }

    /**
     * UNDONE or ERROR starts a fetch, and DONE uploads right away. During DOING nothing is done
     * here, because handling STRATEGY_DONE uploads every enabled type anyway.
     */
    private void strategy(TypeInfo type) {
        LogUtil.i(TAG, "mStrategyStatus = ", mStrategyStatus);
        switch (mStrategyStatus) {
            case UNDONE:
            case ERROR:
                requestStrategy();
                break;
            case DONE:
                upload(type);
                break;
            default:
                //do nothing;
                break;
        }
    }

    /**
     * Replaces any pending delay timer with one that fires after the given number of milliseconds.
     */
    void notifyStrategyDelayDone(long delay){
        mHandler.removeMessages(STRATEGY_DELAY_DONE);
        mHandler.sendEmptyMessageDelayed(STRATEGY_DELAY_DONE,delay);
    }

    /**
     * Keeps the cached mStrategy, so saves go on using the old tags until a later strategy() call
     * or filter check fetches a new one.
     */
    public void updateStrategy() {
        LogUtil.i(TAG, "updateStrategy start ");
        synchronized (LOCK) {
            mStrategyStatus = Status.UNDONE;
            LOCK.notifyAll();
        }

    }

    /**
     * Does nothing while a fetch is running. DOING is set on the calling thread right after the
     * task is queued. In delay mode the task also arms STRATEGY_DELAY_DONE so the fetch repeats
     * after the configured delay. The result, which may be null, comes back as STRATEGY_DONE.
     */
    private void requestStrategy() {
        LogUtil.i(TAG, "requestStrategy");
        if (mStrategyStatus == Status.DOING) return;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isDelay = ReportConfig.isDataReportDelay();
                if(isDelay){
                    mHandler.removeMessages(STRATEGY_DELAY_DONE);
                    mHandler.sendEmptyMessageDelayed(STRATEGY_DELAY_DONE, ReportConfig.getDelayTime());
                }
                LogUtil.i(TAG,"requestStrategy handler:", isDelay);
                Strategy strategy = new StrategyHelper(mContext,
                        mKey,
                        mDeviceId,
                        mVersion).setExternalStrategyUrl(mStrategyUrlExternal).getStrategy(isDelay);
                mHandler.obtainMessage(STRATEGY_DONE, strategy).sendToTarget();
            }
        });
        mStrategyStatus = Status.DOING;
    }

    /**
     * Stops on a failed precondition, then either waits for enough rows or enough age, or finds no
     * batch; otherwise it posts the batch on the executor.
     */
    private void upload(TypeInfo type) {
        if(checkTypeInfoIsOk(type)) return;
        if(onDoUploadOne(type))return;
        if(onDoUploadTwo(type))return;
        onExecutorDoExecute(type);
    }

    /**
     * Sends at once when the counted rows reach the file size. Otherwise it loads a batch and
     * waits until the oldest bean is at least the strategy duration old. With a bean time of 1000
     * and a duration of 60 at 1,030,000 ms now, the delay is 30,000 ms and UPLOAD is scheduled for
     * then.
     */
    private boolean onDoUploadOne(TypeInfo type){
        int fileSize = type.mStrategy.getFileSize();
        LogUtil.i(TAG, "fileSize = ", fileSize, ", type.mCount = ", type.mCount);
        packageCount = getPackageCount(type);
        if (fileSize <= type.mCount) {
            return false;
        }
        if (type.mBuffer == null || type.mBuffer.isEmpty()) {
            try {
                // On IllegalArgumentException the query is retried without the batch-size
                // argument.
                type.mBuffer = ReportDatabase.getInstance(mContext).query(mKey, type.mType, packageCount);
            }catch (IllegalArgumentException e){
                type.mBuffer = ReportDatabase.getInstance(mContext).query(mKey, type.mType);
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (type.mBuffer == null || type.mBuffer.isEmpty()) {
            LogUtil.i(TAG, "Buffer isEmpty! ");
            return true;
        }

        // Bean time and duration are treated as seconds and converted to milliseconds before the
        // clock is subtracted.
        long delay = type.mBuffer.get(0).getTime() * 1000 + type.mStrategy.getDuration() * 1000 - System.currentTimeMillis();
        LogUtil.d(TAG, "delay: ", delay, ",Duration:", type.mStrategy.getDuration(), ",buffer beans:", type.getEventCodes() );
        if (delay > 0) {
            if (delay > MAX_DELAY) {
                delay = MAX_DELAY;
            }
            // Removes any pending UPLOAD for this type so only one timer per type exists.
            mHandler.removeMessages(UPLOAD, type);
            Message msg = mHandler.obtainMessage(UPLOAD, type);
            mHandler.sendMessageDelayed(msg, delay);
            return true;
        }
        return false;
    }

    /**
     * Cancels the pending timer and reloads the batch when there is none, or when it is smaller
     * than packageCount without covering every counted row. For example, packageCount 10, buffer 4
     * and mCount 12 reload it. Setting DOING blocks further uploads for this type until
     * UPLOAD_DONE.
     */
    private boolean onDoUploadTwo(TypeInfo type){
        mHandler.removeMessages(UPLOAD, type);
        LogUtil.d(TAG, "type.mBuffer: ", type.mBuffer == null ? 0 : type.mBuffer.size());
        if (type.mBuffer == null || (type.mBuffer.size() < packageCount && type.mBuffer.size() != type.mCount)) {
            try {
                type.mBuffer = ReportDatabase.getInstance(mContext).query(mKey,
                        type.mType, packageCount);
            }catch (IllegalArgumentException e){
                type.mBuffer = ReportDatabase.getInstance(mContext).query(mKey, type.mType);
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (type.mBuffer == null || type.mBuffer.isEmpty()) {
            LogUtil.i(TAG, "Buffer isEmpty again! ");
            return true;
        }


        LogUtil.i(TAG, "UPLOAD: ", type.mType, ", ", type.mBuffer.size());
        type.mStatus = Status.DOING;
        return false;
    }

    /**
     * Posts the batch to the type's URL. Success, or a SocketTimeoutException without a message,
     * reports arg1 1 so the rows get deleted. Any other exception reports 0.
     */
    private void onExecutorDoExecute(final TypeInfo type){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    type.setReportTime();
                    mPoster.post(type.mStrategy.getUrl(), type.mBuffer);
                    mHandler.obtainMessage(UPLOAD_DONE, 1, 0, type).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e.getMessage() == null && e instanceof SocketTimeoutException) {
                        LogUtil.i(TAG,"UPLOAD: finish is read time out");
                        mHandler.obtainMessage(UPLOAD_DONE, 1, 0, type).sendToTarget();
                    }else {
                        mHandler.obtainMessage(UPLOAD_DONE, 0, 0, type).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Returns true when the upload must stop: no type, a batch already in flight, no counted rows,
     * no poster yet, or a missing or disabled type strategy.
     */
    private boolean checkTypeInfoIsOk(TypeInfo type){
        if (type == null) {
            LogUtil.i(TAG, "upload type == null");
            return true;
        }
        LogUtil.d(TAG, "upload step1 type = ", type.mType,
                ", status = ", type.mStatus, ", count = ", type.mCount,",buffer beans:",type.getEventCodes());
        if (type.mStatus == Status.DOING) {
            LogUtil.i(TAG, "Status uninit! ");
            return true;
        }
        if (type.mCount <= 0) {
            LogUtil.i(TAG, "Count uninit! ");
            return true;
        }
        if (mPoster == null) {
            LogUtil.i(TAG, "Poster uninit! ");
            return true;
        }
        if (type.mStrategy == null || !type.mStrategy.isStatus()) {
            LogUtil.i(TAG, "Strategy uninit! type.mStrategy = ", type.mStrategy);
            return true;
        }
        return false;
    }

    /**
     * For example, a file size of 0 gives 10.
     */
    private int getPackageCount(TypeInfo type){
        int pCount = type.mStrategy.getFileSize();
        if (pCount <= 0) {
            pCount = DEFAULT_MAX_COUNT;
        }
        return pCount;
    }

    /**
     * Takes effect on the next fetch, where the executor thread reads it when it builds the
     * strategy helper.
     */
    public void setExternalStrategyUrl(String strategyUrl){
        mStrategyUrlExternal = strategyUrl;
    }
}
