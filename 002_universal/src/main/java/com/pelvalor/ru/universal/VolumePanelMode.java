/*
 * Stores whether a custom volume panel mode is wanted and whether it is actually in effect, and
 * keeps two manifest components and a bridge service matched to that state. Each entry point runs
 * migrate first, or writes PREF_VERSION itself, so legacy keys are carried over before anything is
 * read. It then writes its flags with commit and, except markInactiveForRevalidation, calls
 * syncRuntime. syncRuntime reads isActive and enables or disables the receiver and service
 * components, then starts or stops the service. All state lives in one preferences file that
 * state() opens.
 */
package com.pelvalor.ru.universal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

final class VolumePanelMode {

    /**
     * Migration level of the store; migrate does nothing once this is at least VERSION.
     */
    static final String PREF_VERSION = "volume_panel_mode_version";
    static final String PREF_ENABLED = "volume_panel_custom_enabled";
    static final String PREF_ACTIVE = "volume_panel_custom_active";
    static final String PREF_ERROR = "volume_panel_custom_error";
    static final String PREF_CHANGED_AT = "volume_panel_custom_changed_at";

    private static final String RECEIVER = "com.pelvalor.ru.universal.VolumePanelBridgeReceiver";
    private static final String SERVICE = "com.pelvalor.ru.universal.VolumePanelBridgeService";
    static final int VERSION = 1;

    private VolumePanelMode() {}

    // One-time carry-over of the legacy volume_suppress_* settings into the panel mode keys.
    static synchronized void migrate(Context context) {
        SharedPreferences s = state(context);
        if (s.getInt(PREF_VERSION, 0) >= VERSION) return;
        // The legacy volume_suppress_desired wins when present; otherwise translation_enabled
        // decides, and both default to true.
        boolean enabled = s.contains("volume_suppress_desired")
                ? s.getBoolean("volume_suppress_desired", true)
                : s.getBoolean("translation_enabled", true);
        // For example, if volume_suppress_desired is absent and translation_enabled is false,
        // enabled is false and active is false whatever the other legacy flags say.
        boolean active = enabled && s.getBoolean("volume_suppress_enabled", false)
                && s.getBoolean("volume_suppress_supported", true);
        // commit writes synchronously, so the reads right after migrate returns see the new keys.
        s.edit().putInt(PREF_VERSION, VERSION)
                .putBoolean(PREF_ENABLED, enabled)
                .putBoolean(PREF_ACTIVE, active)
                .putString(PREF_ERROR, "")
                .putLong(PREF_CHANGED_AT, System.currentTimeMillis())
                .commit();
    }

    static boolean isDesired(Context context) {
        migrate(context);
        return state(context).getBoolean(PREF_ENABLED, true);
    }

    static boolean isActive(Context context) {
        migrate(context);
        SharedPreferences s = state(context);
        // Both flags are needed, so a leftover PREF_ACTIVE of true reads as inactive once
        // PREF_ENABLED is false.
        return s.getBoolean(PREF_ENABLED, true) && s.getBoolean(PREF_ACTIVE, false);
    }

    static void deactivateImmediately(Context context) {
        migrate(context);
        // Legacy keys are updated alongside the new ones: revision resets to 0, pending is set and
        // keeper_boot is dropped.
        state(context).edit()
                .putBoolean(PREF_ENABLED, false)
                .putBoolean(PREF_ACTIVE, false)
                .putBoolean("volume_suppress_desired", false)
                .putBoolean("volume_suppress_pending", true)
                .putInt("volume_suppress_revision", 0)
                .putString(PREF_ERROR, "")
                .putLong(PREF_CHANGED_AT, System.currentTimeMillis())
                .remove("keeper_boot")
                .commit();
        VolumePanelBridgeReceiver.setDynamicInterceptorRegistered(false);
        syncRuntime(context);
    }

