/*
 * Re-enables this package's listed receivers, services and activity whenever the package manager
 * reports one of them in any of the three disabled states. Components in the default or enabled
 * state are left untouched. DONT_KILL_APP applies the change without stopping the running process.
 */
package com.pelvalor.ru.universal;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

final class AppComponentState {
    private static final String[] CLASSES = {"com.pelvalor.ru.universal.BootReceiver",
        "com.pelvalor.ru.universal.BootRecoveryJobService",
        "com.pelvalor.ru.universal.OverlayRecoveryService",
        "com.pelvalor.ru.universal.QuickMenuBridgeReceiver",
        "com.pelvalor.ru.universal.QuickMenuBridgeService",
        "com.pelvalor.ru.universal.CloneQuickMenuActivity",
        "com.pelvalor.ru.universal.VideoRecoveryAccessibilityService"};

    static void ensureEnabled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String className : CLASSES) {
            try {
                ComponentName component = new ComponentName(context, className);
                int setting = packageManager.getComponentEnabledSetting(component);
                if (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                        || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                    packageManager.setComponentEnabledSetting(component,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private AppComponentState() {
    }
}
