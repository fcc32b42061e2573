/*
 * Stand-in for the cast app com.ms.ucast.ucastapp (another program on the TV): its Messenger service
 * (action com.zalmevik.test.OperationService.action) that AiDiagnoseConnector asks for the state of
 * its casting receivers. A request (what 0x03E9, bundle "status_type_request" = protocol name, e.g.
 * "AirPlayCast" or "DLNACast") is answered on the request's replyTo with what 0x03EA and bundle
 * "status_type_response" = "<protocol>_<status>": 0 while the protocol's receiver runs, the error it
 * stopped with otherwise. Requests are handled on the service's own thread, as in a separate process.
 * Tests bind it with OperationService.bind(application).
 */
package com.ms.ucast.ucastapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OperationService extends Service {
    public static final String PACKAGE = "com.ms.ucast.ucastapp";
    public static final String ACTION = "com.zalmevik.test.OperationService.action";
    private static final int MSG_GET_STATUS_REQUEST = 0x03E9;
    private static final int MSG_GET_STATUS_RESPONSE = 0x03EA;

    /** Stopped receivers: protocol name -> error status. A protocol not listed runs (status 0). */
    private static final Map<String, Integer> STOPPED = new ConcurrentHashMap<>();

    private HandlerThread thread;
    private Messenger messenger;

    /** The receiver of a protocol stops with the given error, or runs again with 0. */
    public static void setStatus(String protocol, int status) {
        if (status == 0) {
            STOPPED.remove(protocol);
        } else {
            STOPPED.put(protocol, status);
        }
    }

    /** Makes bindService to the cast app's action reach a created instance of this service. */
    public static OperationService bind(Application application) {
        OperationService service = Robolectric.buildService(OperationService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, OperationService.class.getName()),
                service.onBind(null));
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("ucast-operation");
        thread.start();
        messenger = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != MSG_GET_STATUS_REQUEST || msg.replyTo == null) {
                    return;
                }
                String protocol = msg.getData().getString("status_type_request");
                Integer stopped = STOPPED.get(protocol);
                Message reply = Message.obtain(null, MSG_GET_STATUS_RESPONSE);
                Bundle data = new Bundle();
                data.putString("status_type_response", protocol + "_" + (stopped == null ? 0 : stopped));
                reply.setData(data);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    // the asking side is gone
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        thread.quitSafely();
        super.onDestroy();
    }
}
