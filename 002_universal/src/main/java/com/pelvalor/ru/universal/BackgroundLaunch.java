package com.pelvalor.ru.universal;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

/**
 * Background launches of startup apps: the app's task is started behind the current screen.
 */
final class BackgroundLaunch {
    private BackgroundLaunch() {
    }

    /**
     * The launch intent with its activity made explicit, or null when nothing resolves.
     */
    static Intent resolveBackgroundLaunch(Context context, Intent target) {
        if (target == null) {
            return null;
        }
        Intent launch = new Intent(target);
        if (launch.getComponent() == null) {
            ResolveInfo resolved = context.getPackageManager().resolveActivity(launch, 0);
            ActivityInfo activity = resolved == null ? null : resolved.activityInfo;
            if (activity == null) {
                return null;
            }
            launch.setComponent(new ComponentName(activity.packageName, activity.name));
        }
        return launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Starts the task behind the current one (launch-behind, a new document). Throws Unavailable when the
     * platform offers no launch-behind or refuses the start; nothing was shown then.
     */
    static void start(Context context, Intent launch) {
        Bundle options;
        try {
            options = ((ActivityOptions) ActivityOptions.class
                    .getMethod("makeTaskLaunchBehind").invoke(null)).toBundle();
        } catch (Throwable e) {
            throw new Unavailable(e);
        }
        try {
            context.startActivity(new Intent(launch)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT),
                    options);
        } catch (RuntimeException e) {
            throw new Unavailable(e);
        }
    }

    /**
     * A background launch that failed without showing anything.
     */
    static final class Unavailable extends RuntimeException {
        Unavailable(Throwable cause) {
            super("background_launch_unavailable", cause);
        }
    }
}
