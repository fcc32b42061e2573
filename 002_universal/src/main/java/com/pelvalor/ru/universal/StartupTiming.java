/*
 * Pure timing and boot-matching helpers for startup, with no state or Android calls beyond the SDK
 * constant. A boot counts as current only when the actual boot number is non-negative and equals
 * the recorded one. The settle delay, retry rule and deadline arithmetic are all built on that
 * test.
 */
package com.pelvalor.ru.universal;

import android.os.Build;

final class StartupTiming {
    static final long STARTUP_SETTLE_MS = 10L * 1_000L;
    static final long LAUNCH_PERMISSION_WAIT_MS =
            15L * 1_000L;

    private StartupTiming() {
    }

    static boolean currentBoot(int actualBoot, int recordedBoot) {
        // A negative actual boot never matches, even when the recorded value is the same negative
        // number.
        return actualBoot >= 0 && actualBoot == recordedBoot;
    }

    static boolean ready(
            boolean completed,
            int actualBoot,
            int recordedBoot,
            boolean preBootCompleted
    ) {
        // A completed flag alone is not enough: the recorded boot must be current, or pre-boot
        // completion must be set.
        return completed
                && (currentBoot(actualBoot, recordedBoot)
                || preBootCompleted);
    }

    static boolean bootPropertyReady(String value) {
        // Surrounding whitespace is ignored, so " 1\n" counts as ready but null and "0" do not.
        return value != null && "1".equals(value.trim());
    }

    static boolean validReadyTime(
            int actualBoot,
            int recordedBoot,
            long readyElapsed,
            long currentElapsed
    ) {
        return currentBoot(actualBoot, recordedBoot)
                && readyElapsed >= 0L
                && readyElapsed <= currentElapsed;
    }

    static long startupDelayRemaining(
            int actualBoot,
            int recordedBoot,
            long readyElapsed,
            long currentElapsed
    ) {
        // An invalid ready time, from another boot or in the future, restarts the full 10 s wait.
        if (!validReadyTime(
                actualBoot,
                recordedBoot,
                readyElapsed,
                currentElapsed
        )) {
            return STARTUP_SETTLE_MS;
        }
        // Example: ready at 4000 ms, now 7500 ms gives 10000 − 3500 = 6500 ms left; anything past
        // 10 s gives 0.
        return Math.max(
                0L,
                STARTUP_SETTLE_MS
                        - (currentElapsed - readyElapsed)
        );
    }

    static boolean retryStartupAfterBinding(
            int actualBoot,
            int recordedBoot,
            int pendingBoot,
            int startedBoot,
            boolean enabled,
            boolean pendingMarker,
            boolean completeMarker,
            String reason
    ) {
        // Retries only once per boot: the recorded boot must be current, while neither the pending
        // nor the started boot may equal it, and the reason must mention missing background-launch
        // permission.
        return enabled
                && pendingMarker
                && !completeMarker
                && currentBoot(actualBoot, recordedBoot)
                && !currentBoot(actualBoot, pendingBoot)
                && !currentBoot(actualBoot, startedBoot)
                && reason != null
                && reason.contains(
                "background_launch_permission_unavailable"
        );
    }

    static boolean backgroundLaunchAllowed(
            int sdk,
            boolean bootExempt,
            boolean backgroundStartPrivileged
    ) {
        // Below API 29 (Q) this always returns true.
        return sdk < Build.VERSION_CODES.Q
                || bootExempt
                || backgroundStartPrivileged;
    }

    /**
     * Never returns a negative value, even when the deadline has already passed.
     */
    static long remaining(long deadline, long now) {
        if (now >= deadline) {
            return 0L;
        }
        return deadline - now;
    }

    static long deadline(long start, long duration) {
        // Negative durations become zero, and the sum is capped at Long.MAX_VALUE instead of
        // wrapping around to a negative value.
        long safeDuration = Math.max(0L, duration);
        if (start > Long.MAX_VALUE - safeDuration) {
            return Long.MAX_VALUE;
        }
        return start + safeDuration;
    }
}
