package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The timing and boot rules StartupAppsService waits and retries by. */
public class GTest {
    @Test
    public void deadlinesClampAndNeverGoNegative() {
        assertEquals(Long.MAX_VALUE, G.deadline(Long.MAX_VALUE - 5L, 10L));
        assertEquals(100L, G.deadline(100L, -50L));
        assertEquals(0L, G.remaining(200L, 250L));
        assertEquals(50L, G.remaining(250L, 200L));
    }

    @Test
    public void retryAfterBindingOnlyOncePerBootForMissingPermission() {
        String reason = "background_launch_permission_unavailable";
        assertTrue(G.retryStartupAfterBinding(7, 7, 6, 6, true, true, false, reason));
        assertFalse(G.retryStartupAfterBinding(7, 7, 7, 6, true, true, false, reason));
        assertFalse(G.retryStartupAfterBinding(7, 7, 6, 7, true, true, false, reason));
        assertFalse(G.retryStartupAfterBinding(-1, -1, 6, 6, true, true, false, reason));
        assertFalse(G.retryStartupAfterBinding(7, 7, 6, 6, true, true, false, "launch_failed"));
    }

    @Test
    public void readinessNeedsTheCurrentBootAndAValidTime() {
        assertTrue(G.ready(true, 3, 3, false));
        assertFalse(G.ready(true, 3, 2, false));
        assertTrue(G.ready(true, 3, 2, true));
        assertEquals(7_000L, G.startupDelayRemaining(3, 3, 4_000L, 7_000L));
        assertEquals(G.STARTUP_SETTLE_MS, G.startupDelayRemaining(3, 3, 9_000L, 7_000L));
        assertTrue(G.backgroundLaunchAllowed(28, false, false));
        assertFalse(G.backgroundLaunchAllowed(30, false, false));
    }
}
