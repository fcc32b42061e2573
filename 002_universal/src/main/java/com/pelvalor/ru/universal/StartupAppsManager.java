/*
 * Stores which packages to launch at startup in device-protected preferences, so the set can also
 * be read before the user unlocks the device. The first read writes an empty selection and marks
 * the preferences initialized. Later reads migrate older revisions, and setSelected replaces the
 * whole set and stamps the current revision.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

final class StartupAppsManager {
    static final String PROJECTIVY_LAUNCHER = "com.spocky.projengmenu";
    static final String TV_QUICK_ACTIONS = "dev.vodik7.tvquickactions";
    /**
     * Raising this value makes selected() run its migration step once for preferences stored under
     * an older revision.
     */
    private static final int PREFS_REVISION = 2;

    static LinkedHashSet<String> selected(Context context) {
        SharedPreferences prefs = prefs(context);
        // commit() writes synchronously, so the initialized flag is on disk before the empty
        // default is returned.
        if (!prefs.getBoolean("initialized", false)) {
            LinkedHashSet<String> defaults = new LinkedHashSet<>();
            prefs.edit()
                    .putBoolean("initialized", true)
                    .putInt("revision", PREFS_REVISION)
                    .putStringSet("packages", defaults)
                    .commit();
            return defaults;
        }
        // The set from getStringSet must not be modified, so it is copied before TV_QUICK_ACTIONS
        // can be removed from it.
        LinkedHashSet<String> packages = new LinkedHashSet<>(
                prefs.getStringSet("packages", Collections.<String>emptySet()));
        // Example: stored revision 1 with {launcher, TV Quick Actions} becomes {launcher} at
        // revision 2, and later reads skip this block.
        if (prefs.getInt("revision", 0) < PREFS_REVISION) {
            // Для настроек старой ревизии убираем из выбора TV Quick Actions.
            // Выбор остальных приложений не меняется.
            packages.remove(TV_QUICK_ACTIONS);
            prefs.edit()
                    .putInt("revision", PREFS_REVISION)
                    .putStringSet("packages", packages)
                    .commit();
        }
        return packages;
    }

    static void setSelected(Context context, Set<String> packages) {
        prefs(context).edit()
                .putBoolean("initialized", true)
                .putInt("revision", PREFS_REVISION)
                .putStringSet("packages", new LinkedHashSet<>(packages))
                .commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("startup_apps", Context.MODE_PRIVATE);
    }

    private StartupAppsManager() {}
}
