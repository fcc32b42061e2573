/*
 * Asks a bound remote service for the status of a named protocol and returns the answer as an int.
 * The caller must call startConnector() first; the service Messenger arrives later in
 * onServiceConnected. getUcastAppStatus() registers a pending StatusObject under the protocol name
 * and sends a request whose replyTo points to a Messenger on a private HandlerThread. It then
 * polls once per second until ReplyHandler fills that object in or the timeout runs out. The
 * static sStatus map is the only link between the waiting caller and the reply thread.
 */
package com.server.serverlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zalmevik.baselibrary.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * AiDiagnoseConnector
 */
public class AiDiagnoseConnector {
    private static final String TAG = "AiDiagnoseConnector";

    /**
     * the value means ucast client is ok
     */
    public static final int STATUS_VALUE_OK = 0;

    /**
     * the value means ucast client is in error
     */
    public static final int STATUS_VALUE_ERROR = 1000;

    /**
     * the ucast client return the status
     */
    public static final String VALUE_STATUS_PROTOCOL_AIRPLAY = "AirPlayCast";

    /**
     * the ucast client return the status
     */
    public static final String VALUE_STATUS_PROTOCOL_DLNA = "DLNACast";

    /**
     * the value to unknown
     */
    private static final int STATUS_VALUE_UNKNOWN = -1;

    /**
     * the service not start so not support
     */
    private static final int STATUS_VALUE_SERVICE_NOT_START = -2;

    /**
     * default time out
     */
    private static final int DEFAULT_TIME_OUT = 10;

    /**
     * default status object map
     */
    private static final Map<String, StatusObject> sStatus = Collections.synchronizedMap(new HashMap<String, StatusObject>());

    /**
     * the action of service
     */
    private static final String SERVICE_ACTION = "com.zalmevik.test.OperationService.action";

    /**
     * Message code for the outgoing request. The reply code below is declared, but handleMessage
     * does not check msg.what.
     */
    private static final int MSG_CLIENT_GET_STATUS_REQUEST = 0x03E9;
    private static final int MSG_CLIENT_GET_STATUS_REPONSE = 0x03EA;
    /**
     * Bundle key for the request (holds the protocol name) and bundle key for the reply (holds
     * "name_value" text).
     */
    private static final String VALUE_STATUS_TYPE_REQUEST = "status_type_request";
    private static final String VALUE_STATUS_TYPE_RESPONSE = "status_type_response";
    private static final int INT_VALUE_1000 = 1000;

    /**
     * Holds the one shared instance. stopConnector() clears it, so the next getInstance() builds a
     * new instance with a fresh handler thread.
     */
    private static AiDiagnoseConnector mAiDiagnoseConnector = null;
    private final Messenger sReplyMessenger;
    private final HandlerThread mThread;
    /**
     * Null until the service connects, and set back to null when its binder dies;
     * getUcastAppStatus treats null as "service not started".
     */
    private Messenger mMessenger = null;
    private final Context mContext;

    private AiDiagnoseConnector(Context context) {
        // Keeps the application context so the singleton does not hold on to an Activity passed in
        // by the caller.
        mContext = context.getApplicationContext();
        // 创建HandlerThread实例对象，第一个参数是线程的名字。
        HandlerThread thread = new HandlerThread("AiDiagnoseHandlerThread");
        // 启动线程
        thread.start();
        mThread = thread;

        // Replies are handled on this background looper rather than the main thread, so a caller
        // that blocks in getUcastAppStatus does not stop its own reply from arriving.
        ReplyHandler handler = new ReplyHandler(thread.getLooper());
        sReplyMessenger = new Messenger(handler);
    }

    /**
     * get the Instance of AiDiagnoseConnector
     *
     * @param context the Context
     * @return AiDiagnoseConnector
     */
    public static AiDiagnoseConnector getInstance(Context context) {
        if (null == mAiDiagnoseConnector) {
            mAiDiagnoseConnector = new AiDiagnoseConnector(context);
        }

        return mAiDiagnoseConnector;
    }

    /**
     * start connect
     */
    public void startConnector() {
        Log.i(TAG, "startConnector()");
        Intent intent = new Intent();
        intent.setPackage("com.ms.ucast.ucastapp");
        intent.setAction(SERVICE_ACTION);
        // Binding is asynchronous; mMessenger is set only later in onServiceConnected, which is
        // why each request first waits in waitMessager().
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * stop connect
     */
    public void stopConnector() {
        Log.i(TAG, "stopConnector()");
        // Quitting the thread stops reply delivery, so this instance cannot serve requests
        // afterwards; getInstance() will build a replacement.
        mContext.unbindService(mConnection);
        mThread.quit();
        mAiDiagnoseConnector = null;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected()");
            mMessenger = new Messenger(service);
            try {
                // The death recipient clears mMessenger if the service process dies, so later
                // requests return STATUS_VALUE_SERVICE_NOT_START instead of sending to a dead
                // binder.
                mMessenger.getBinder().linkToDeath(mDeathRecipient, 1024);
                Log.i(TAG, "onServiceConnected() linkToDeath");
            } catch (RemoteException e) {
                Log.i(TAG, "onServiceConnected() RemoteException e = " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected()");
        }

        private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                Log.i(TAG, "onServiceConnected() binderDied");
                if (null != mMessenger && null != mMessenger.getBinder()) {
                    mMessenger.getBinder().unlinkToDeath(mDeathRecipient, 1024);
                    Log.i(TAG, "onServiceConnected() unlinkToDeath");
                    mMessenger = null;
                }
            }
        };
    };

