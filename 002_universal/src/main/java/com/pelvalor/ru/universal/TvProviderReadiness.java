/*
 * Probes whether the TV content provider can be acquired and, when it cannot, requests its
 * bootstrap unless the saved bootstrap time falls within the current boot.
 */
package com.pelvalor.ru.universal;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.tv.TvContract;
import android.os.SystemClock;

/**
 * TV-provider readiness.
 */
final class TvProviderReadiness {
    private TvProviderReadiness() {
    }

    /**
     * Ready when the TV provider can be reached. While it cannot, its bootstrap activity is
     * started once per boot through TvProviderCompat.
     */
    static boolean isReady(Context context) {
        ContentProviderClient client = null;
        try {
            // The client is acquired only as a probe and is always closed in finally.
            client = context.getContentResolver()
                    .acquireUnstableContentProviderClient(TvContract.AUTHORITY);
            if (client != null) {
                return true;
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (client != null) {
                client.close();
            }
        }
        SharedPreferences state = context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
        // Wall-clock boot time: with now at 1,000,000 ms and 300,000 ms since boot, bootedAt is
        // 700,000; a saved time before that, or the default 0, triggers the bootstrap.
        long bootedAt = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        if (state.getLong("tv_provider_bootstrap_at", 0L) < bootedAt) {
            TvProviderCompat.startBootstrap(context);
        }
        // Still false after requesting the bootstrap; readiness shows up on a later call.
        return false;
    }
}
