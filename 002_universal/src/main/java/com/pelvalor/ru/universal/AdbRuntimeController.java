package com.pelvalor.ru.universal;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/** Switches the user's "USB debugging" setting (Settings.Global.ADB_ENABLED) for scenarios. */
final class AdbRuntimeController {
    static final class Result {
        final boolean ok;
        final String details;

        Result(boolean ok, String details) {
            this.ok = ok;
            this.details = details == null ? "" : details;
        }
    }

    private AdbRuntimeController() {}

    /**
     * Writes the setting directly when WRITE_SECURE_SETTINGS is held, else through the local ADB
     * shell. Success is judged by the setting read back, or by the shell's exit status.
     */
    static Result setUserEnabled(Context context, boolean enabled) {
        int value = enabled ? 1 : 0;
        if (PermissionStateKeeper.hasWriteSecureSettings(context)) {
            try {
                ContentResolver resolver = context.getContentResolver();
                Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, value);
                boolean ok = Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, -1) == value;
                return new Result(ok, ok ? "" : "adb_enabled not accepted");
            } catch (Exception ignored) {
                // Falls through to the shell.
            }
        }
        try {
            String output = new AdbClient(context, null).shellQuick(
                    "settings put global adb_enabled " + value + "; echo __ADB_ENABLED:$?", 15000);
            boolean ok = output != null && output.contains("__ADB_ENABLED:0");
            return new Result(ok, ok ? "" : "adb_enabled not confirmed");
        } catch (Exception e) {
            return new Result(false, e.toString());
        }
    }
}
