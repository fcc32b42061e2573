/*
 * Pins the timing rules in StartupTiming with fixed numbers: deadline and remaining-time
 * arithmetic at the edges of long, when a startup is retried after binding, when the run counts as
 * ready, and when a background launch is allowed.
 */
package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The timing and boot rules StartupAppsService waits and retries by. */
public class StartupTimingTest {
    @Test
    public void deadlinesClampAndNeverGoNegative() {
        // MAX_VALUE-5 plus 10 would overflow, so the result is clamped to MAX_VALUE. A negative
        // delay of -50 leaves 100 unchanged.
        assertEquals(Long.MAX_VALUE, StartupTiming.deadline(Long.MAX_VALUE - 5L, 10L));
        assertEquals(100L, StartupTiming.deadline(100L, -50L));
        // Arguments (200, 250) give 0, not -50; swapped, they give 50.
        assertEquals(0L, StartupTiming.remaining(200L, 250L));
        assertEquals(50L, StartupTiming.remaining(250L, 200L));
    }

    @Test
    public void retryAfterBindingOnlyOncePerBootForMissingPermission() {
        String reason = "background_launch_permission_unavailable";
        // Only the first combination allows the retry. A 7 in the third or fourth place, a boot of
        // -1, or any reason other than the missing permission each turns it off.
        assertTrue(StartupTiming.retryStartupAfterBinding(7, 7, 6, 6, true, true, false, reason));
        assertFalse(StartupTiming.retryStartupAfterBinding(7, 7, 7, 6, true, true, false, reason));
        assertFalse(StartupTiming.retryStartupAfterBinding(7, 7, 6, 7, true, true, false, reason));
        assertFalse(StartupTiming.retryStartupAfterBinding(-1, -1, 6, 6, true, true, false, reason));
        assertFalse(StartupTiming.retryStartupAfterBinding(7, 7, 6, 6, true, true, false, "launch_failed"));
    }

    @Test
    public void readinessNeedsTheCurrentBootAndAValidTime() {
        assertTrue(StartupTiming.ready(true, 3, 3, false));
        assertFalse(StartupTiming.ready(true, 3, 2, false));
        assertTrue(StartupTiming.ready(true, 3, 2, true));
        // A third argument of 4_000 returns the full 7_000. A value of 9_000, past 7_000, returns
        // STARTUP_SETTLE_MS instead.
        assertEquals(7_000L, StartupTiming.startupDelayRemaining(3, 3, 4_000L, 7_000L));
        assertEquals(StartupTiming.STARTUP_SETTLE_MS, StartupTiming.startupDelayRemaining(3, 3, 9_000L, 7_000L));
        // With both flags false, API 28 allows a background launch and API 30 does not.
        assertTrue(StartupTiming.backgroundLaunchAllowed(28, false, false));
        assertFalse(StartupTiming.backgroundLaunchAllowed(30, false, false));
    }
}