    /**
     * get ucast status with default time out
     *
     * @param protocolName will to get the status of protocolName
     */
    public synchronized int getUcastAppStatus(final String protocolName) {
        return getUcastAppStatus(protocolName, DEFAULT_TIME_OUT);
    }

    /**
     * get ucast status with specify protocol name and time out
     *
     * @param protocolName will to get the status of protocolName
     * @param timeOut      the time out
     */
    public synchronized int getUcastAppStatus(final String protocolName, int timeOut) {
        Log.i(TAG, "getUcastAppStatus get " + protocolName + " Status()");
        // Blocks for up to about seven seconds if the service has not connected yet.
        waitMessager();
        if (null == mMessenger) {
            Log.i(TAG, "getUcastAppStatus " + protocolName + " service not conncet so return STATUS_VALUE_SERVICE_NOT_START");
            return STATUS_VALUE_SERVICE_NOT_START;
        }
        final Message message = Message.obtain();
        message.what = MSG_CLIENT_GET_STATUS_REQUEST;
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_STATUS_TYPE_REQUEST, protocolName);
        message.setData(bundle);
        // 将信使message的replyTo指向replyMessenger，让服务端能过根据此来给客户端进行响应
        message.replyTo = sReplyMessenger;

        // Any leftover entry for this protocol is replaced with a fresh StatusObject, which starts
        // with running true and value -1.
        if (null != sStatus.get(protocolName)) {
            Log.i(TAG, "getUcastAppStatus sStatus.remove(" + protocolName + ")");
            sStatus.remove(protocolName);
        }

        // The entry must exist before send(); otherwise a fast reply would find no StatusObject
        // and be dropped.
        sStatus.put(protocolName, new StatusObject());
        // 用send方法将消息传递到服务端

        int value = STATUS_VALUE_ERROR;
        try {
            Log.i(TAG, "getUcastAppStatus mMessenger.send(message) ");

            mMessenger.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "getUcastAppStatus RemoteException() message = " + e + " ; protocolName = " + protocolName + " return " + value);
            return value;
        }

        // Polls once per second. timeOut is decremented while it is at least 0 and the loop breaks
        // on the sleep after it reaches -1, so the default of 10 waits up to 12 seconds.
        while (sStatus.get(protocolName).running) {
            Log.i(TAG, "getUcastAppStatus sStatus.get(" + protocolName + ").running timeOut = " + timeOut);
            SystemClock.sleep(1000);
            if (timeOut >= 0) {
                timeOut--;
            } else {
                Log.i(TAG, "getUcastAppStatus timeOut break");
                break;
            }
        }

        // After a timeout the value is still the initial -1, which is mapped to STATUS_VALUE_ERROR
        // below. The entry is then removed, so a late reply only logs "StatusObject is null".
        value = sStatus.get(protocolName).statusValue;
        if (value == STATUS_VALUE_UNKNOWN) {
            value = STATUS_VALUE_ERROR;
            Log.i(TAG, "getUcastAppStatus STATUS_VALUE_ERROR");
        }
        sStatus.remove(protocolName);

        Log.i(TAG, "getUcastAppStatus protocol=" + protocolName + " return value is " + value);
        return value;
    }

    /**
     * Waits for onServiceConnected, sleeping one second per check. Starting from 5, the counter
     * reaches -1 after six sleeps and breaks on the seventh, so the wait is at most about seven
     * seconds. It returns with mMessenger still null if the service never connects.
     */
    void waitMessager() {
        Log.i(TAG, "waitMessager...");
        int timeOut = 5;
        while (mMessenger == null) {
            Log.i(TAG, "waitMessager..." + timeOut);
            SystemClock.sleep(INT_VALUE_1000);
            if (timeOut >= 0) {
                timeOut--;
            } else {
                Log.i(TAG, "waitMessager break...");
                break;
            }
        }
    }

    /**
     * the Hander to receive the ServeMessager
     * Hander定义实现，等待和处理所有从服务端传递过来的信息
     */
    public static class ReplyHandler extends Handler {

        public ReplyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The service is expected to reply with "protocol_value" text, for example
            // "DLNACast_0", which yields protocol "DLNACast" and value 0.
            String serviceMsg = msg.getData().getString(VALUE_STATUS_TYPE_RESPONSE);
            Log.i(TAG, "ReplyHandler msg.what from server：" + msg.what);
            Log.i(TAG, "ReplyHandler serviceMsg from server：" + serviceMsg);

            if (null != sStatus) {
                // Splits at the first underscore, so the protocol name must not contain one, while
                // the value part may.
                String protocolName = serviceMsg.substring(0, serviceMsg.indexOf("_"));
                String value = serviceMsg.substring(serviceMsg.indexOf("_") + 1);
                Log.i(TAG, "ReplyHandler protocolName: " + protocolName + "   value:" + value);
                StatusObject statusObject = sStatus.get(protocolName);
                if (statusObject != null) {
                    // statusValue is written before running is cleared. Both are volatile, so a
                    // caller that sees running false also sees the new value.
                    statusObject.statusValue = Integer.valueOf(value);
                    statusObject.running = false;

                    Log.i(TAG, "ReplyHandler protocolName2: " + protocolName + "   value:" + value);
                } else {
                    Log.i(TAG, "ReplyHandler StatusObject is null error ");
                }
            }
        }
    }

    /**
     * a object to get the ucast status value
     */
    public static class StatusObject {
        /**
         * if running is true, need to wait the messag
         */
        public volatile boolean running = true;

        /**
         * the status value of ucast app
         */
        public volatile int statusValue = -1;
    }
}
