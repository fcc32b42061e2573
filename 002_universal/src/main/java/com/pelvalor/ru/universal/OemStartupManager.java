/*
 * Detects and opens a fixed external app-start manager activity. available returns true only when
 * the component resolves, is exported and enabled, its application is enabled, and that
 * application runs as the system UID. open re-checks this and throws an IllegalStateException when
 * the check fails; otherwise it starts the activity with a fixed action string.
 */
package com.pelvalor.ru.universal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

final class OemStartupManager {
    private static final ComponentName MANAGER = new ComponentName(
            "com.zalmevik.vidaaassistant",
            "com.zalmevik.vidaaassistant.appstart"
                    + ".AppStartManagerActivity"
    );

    private OemStartupManager() {
    }

    static boolean available(Context context) {
        try {
            ActivityInfo activity = context
                    .getPackageManager()
                    .getActivityInfo(MANAGER, 0);
            ApplicationInfo application = activity.applicationInfo;
            return activity.exported
                    && activity.enabled
                    && application.enabled
                    && application.uid == Process.SYSTEM_UID;
        } catch (PackageManager.NameNotFoundException error) {
            return false;
        }
    }

    static void open(Context context) {
        if (!available(context)) {
            throw new IllegalStateException("oem_manager_unavailable");
        }
        // Both an action and an explicit component are set, so only this exact activity is
        // launched.
        context.startActivity(
                new Intent("hisense.tv.assistant.APP_START_MANAGER")
                        .setComponent(MANAGER)
        );
    }
}
