package com.pelvalor.ru.universal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The same favourite-key entry as QuickMenuBridgeReceiver for routes that start a service: routes
 * the request once and stops.
 */
public final class QuickMenuBridgeService extends Service {
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        QuickMenuBridgeReceiver.route(this, intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) { return null; }
}
