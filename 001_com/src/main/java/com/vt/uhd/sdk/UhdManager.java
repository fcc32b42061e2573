/*
 * Client-side singleton for a separate device service. getInstance stores the application context
 * and, while no live context is held, starts and binds the service. When onServiceConnected
 * delivers the binder, the manager wraps it as IUhdRemoteService, registers a UhdObserver for
 * pushed events and links a death recipient. Public methods forward to the remote service only
 * while checkServiceBound accepts the handle; they return a fixed fallback value when it does not
 * or when the call throws. Events arriving on UhdObserver are passed to every IMessageListener
 * added through addMsgListener.
 */
package com.vt.uhd.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.vt.sdk.base.BaseManager;
import com.vt.uhd.sdk.listener.IMessageListener;
import com.vt.uhd.sdk.ota.IUpgradeListener;
import com.vt.uhd.sdk.ota.UpgradeUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class provides the interface of UhdManager. To start with, you must call getInstance.
 * Calls made before the service is bound return default values, check isUhdSvcAlive first.
 */
public class UhdManager extends BaseManager {
    private static final String TAG = UhdManager.class.getSimpleName();
    /**
     * Copy-on-write list: the observer callbacks iterate a snapshot, so adding or removing
     * listeners from another thread during dispatch does not throw. Duplicates are kept, so a
     * listener added twice is called twice, and rmMsgListener removes one occurrence per call.
     */
    private final List<IMessageListener> mMsgListener = new CopyOnWriteArrayList<>();

    /**
     * Null until onServiceConnected and set back to null after a disconnect; every forwarding
     * method passes it through checkServiceBound first.
     */
    private IUhdRemoteService mUhdRemoteService;
    /**
     * Replaced with a new instance on each connection and unregistered on disconnect.
     */
    private IUhdObserver mUhdObserver;
    /**
     * Linked to the service binder after the observer is registered. When the service process dies
     * it only logs and unlinks itself.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG, "service died, unlinkToDeath");
            mUhdRemoteService.asBinder().unlinkToDeath(mDeathRecipient, 0);
        }
    };
    /**
     * Private, so the instance held by SingletonHolder is the only one.
     */
    private UhdManager() {
        Log.d(TAG, "UhdManager");

    }

    /**
     * init runs only when a non-null context is passed and either no context is held yet or the
     * weakly held one has been collected. A null context skips setup and returns the instance as
     * it is, so some caller must pass a context before the service is started.
     */
    public static UhdManager getInstance(Context appContext) {

        // if context is not null, so we have to init the Context
        if (appContext != null && (SingletonHolder.sInstance.mContextRef == null
                || SingletonHolder.sInstance.mContextRef.get() == null)) {
            // Holding the application context rather than the caller's keeps the reference
            // independent of any Activity's lifetime, and the weak reference does not keep it
            // alive.
            SingletonHolder.sInstance.mContextRef =
                    new WeakReference<>(appContext.getApplicationContext());

            SingletonHolder.sInstance.init();
        }

        SingletonHolder.sInstance.isUhdSvcAlive();

        return SingletonHolder.sInstance;
    }

    /**
     * Holder idiom: the instance is created when this class is first used, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        public static UhdManager sInstance = new UhdManager();
    }

    /**
     * Runs in order: start the service, build the connection callbacks, request the binding, then
     * start the handler thread. The service fields stay null until onServiceConnected fires later
     * on the main thread.
     */
    private void init() {
        Log.e(TAG, "1.0.0_202412191846");

        Intent mIntent = new Intent();
        mIntent.setComponent(new ComponentName(Constant.PKG, Constant.SVC));
        // From Android 8.0 (API 26), background apps may not call startService, so
        // startForegroundService is used on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(mIntent);
        } else {
            getContext().startService(mIntent);
        }

        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // asInterface returns the local object when the service shares this process, and a
                // proxy otherwise.
                mUhdRemoteService = IUhdRemoteService.Stub.asInterface(iBinder);
                Log.i(TAG, "onServiceConnected, " + mUhdRemoteService);
                // A fresh observer is made for each connection, so an observer from an earlier
                // connection is never reused.
                mUhdObserver = new UhdObserver();
                try {
                    // Registration and linkToDeath share one try block, so if registration throws,
                    // the death recipient is not linked. onServiceBound still runs in either case.
                    mUhdRemoteService.registerTransObserver(mUhdObserver);
                    iBinder.linkToDeath(mDeathRecipient, 0);
                } catch (Exception e) {
                    Log.e(TAG, "register Observer error", e);
                }

                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.e(TAG, "Service has unexpectedly disconnected");
                try {
                    // The handle is still set here so the observer can be unregistered. It is
                    // cleared only after onServiceUnbound, and failures from the dead service are
                    // logged, not thrown.
                    mUhdRemoteService.unregisterTransObserver(mUhdObserver);
                } catch (Exception e) {
                    Log.e(TAG, "unregister Observer error", e);
                }

