package com.keylab.speech.core;

import android.os.RemoteException;

import com.zalmevik.keylab.speech.uicmd.IAPPListener;
import com.zalmevik.keylab.speech.uicmd.IAiCoreServices;

/**
 * Stand-in for the TV's voice core (com.keylab.speech.core.vidaa, action
 * com.zalmevik.speech.core.STARTSERVICE): the binder an app gets when it binds the core. It keeps
 * the listener the app registers, and hands it an NLU result the way the core does after speech
 * recognition, returning the app's answer (the matched command or "fail").
 */
public class AiCoreStandIn extends IAiCoreServices.Stub {

    private volatile IAPPListener mListener;

    @Override
    public void setListener(IAPPListener listener) {
        mListener = listener;
    }

    public IAPPListener listener() {
        return mListener;
    }

    /**
     * Call off the app's main thread: the app matches on its main thread while this waits. Null
     * when no listener is registered.
     */
    public String sendNluResult(String nluJson, String asrText) throws RemoteException {
        IAPPListener listener = mListener;
        return listener == null ? null : listener.onNLUResult(nluJson, asrText);
    }
}