    static void prepareEnable(Context context) {
        migrate(context);
        state(context).edit()
                .putBoolean(PREF_ENABLED, true)
                .putBoolean(PREF_ACTIVE, false)
                .putBoolean("volume_suppress_desired", true)
                .putBoolean("volume_suppress_pending", true)
                .putInt("volume_suppress_revision", 0)
                .putString(PREF_ERROR, "")
                .putLong(PREF_CHANGED_AT, System.currentTimeMillis())
                .remove("keeper_boot")
                .commit();
        syncRuntime(context);
    }

    static void markInactiveForRevalidation(Context context, String error) {
        migrate(context);
        // No syncRuntime here, so components and the service keep their current state until a
        // later call syncs them. A null error is stored as an empty string.
        state(context).edit()
                .putBoolean(PREF_ACTIVE, false)
                .putBoolean("volume_suppress_pending", true)
                .putInt("volume_suppress_revision", 0)
                .putString(PREF_ERROR, error == null ? "" : error)
                .remove("keeper_boot")
                .commit();
    }

    static boolean applyOverlayResult(Context context, boolean desired,
            VolumePanelSuppressor.Result result) {
        // Every check must pass; one false field, or a null result, leaves the mode inactive while
        // PREF_ENABLED still records desired.
        boolean active = desired && result != null && result.ok
                && result.targetPresent && result.supported && result.enabled;
        // The error is empty when active or not desired, a fixed message when result is null, and
        // otherwise result.details. For example, desired true with result.ok false stores the
        // details.
        String error = active ? "" : !desired ? "" : result == null
                ? "Нет результата настройки панели" : result.details;
        // PREF_VERSION is written directly, so calling this before migrate marks the store
        // migrated without any legacy carry-over.
        state(context).edit()
                .putInt(PREF_VERSION, VERSION)
                .putBoolean(PREF_ENABLED, desired)
                .putBoolean(PREF_ACTIVE, active)
                .putString(PREF_ERROR, error)
                .putLong(PREF_CHANGED_AT, System.currentTimeMillis())
                .commit();
        syncRuntime(context);
        return active;
    }

    static void recordDisableResult(Context context,
            VolumePanelSuppressor.Result result) {
        // A null result gets a fixed message, an ok result gets no error, and a failed one gets a
        // prefix followed by result.details.
        String error = result == null
                ? "Не удалось подтвердить снятие скрывающего слоя; требуется перезагрузка"
                : result.ok ? ""
                : "Штатная панель будет полностью восстановлена после перезагрузки: "
                + result.details;
        state(context).edit()
                .putInt(PREF_VERSION, VERSION)
                .putBoolean(PREF_ENABLED, false)
                .putBoolean(PREF_ACTIVE, false)
                .putString(PREF_ERROR, error)
                .putLong(PREF_CHANGED_AT, System.currentTimeMillis())
                .commit();
        syncRuntime(context);
    }

    static synchronized void syncRuntime(Context context) {
        Context app = context.getApplicationContext();
        boolean active = isActive(app);
        PackageManager pm = app.getPackageManager();
        // Components are enabled before the service starts, since Android will not start a
        // disabled service component.
        setComponent(pm, app, RECEIVER, active);
        setComponent(pm, app, SERVICE, active);
        if (active) {
            VolumePanelBridgeService.start(app);
        } else {
            VolumePanelBridgeReceiver.setDynamicInterceptorRegistered(false);
            // Any failure to stop the service is ignored, so this method never throws from here.
            try { app.stopService(new Intent(app, VolumePanelBridgeService.class)); }
            catch (Exception ignored) {}
        }
    }

    private static void setComponent(PackageManager pm, Context context,
            String className, boolean enabled) {
        try {
            ComponentName c = new ComponentName(context, className);
            int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // The setting is written only when it differs from the current one. DONT_KILL_APP
            // keeps the app process running through the change.
            if (pm.getComponentEnabledSetting(c) != state) {
                pm.setComponentEnabledSetting(c, state, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception ignored) {}
    }

    static SharedPreferences state(Context context) {
        Context app = context.getApplicationContext();
        // From API 24 the file sits in device-protected storage, so it can be read before the user
        // unlocks the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            app = app.createDeviceProtectedStorageContext();
        }
        return app.getSharedPreferences("state", Context.MODE_PRIVATE);
    }
}