                onServiceUnbound();
                mUhdRemoteService = null;
            }
        };

        // start bind to service
        boolean isSvcBinded =
                createServiceBinding(mServiceConnection, Constant.PKG, Constant.SVC);
        if (!isSvcBinded) {
            Log.e(TAG, "createServiceBinding FAILED.");
        } else {
            Log.e(TAG, "createServiceBinding success.");

        }

        // A dedicated thread gives MessageHandler its own looper. The status message is posted
        // with zero delay, so it is handled as soon as that looper runs.
        mHandlerThread = new HandlerThread("SVC check");
        mHandlerThread.start();
        mHandler = new MessageHandler(mHandlerThread.getLooper());
        mHandler.sendEmptyMessageDelayed(MessageHandler.MSG_Uhd_STAUhd, 0);
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }

    /**
     * pingBinder sends a transaction to the remote process and returns false if that process is
     * gone. false is also returned when the service is not bound.
     */
    public boolean pingUhdSvc() {

        boolean result = false;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.asBinder().pingBinder();
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc" + e);
        }
        return result;
    }

    /**
     * Unlike pingUhdSvc, isBinderAlive checks only local binder state and does not contact the
     * service. It returns false before binding and after the handle is cleared.
     */
    public boolean isUhdSvcAlive() {
        boolean result = false;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.asBinder().isBinderAlive();
        } catch (Exception e) {
            Log.e(TAG, "is UhdSvc Alive" + e);
        }
        return result;
    }

    /**
     * Overrides the base-class check; here a non-null service handle is the only requirement.
     */
    @Override
    protected boolean checkAllServicesBound() {
        return mUhdRemoteService != null;
    }

    private class MessageHandler extends Handler {

        public static final int MSG_Uhd_STAUhd = 2;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Uhd_STAUhd:
                    break;
                default: {
                    Log.e(TAG, "handleMessage received unexpected msg=" + msg);
                }
            }
        }
    }

    public void addMsgListener(IMessageListener lis) {
        mMsgListener.add(lis);
    }

    public void rmMsgListener(IMessageListener lis) {
        mMsgListener.remove(lis);
    }

    /**
     * The hidraw methods share one pattern: call the service when it is bound, and otherwise
     * return 0. A remote exception is logged and also yields 0, so callers cannot tell an unbound
     * service from a zero result.
     */
    public int openHidraw() {
        int result=0;
        Log.i(TAG, "open");
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.openHidraw();
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc" + e);
        }
        return result;
    }

    public int writeHidraw(byte []dt, int len) {
        int result=0;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.writeHidraw(dt, len);
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc" + e);
        }
        return result;
    }


    public int readHidraw(byte []dt, int len) {
        int result=0;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.readHidraw(dt, len);
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc" + e);
        }
        return result;
    }

    public int closeHidraw() {
        int result=0;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.closeHidraw();
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc", e);
        }
        return result;
    }
    
    public boolean isDonglePlugged(){
        boolean result = false;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.isDonglePlugged();
        } catch (Exception e) {
            Log.e(TAG, "is Dongle Plugged", e);
        }
        return result;
    }

    public byte getBleStatus(){
        byte result = 0;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.getBleStatus();
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc", e);
        }
        return result;
    }

    public boolean pairRC(){
        boolean result = false;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.pairRC();
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc", e);
        }
        return result;
    }

    public boolean unpairRC(){
        boolean result = false;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.unpairRC();
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc", e);
        }
        return result;
    }

    public boolean switchMode(byte mode){
        boolean result = false;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.switchMode(mode);
        } catch (Exception e) {
            Log.e(TAG, "switch mode", e);
        }
        return result;
    }

    public String getDeviceInfo(int type){
        String result = "";
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.getDeviceInfo(type);
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc", e);
        }
        return result;
    }

    public boolean setLightIntensity(int level){
        boolean result = false;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.setLightIntensity(level);
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc", e);
        }
        return result;
    }

    //customize key
    public int dispatchKey(byte[] msg){
        int result = 0;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.dispatchKey(msg);
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc", e);
        }
        return result;
    }

    /**
     * Methods without a result, such as this one and stopFindRC, do nothing when the service is
     * not bound.
     */
    public void  startFindRC(){

        try {
            if (checkServiceBound(mUhdRemoteService))
                mUhdRemoteService.startFindRC();
        } catch (Exception e) {
            Log.e(TAG, "start Find RC", e);
        }

    }

    public void stopFindRC(){
        try {
            if (checkServiceBound(mUhdRemoteService))
                mUhdRemoteService.stopFindRC();
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc", e);
        }
    }

    /**
     * Fallbacks differ between methods. This one, getAirMouseStatus, voiceStart, voiceStop and
     * getConnStatus return -1 when unbound or on error. getChargingStatus and getBatteryLevel
     * return 0, and the string getters return an empty string.
     */
    public int getBatteryStatus(){
        int result = -1;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.getBatteryStatus();
        } catch (Exception e) {
            Log.e(TAG, "get Battery Status", e);
        }
        return result;
    }
    
    public int getChargingStatus(){
        int result = 0;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.getChargingStatus();
        } catch (Exception e) {
            Log.e(TAG, "get Charging Status", e);
        }
        return result;
    }
    
    public int getBatteryLevel(){
        int result = 0;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.getBatteryLevel();
        } catch (Exception e) {
            Log.e(TAG, "get Battery Level", e);
        }
        return result;
    }
    
    public byte getAirMouseStatus(){
        byte result = -1;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.getAirMouseStatus();
        } catch (Exception e) {
            Log.e(TAG, "ping UhdSvc", e);
        }
        return result;
    }

    public String getRCMacAddr(){
        String result="";
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.getRCMacAddr();
        } catch (Exception e) {
            Log.e(TAG, "get RC Mac Addr", e);
        }
        return result;
    }

    public int voiceStart(){
        int result = -1;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.voiceStart();
        } catch (Exception e) {
            Log.e(TAG, "voice start", e);
        }
        return result;
    }

    public int voiceStop(){
        int result = -1;
        try {
            if (checkServiceBound(mUhdRemoteService))
                result = mUhdRemoteService.voiceStop();
        } catch (Exception e) {
            Log.e(TAG, "voice Stop", e);
        }
        return result;
    }

    /**
     * Receiver registered with the service. When the service runs in another process, these
     * methods run on this process's binder threads rather than the main thread, so listeners that
     * touch UI must post to the main looper themselves.
     */
    private class UhdObserver extends IUhdObserver.Stub {
        @Override
        public void onBuzzerStatus(byte msg) {
            Log.v(TAG, "on Buzzer status=" + msg);
            // Listeners are called one after another in insertion order. A listener that throws
            // ends the loop for that event, and the exception propagates back into the Stub's
            // onTransact.
            for (IMessageListener info : mMsgListener) {
                info.onBuzzerStatus(msg);
            }
        }

        @Override
        public void onLowBattery(byte msg) {
            Log.v(TAG, "on Low Battery, level=" + msg);
            for (IMessageListener info : mMsgListener) {
                info.onLowBattery(msg);
            }
        }

        @Override
        public void onAirMouseStatus(byte msg) {
            Log.v(TAG, "on Air Mouse Status, status=" + msg);
            Log.v(TAG, "mMsgListener.size()=" + mMsgListener.size());

            for (IMessageListener info : mMsgListener) {
                info.onAirMouseStatus(msg);
            }

        }
        
        @Override
        public void onLightRequested(byte msg) throws RemoteException {
            Log.v(TAG, "on Light Requested, msg=" + msg);
            for (IMessageListener info : mMsgListener) {
                info.onLightRequested(msg);
            }
        }

        @Override
        public void onBleStatus(byte msg) throws RemoteException {
            Log.v(TAG, "on Ble Status, status=" + msg);
            Log.v(TAG, "on Ble Status, mMsgListener.size()=" + mMsgListener.size());

            for (IMessageListener info : mMsgListener) {
                info.onBleStatus(msg);
            }
        }

        @Override
        public void onTouchGesture(String msg) throws RemoteException {
            Log.v(TAG, "on touch Gesture, gesture=" + msg);
            for (IMessageListener info : mMsgListener) {
                info.onTouchGesture(msg);
            }
        }

    }

    /**
     * Opens the firmware file locally through UpgradeUtil and hands the descriptor to the service
     * together with devType and the listener. Progress and errors therefore arrive on the listener
     * rather than as a return value.
     */
    public void upgradeFirmware(String firmwarePath, int devType, IUpgradeListener listener) {
        ParcelFileDescriptor fd = UpgradeUtil.getUpgradeFd(firmwarePath);
        if (fd == null) {  // 读取升级包失败，直接返回
            try {
                // Reports code 7 straight to the listener without involving the service; a
                // RemoteException thrown by the listener is ignored.
                listener.onError(7, "read image fail");
            } catch (RemoteException e) {
                // do nothing
            }
            return;
        }

        // When the service is not bound, nothing is sent and the listener gets no callback; only
        // the descriptor is closed.
        try {
            if (checkServiceBound(mUhdRemoteService)) {
                mUhdRemoteService.upgradeFirmware(fd, devType, listener);
            }
        } catch (Exception e) {
            Log.e(TAG, "upgrade firmware failed", e);
        } finally {
            try {
                // Runs after the remote call returns, in every case. The binder gives the service
                // its own duplicate of the descriptor, so closing this one does not close the
                // service's copy.
                fd.close();
            } catch (IOException e) {
                Log.e(TAG, "close upgrade fd failed", e);
            }
        }
    }

    public int getConnStatus() {
        int res = -1;
        try {
            if (checkServiceBound(mUhdRemoteService))
                res = mUhdRemoteService.getConnStatus();
        } catch (Exception e) {
            Log.e(TAG, "get conn status failed", e);
        }
        return res;
    }

    /**
     * Fixed string compiled into the SDK; init logs the same value.
     */
    public String getSdkVersion() {
        return "1.0.0_202412191846";
    }

    /**
     * 获取服务版本
     */
    public String getServiceVersion() {
        // Returns the same fixed string as getSdkVersion, without calling the service.
        return "1.0.0_202412191846";
    }
}
