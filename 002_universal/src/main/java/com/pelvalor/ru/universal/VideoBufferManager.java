/*
 * Keeps the video buffer setting in device-protected preferences and derives a memory-based
 * recommendation and safety cap from ActivityManager. It pushes the effective size to the device
 * through an AdbClient shell command. The setters and ensureDefaults mark the state dirty, and
 * snapshot computes the current numbers. apply writes a config file and the stagefright cache
 * property, then records the outcome, clearing the dirty flag only when the file was written. All
 * sizes are megabytes on a grid of 16 from 32 to 2048.
 */
package com.pelvalor.ru.universal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

final class VideoBufferManager {
    static final int MIN_MB = 32;
    static final int STEP_MB = 16;
    static final int MAX_MB = 2048;
    static final String PREF_AUTO = "video_buffer_auto";
    static final String PREF_REQUESTED_MB = "video_buffer_requested_mb";
    static final String PREF_EFFECTIVE_MB = "video_buffer_effective_mb";
    static final String PREF_RECOMMENDED_MB = "video_buffer_recommended_mb";
    static final String PREF_AVAILABLE_MB = "video_buffer_available_mb";
    static final String PREF_APPLIED_AT = "video_buffer_applied_at";
    static final String PREF_ERROR = "video_buffer_error";
    static final String PREF_DIRTY = "video_buffer_dirty";

    private static final String CONFIG = "/data/local/tmp/pelvalor-video-buffer.conf";

    static final class Snapshot {
        final int requestedMb, recommendedMb, effectiveMb; final long availableMb, totalMb; final boolean automatic, lowMemory;
        Snapshot(int requested, int recommended, int effective, long available, long total, boolean auto, boolean low) {
            requestedMb = requested; recommendedMb = recommended; effectiveMb = effective; availableMb = available; totalMb = total; automatic = auto; lowMemory = low;
        }
    }

    static final class ApplyResult {
        final boolean ok; final Snapshot snapshot; final String details;
        ApplyResult(boolean ok, Snapshot snapshot, String details) { this.ok = ok; this.snapshot = snapshot; this.details = details == null ? "" : details; }
    }

    private VideoBufferManager() {}

    static Snapshot snapshot(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (manager != null) manager.getMemoryInfo(info);
        // Converts bytes to MiB. Without an ActivityManager the info stays zeroed, giving 0 MB
        // available and the minimum 32 MB recommendation.
        long available = Math.max(0, info.availMem / 1048576L), total = Math.max(0, info.totalMem / 1048576L);
        int recommended = recommendedMb(available, info.lowMemory);
        int safety = safetyLimitMb(available, total, info.lowMemory);
        SharedPreferences prefs = prefs(context);
        int requested = normalize(prefs.getInt(PREF_REQUESTED_MB, recommended));
        boolean automatic = prefs.getBoolean(PREF_AUTO, true);
        // Requested, recommendation and safety limit all lie on the grid, so the final normalize
        // leaves min(requested, cap) unchanged.
        int cap = automatic ? recommended : safety;
        return new Snapshot(requested, recommended, normalize(Math.min(requested, cap)), available, total, automatic, info.lowMemory);
    }

    static void setRequested(Context context, int requestedMb) {
        // commit writes synchronously, so a snapshot or apply that follows sees the change.
        prefs(context).edit().putInt(PREF_REQUESTED_MB, normalize(requestedMb)).putBoolean(PREF_DIRTY, true).commit();
    }

    static void setAutomatic(Context context, boolean automatic) {
        prefs(context).edit().putBoolean(PREF_AUTO, automatic).putBoolean(PREF_DIRTY, true).commit();
    }

    static void ensureDefaults(Context context) {
        SharedPreferences prefs = prefs(context);
        // If either key is missing, both are rewritten, so a stored manual flag is reset to
        // automatic when the size is absent.
        if (prefs.contains(PREF_REQUESTED_MB) && prefs.contains(PREF_AUTO)) return;
        Snapshot current = snapshot(context);
        prefs.edit().putInt(PREF_REQUESTED_MB, current.recommendedMb).putBoolean(PREF_AUTO, true).putBoolean(PREF_DIRTY, true).commit();
    }

