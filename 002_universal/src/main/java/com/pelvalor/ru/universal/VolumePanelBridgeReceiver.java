package com.pelvalor.ru.universal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Catches the system's volume broadcast while the custom panel mode is on and has
 * VolumePanelBridgeService show the panel. The broadcast is implicit, so the running bridge
 * service registers an instance at run time; VolumePanelMode drops it when the mode goes off.
 */
public final class VolumePanelBridgeReceiver extends BroadcastReceiver {
    static final String VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    /** The context the bridge service registers with; set before setDynamicInterceptorRegistered(true). */
    static Context host;
    private static VolumePanelBridgeReceiver interceptor;
    private static Context registeredWith;

    static synchronized void setDynamicInterceptorRegistered(boolean registered) {
        if (registered && interceptor == null && host != null) {
            interceptor = new VolumePanelBridgeReceiver();
            registeredWith = host;
            registeredWith.registerReceiver(interceptor, new IntentFilter(VOLUME_CHANGED));
        } else if (!registered && interceptor != null) {
            try { registeredWith.unregisterReceiver(interceptor); } catch (Exception ignored) {}
            interceptor = null;
            registeredWith = null;
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
        if (intent == null || !VOLUME_CHANGED.equals(intent.getAction())) return;
        // Only the music stream (3) is the TV's volume.
        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3) != 3) return;
        if (VolumePanelMode.isActive(context)) VolumePanelBridgeService.showPanel(context);
    }
}
