package com.vt.uhd.sdk.listener;

import android.os.RemoteException;

/**
 * Receives the remote-control events that UhdManager's observer gets from the service, one value
 * each as sent by the service.
 */
public interface IMessageListener {
    void onBuzzerStatus(byte msg);
    void onLowBattery(byte msg);
    void onAirMouseStatus(byte msg);
    void onLightRequested(byte msg) throws RemoteException;
    void onBleStatus(byte msg) throws RemoteException;
    void onTouchGesture(String msg) throws RemoteException;
}
