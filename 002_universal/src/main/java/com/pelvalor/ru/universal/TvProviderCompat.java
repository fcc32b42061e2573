/*
 * Launches the TV provider's bootstrap activity in a new task, without animation and excluded from
 * recents. startBootstrap() records whether the launch went through, the name of any exception
 * class and the time in the device-protected "state" preferences, which other code can check
 * later. Launch failures are caught and turned into a false result instead of being thrown.
 */
package com.pelvalor.ru.universal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

final class TvProviderCompat {
    static final String PACKAGE = "com.android.providers.tv";
    static final String BOOTSTRAP_SERVICE = PACKAGE + ".TvProviderBootstrapService";

    /**
     * Запускает загрузочную активити TV-провайдера и сохраняет результат запуска.
     */
    static boolean startBootstrap(Context context) {
        boolean started;
        String error = "";
        try {
            Intent intent = new Intent()
                    .setComponent(new ComponentName(
                            PACKAGE, PACKAGE + ".TvProviderBootstrapActivity"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            started = intent.getComponent() != null;
            if (!started) error = "service_not_found";
        } catch (Exception e) {
            started = false;
            // Only the simple class name of the exception is stored, for example
            // ActivityNotFoundException when the provider lacks that activity.
            error = e.getClass().getSimpleName();
        }
        record(context, started, error);
        return started;
    }

    /**
     * Failures while saving are ignored, so recording the result can never make startBootstrap
     * throw.
     */
    private static void record(Context context, boolean started, String error) {
        try {
            context.createDeviceProtectedStorageContext()
                    .getSharedPreferences("state", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("tv_provider_bootstrap_started", started)
                    .putString("tv_provider_bootstrap_error",
                            error == null ? "" : error)
                    .putLong("tv_provider_bootstrap_at",
                            System.currentTimeMillis())
                    .apply();
        } catch (Exception ignored) {}
    }

    private TvProviderCompat() {}
}
