package com.pelvalor.ru.universal;

import android.content.Context;
import android.os.UserManager;

/**
 * Whether a startup run may begin at all.
 */
final class StartupGate {
    private StartupGate() {
    }

    /**
     * Apps can be launched only once the user is unlocked. Before that (LOCKED_BOOT_COMPLETED) the
     * run is refused; BOOT_COMPLETED starts it again after unlock.
     */
    static boolean allowed(Context context) {
        try {
            UserManager users = (UserManager) context.getSystemService(Context.USER_SERVICE);
            return users == null || users.isUserUnlocked();
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
