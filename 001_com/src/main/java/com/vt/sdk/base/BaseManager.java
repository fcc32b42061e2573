/*
 * Binds to a remote Android service and tells registered listeners when its services become
 * available or unavailable. Subclasses bind through createServiceBinding, which records each
 * successful connection so that disconnect can unbind them all and isConnected can report whether
 * any remain. onServiceBound and onServiceUnbound notify listeners only when the subclass's
 * checkAllServicesBound returns true. Listeners and connections are kept in copy-on-write lists,
 * so the loops over them keep working while entries are added or removed.
 */
package com.vt.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseManager {
    private static final String TAG = "BaseManager";

    /**
     * Connections bound successfully by createServiceBinding; isConnected treats a non-empty list
     * as connected.
     */
    private final List<ServiceConnection> mConnections = new CopyOnWriteArrayList<>();
    /**
     * Registered listeners, with no duplicates; the copy-on-write list lets the notify loops
     * iterate while listeners are added or removed.
     */
    private final List<IBaseManagerStateListener> mListeners =
            new CopyOnWriteArrayList<>();
    /**
     * Held weakly; getContext returns null when this is unset or once the Context has been
     * collected.
     */
    protected WeakReference<Context> mContextRef;
    protected Handler mHandler = null;
    protected HandlerThread mHandlerThread = null;

    /**
     * Connection that checkServiceBound uses when it re-binds.
     */
    protected ServiceConnection mServiceConnection;

    /**
     * Returns true only for a non-null service. For null it starts a re-bind with
     * mServiceConnection and returns false either way, so the caller must skip its remote call.
     */
    protected boolean checkServiceBound(IInterface service) throws RemoteException {
        if (service == null) {
            Log.w(TAG, "checkServiceBound failed! Cannot make call on null service.");
            // Try to re-bind so a later call can succeed; this call still fails.
            if (!createServiceBinding(mServiceConnection,
                    "com.vt.uhd.svc",
                    "com.vt.uhd.svc.UhdService")) {
                Log.w(TAG, "createServiceBinding FAILED.");
                return false;
            } else {
                Log.w(TAG, "createServiceBinding success.");
                return false;
            }
        }

        return true;
    }

    protected boolean createServiceBinding(ServiceConnection connection,
                                           String servicePackage, String serviceName) {
        Intent intent = new Intent();
        intent.setClassName(servicePackage, serviceName);

        // BIND_AUTO_CREATE creates the service if it is not running; this needs a live Context
        // from getContext.
        boolean connectedFlag = getContext().bindService(
                intent,
                connection,
                Context.BIND_AUTO_CREATE
                        | Context.BIND_ADJUST_WITH_ACTIVITY);

        // Only successful binds are recorded, so disconnect unbinds only connections that were
        // actually bound.
        if (connectedFlag) {
            mConnections.add(connection);
        }

        Log.i(TAG, "connectedFlag=" + connectedFlag);
        return connectedFlag;
    }

    protected abstract boolean checkAllServicesBound();

    protected void onServiceUnbound() {
        if (mListeners == null || mListeners.size() == 0) {
            Log.d(TAG, "onServiceUnbound, mListeners is null");
            return;
        }
        if (checkAllServicesBound()) {
            Log.d(TAG, "onServiceUnbound, notifying "
                    + mListeners.size() + " listeners");
            for (IBaseManagerStateListener listner : mListeners) {
                listner.onServiceUnavailable();
            }
        }
    }
    public void disconnect() {
        for (final ServiceConnection connection : mConnections) {
            getContext().unbindService(connection);
        }
        // Cleared after unbinding, so isConnected turns false and a second disconnect unbinds
        // nothing.
        mConnections.clear();
    }
    public boolean isConnected() {
        return !mConnections.isEmpty();
    }

    protected void onServiceBound() {
        if (mListeners == null || mListeners.size() == 0) {
            Log.d(TAG, "onServiceBound, mListeners is null");
            return;
        }
        // Listeners are only told once every required service is bound.
        if (checkAllServicesBound()) {
            Log.d(TAG, "onServiceBound, notifying "
                    + mListeners.size() + " listeners");
            for (IBaseManagerStateListener listener : mListeners) {
                listener.onServiceAvailable();
            }
        }
    }

    public boolean addBaseManagerStateListener(IBaseManagerStateListener listener) {
        if (listener == null) {
            Log.e(TAG, "addAIManagerStateListener", new RuntimeException("null listener"));
            return false;
        }

        // A duplicate is rejected with false. A new listener gets onServiceAvailable at once if
        // every service is already bound, before it is added, so it does not miss an earlier
        // notification.
        if (!mListeners.contains(listener)) {
            Log.d(TAG, "addAIManagerStateListener"
                    + ", listener=" + listener);
            if (checkAllServicesBound()) {
                listener.onServiceAvailable();
            }
            return mListeners.add(listener);
        } else {
            return false;
        }
    }

    public boolean removeBaseManagerStateListener(IBaseManagerStateListener listener) {
        if (mListeners.contains(listener)) {
            Log.d(TAG, "removeAIManagerStateListener"
                    + ", listener=" + listener);
            return mListeners.remove(listener);
        }
        return false;
    }

    protected Context getContext() {
        if(mContextRef!=null){
            return mContextRef.get();
        } else {
            return null;
        }
    }
}
