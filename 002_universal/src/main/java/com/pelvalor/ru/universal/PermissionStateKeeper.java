package com.pelvalor.ru.universal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** The privileges SettingsRestorer grants over ADB, as the app itself holds them now. */
final class PermissionStateKeeper {
    private PermissionStateKeeper() {}

    static boolean hasWriteSecureSettings(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
