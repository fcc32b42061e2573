package com.pelvalor.ru.universal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Startup sessions: the boot itself is the first session ("boot-5"), and each wake from standby
 * within that boot opens the next one ("boot-5-wake-1"). Startup apps run once per session.
 */
final class StartupWakeController {
    private static Context registeredOn;

    private StartupWakeController() {
    }

    static String currentSession(Context context, int boot) {
        SharedPreferences state = state(context);
        int wakes = state.getInt("wake_session_boot", -2) == boot
                ? state.getInt("wake_session_count", 0) : 0;
        return wakes == 0 ? "boot-" + boot : "boot-" + boot + "-wake-" + wakes;
    }

    static boolean isBootSession(String session, int boot) {
        return session != null && session.equals("boot-" + boot);
    }

    /**
     * The session must still be the current one and the screen must be on.
     */
    static boolean readyForSession(Context context, String session) {
        int boot = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.BOOT_COUNT, -1);
        if (boot < 0 || !currentSession(context, boot).equals(session)) {
            return false;
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power == null || power.isInteractive();
    }

    /**
     * Screen broadcasts reach only receivers registered at run time, so this registers one on the
     * application context, once per process.
     */
    static synchronized void register(Context context) {
        Context app = context.getApplicationContext();
        if (registeredOn == app) {
            return;
        }
        registeredOn = app;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onScreenState(context, Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        app.registerReceiver(receiver, filter);
    }

    /**
     * A screen-on after a screen-off in the same boot is a wake: it opens a new session and starts
     * the startup run for it.
     */
    static void onScreenState(Context context, boolean interactive) {
        int boot = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.BOOT_COUNT, -1);
        if (boot < 0) {
            return;
        }
        SharedPreferences state = state(context);
        if (!interactive) {
            state.edit().putInt("wake_standby_boot", boot).commit();
            return;
        }
        if (state.getInt("wake_standby_boot", -2) != boot) {
            return;
        }
        int wakes = state.getInt("wake_session_boot", -2) == boot
                ? state.getInt("wake_session_count", 0) : 0;
        state.edit().remove("wake_standby_boot")
                .putInt("wake_session_boot", boot)
                .putInt("wake_session_count", wakes + 1)
                .commit();
        StartupAppsService.start(context);
    }

    private static SharedPreferences state(Context context) {
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
    }
}
