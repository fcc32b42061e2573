package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;

/**
 * Boot readiness: the boot has completed (BOOT_COMPLETED recorded for the current boot, or
 * sys.boot_completed=1) and StartupTiming.STARTUP_SETTLE_MS have passed since that was first seen.
 */
final class BootReadiness {
    private BootReadiness() {
    }

    /**
     * Polls every 250 ms up to timeoutMs. Returns false on timeout, and also when the thread is
     * interrupted, with the interrupt flag left set.
     */
    static boolean awaitReady(Context context, long timeoutMs) throws InterruptedException {
        long deadline = StartupTiming.deadline(SystemClock.elapsedRealtime(), timeoutMs);
        while (!Thread.currentThread().isInterrupted()) {
            if (isReady(context)) {
                return true;
            }
            long remaining = StartupTiming.remaining(deadline, SystemClock.elapsedRealtime());
            if (remaining <= 0L) {
                return false;
            }
            Thread.sleep(Math.min(250L, remaining));
        }
        return false;
    }

    static boolean isReady(Context context) {
        int boot;
        try {
            boot = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.BOOT_COUNT, -1);
        } catch (RuntimeException ignored) {
            return false;
        }
        SharedPreferences state = context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
        int recordedBoot = state.getInt("boot_completed_boot", -2);
        boolean property = StartupTiming.bootPropertyReady(SystemProperties.get("sys.boot_completed", ""));
        if (!StartupTiming.ready(property || StartupTiming.currentBoot(boot, recordedBoot), boot, recordedBoot,
                property)) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        int readyBoot = state.getInt("boot_ready_boot", -2);
        long readyElapsed = state.getLong("boot_ready_elapsed", -1L);
        // The first time readiness is seen without a valid time for this boot, now becomes the
        // ready time, so the settle delay still runs in full.
        if (!StartupTiming.validReadyTime(boot, readyBoot, readyElapsed, now)) {
            state.edit().putInt("boot_ready_boot", boot)
                    .putLong("boot_ready_elapsed", now).commit();
            readyBoot = boot;
            readyElapsed = now;
        }
        return StartupTiming.startupDelayRemaining(boot, readyBoot, readyElapsed, now) == 0L;
    }
}
