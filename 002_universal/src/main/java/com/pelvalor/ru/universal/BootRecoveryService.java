/*
 * Runs the per-boot recovery steps for every caller, the boot broadcasts and the delayed job
 * alike, and then writes a one-line status. run first commits this boot's number, the reason and
 * the time to the device-protected state preferences. It then re-enables components, registers the
 * wake watcher, and starts overlay recovery, the startup apps and the Alice link. It also
 * schedules the update check and the scenarios. writeBootStatus then summarizes the keys that the
 * other steps record for this boot.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

/**
 * Per-boot recovery: records the boot, re-enables the app's components, watches for wakes,
 * starts overlay recovery and the startup run, and schedules the update check and the scenarios.
 */
final class BootRecoveryService {
    private BootRecoveryService() {
    }

    static void run(Context context, String reason) {
        Context app = context.getApplicationContext();
        SharedPreferences state = state(app);
        // The value is -1 when BOOT_COUNT cannot be read.
        int boot = bootCount(app);
        SharedPreferences.Editor edit = state.edit()
                .putInt("boot_recovery_boot", boot)
                .putString("boot_recovery_reason", reason == null ? "" : reason)
                .putLong("boot_recovery_elapsed", SystemClock.elapsedRealtime());
        // BootReadiness.isReady counts the boot as completed once BOOT_COMPLETED was seen in it.
        if (Intent.ACTION_BOOT_COMPLETED.equals(reason) && boot >= 0) {
            edit.putInt("boot_completed_boot", boot);
        }
        // commit writes synchronously, so the boot record is stored before the later steps, which
        // may read it, begin.
        edit.commit();
        AppComponentState.ensureEnabled(app);
        StartupWakeController.register(app);
        try {
            // startService returns null when the service cannot be found, which is recorded as its
            // own error.
            if (app.startService(new Intent(app, OverlayRecoveryService.class)) == null) {
                state.edit().putString("boot_recovery_error",
                        "overlay_service_not_found").commit();
            }
        } catch (Exception e) {
            state.edit().putString("boot_recovery_error", e.toString()).commit();
        }
        StartupAppsService.start(app);
        UpdateCheckScheduler.schedule(app);
        // Alarms do not survive a reboot.
        ScenarioScheduler.rescheduleAll(app);
        AliceControlService.startIfEnabled(app);
        writeBootStatus(app);
    }

    /**
     * One line on where this boot's recovery stands, e.g. "boot=5 overlays=ok startup=done".
     */
    static void writeBootStatus(Context context) {
        SharedPreferences state = state(context);
        int boot = bootCount(context);
        // With boot=5, overlays is pending unless overlay_recovery_completed_boot is 5, and then
        // ok or failed by overlay_recovery_ok. Startup is done when startup_apps_boot is 5,
        // otherwise error if any startup_apps_error is stored, otherwise pending.
        String overlays = state.getInt("overlay_recovery_completed_boot", -2) != boot
                ? "pending" : state.getBoolean("overlay_recovery_ok", false) ? "ok" : "failed";
        String startup = state.getInt("startup_apps_boot", -2) == boot
                ? "done" : state.contains("startup_apps_error") ? "error" : "pending";
        String status = "boot=" + boot + " overlays=" + overlays + " startup=" + startup;
        state.edit().putString("boot_status", status)
                .putLong("boot_status_elapsed", SystemClock.elapsedRealtime())
                .commit();
        Log.i("PelvalorBoot", status);
    }

    private static int bootCount(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.BOOT_COUNT, -1);
        } catch (RuntimeException ignored) {
            return -1;
        }
    }

    private static SharedPreferences state(Context context) {
        // Device-protected storage can be read before unlock, so the run from
        // LOCKED_BOOT_COMPLETED can use these preferences too.
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
    }
}