    static boolean needsApply(Context context) {
        SharedPreferences prefs = prefs(context);
        // A missing dirty flag counts as dirty, and a missing timestamp counts as never applied.
        return prefs.getBoolean(PREF_DIRTY, true) || prefs.getLong(PREF_APPLIED_AT, 0) == 0;
    }

    static ApplyResult apply(Context context, AdbClient client) {
        ensureDefaults(context);
        Snapshot s = snapshot(context);
        int kb = s.effectiveMb * 1024;
        // For example, an effective 256 MB gives kb 262144, read 65536 and the cache string
        // 65536/262144/15.
        int read = Math.max(4096, kb / 4);
        String cache = read + "/" + kb + "/15";
        // The Java string holds literal backslash-n pairs, which printf expands into newlines.
        // Only integers go between the single quotes.
        String content = "target_mb=" + s.effectiveMb + "\\nrequested_mb=" + s.requestedMb + "\\nauto=" +
                (s.automatic ? 1 : 0) + "\\nrecommended_mb=" + s.recommendedMb + "\\n";
        boolean wrote = false; String error = "";
        try {
            // Writes the config atomically, then sets the stagefright cache property and reads it back.
            String output = client.shell("tmp=" + CONFIG + ".new; printf '" + content
                    + "' >$tmp; chmod 0644 $tmp; mv -f $tmp " + CONFIG
                    + "; echo __BUFFER_CONFIG:$?; setprop media.stagefright.cache-params " + cache
                    + " 2>/dev/null; echo __BUFFER_PROP:$(getprop media.stagefright.cache-params)");
            // $? follows the mv, so only a successful rename into place counts as written.
            wrote = output.contains("__BUFFER_CONFIG:0");
            // The property must read back exactly. A mismatch sets an error but leaves wrote
            // unchanged.
            if (!output.contains("__BUFFER_PROP:" + cache)) error = "Системный сетевой кэш не принял параметр";
        } catch (Exception exception) {
            error = exception.toString();
        }
        // Records the attempt even on failure. The stored error is empty only for a clean write,
        // and dirty stays true until a write succeeds, so needsApply keeps reporting it.
        prefs(context).edit().putInt(PREF_EFFECTIVE_MB, s.effectiveMb).putInt(PREF_RECOMMENDED_MB, s.recommendedMb)
                .putLong(PREF_AVAILABLE_MB, s.availableMb).putLong(PREF_APPLIED_AT, System.currentTimeMillis())
                .putString(PREF_ERROR, wrote && error.length() == 0 ? "" : (error.length() == 0 ?
                        "Не удалось сохранить конфигурацию буфера" : error))
                .putBoolean(PREF_DIRTY, !wrote).commit();
        return new ApplyResult(wrote, s, error);
    }

    private static int recommendedMb(long availableMb, boolean lowMemory) {
        // Takes half of what remains after keeping 512 MB free, for example 3000 MB available
        // gives 1244, normalized to 1248. At or below 576 MB available the result is 32.
        int safe = normalize((int) Math.min(Integer.MAX_VALUE, Math.max(0, availableMb - 512) / 2));
        return lowMemory ? Math.min(safe, 64) : safe;
    }

    private static int safetyLimitMb(long availableMb, long totalMb, boolean lowMemory) {
        // Reserves a quarter of total memory, held between 256 and 768 MB. For example, 1000 MB
        // available with 2000 MB total reserves 500, leaving 496 after rounding down.
        long available = Math.max(MIN_MB, availableMb - Math.max(256, Math.min(768, totalMb / 4)));
        if (lowMemory) available = Math.min(available, 64);
        // Rounds down to the step grid so the limit is never exceeded.
        return ((int) Math.max(MIN_MB, Math.min(MAX_MB, available)) - MIN_MB) / STEP_MB * STEP_MB + MIN_MB;
    }

    static int normalize(int mb) {
        int bounded = Math.max(MIN_MB, Math.min(MAX_MB, mb));
        // Clamps to 32..2048, then rounds to the nearest step with halves going up: 40 becomes 48
        // and 39 becomes 32.
        return MIN_MB + Math.round((bounded - MIN_MB) / (float) STEP_MB) * STEP_MB;
    }

    private static SharedPreferences prefs(Context context) {
        // Device-protected storage can be read before the user unlocks the device, so the setting
        // is available in that state too.
        return context.createDeviceProtectedStorageContext().getSharedPreferences("state", Context.MODE_PRIVATE);
    }
}
