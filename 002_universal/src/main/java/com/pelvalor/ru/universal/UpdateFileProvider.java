package com.pelvalor.ru.universal;

import android.net.Uri;

import androidx.core.content.FileProvider;

/**
 * Gives the system installer read access to the verified update APK
 * (cacheDir/verified-updates/PELVALOR_Nova_update.apk, see res/xml/update_paths.xml).
 */
public final class UpdateFileProvider extends FileProvider {
    static final String AUTHORITY = "com.pelvalor.ru.universal.updates";

    static Uri uriForVerifiedApk() {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath("verified-updates").appendPath("PELVALOR_Nova_update.apk").build();
    }
}
