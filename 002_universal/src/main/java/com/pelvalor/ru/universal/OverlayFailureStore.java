/*
 * Stores and checks per-overlay failure records in device-protected preferences. record writes the
 * current epoch for optional overlays only; blocked reads the stored value and hands it to
 * OverlayFailureRules together with the required flag and the current epoch.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Keeps, per optional overlay name, the epoch in which it failed. An empty string is passed to
 * OverlayFailureRules.blocked when nothing is stored.
 */
final class OverlayFailureStore {
    private OverlayFailureStore() {
    }

    /**
     * The epoch is computed fresh on every call, from the same inputs that record uses.
     */
    static boolean blocked(Context context, OverlayCatalog.Item descriptor) {
        return OverlayFailureRules.blocked(
                descriptor.required,
                epoch(context, descriptor),
                context
                        .createDeviceProtectedStorageContext()
                        .getSharedPreferences(
                                "optional_overlay_failures",
                                Context.MODE_PRIVATE
                        )
                        .getString(descriptor.name, "")
        );
    }

    static void record(
            Context context,
            OverlayCatalog.Item descriptor
    ) {
        // Required overlays are never recorded.
        if (!descriptor.required) {
            context.createDeviceProtectedStorageContext()
                    .getSharedPreferences(
                            "optional_overlay_failures",
                            Context.MODE_PRIVATE
                    )
                    .edit()
                    .putString(
                            descriptor.name,
                            epoch(context, descriptor)
                    )
                    .commit();
        }
    }

    /**
     * Built from the build fingerprint, the target package's version code and last update time,
     * and this app's own last update time.
     */
    private static String epoch(
            Context context,
            OverlayCatalog.Item descriptor
    ) {
        try {
            PackageInfo overlay = context
                    .getPackageManager()
                    .getPackageInfo(descriptor.target, 0);
            PackageInfo us = context
                    .getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            0
                    );
            return OverlayFailureRules.epoch(
                    Build.FINGERPRINT,
                    overlay.versionCode,
                    overlay.lastUpdateTime,
                    us.lastUpdateTime,
                    128
            );
        } catch (Exception error) {
            return "unavailable";
        }
    }
}
