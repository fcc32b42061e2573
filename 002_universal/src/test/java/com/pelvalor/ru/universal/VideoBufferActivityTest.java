package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.app.Activity;
import android.app.ActivityThread;
import android.view.KeyEvent;
import android.view.ViewRootImpl;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoBufferActivityTest {
    /** D-pad down to the size row, right one step: the size is saved and applied over ADB. */
    @Test
    public void dpadStepSavesTheSizeAndAppliesItOverAdb() throws Exception {
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            // With touch mode off, D-pad keys move focus between rows.
            ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false); // a TV has no touch mode
            VideoBufferActivity activity = Robolectric.buildActivity(VideoBufferActivity.class).setup().get();
            SharedPreferences state = activity.createDeviceProtectedStorageContext().getSharedPreferences("state", 0);
            int before = state.getInt(VideoBufferManager.PREF_REQUESTED_MB, -1);
            // The window has to have focus before key events reach the focused view.
            activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(before + VideoBufferManager.STEP_MB, state.getInt(VideoBufferManager.PREF_REQUESTED_MB, -1));

            // Advancing 500 ms lets any delayed apply step run before the test waits for the ADB
            // command.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            String command = adbd.awaitCommand("setprop media.stagefright.cache-params", 20_000);
            assertTrue(command, command.contains("requested_mb=" + (before + VideoBufferManager.STEP_MB)));
            // The device's property holds the cache parameters of the size in effect.
            int kb = VideoBufferManager.snapshot(activity).effectiveMb * 1024;
            String cache = Math.max(4096, kb / 4) + "/" + kb + "/15\n";
            UpdateCheckTest.await(() -> cache.equals(adbd.shell("getprop media.stagefright.cache-params")));
            // The dirty flag drops only once the apply has finished, and the stored error is then
            // empty.
            UpdateCheckTest.await(() -> !state.getBoolean(VideoBufferManager.PREF_DIRTY, true));
            assertEquals("", state.getString(VideoBufferManager.PREF_ERROR, null));
        }
    }

    /** A remote key as the window receives it, so ViewRootImpl moves focus as on the TV. */
    static void press(Activity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // A down and up pair makes one full key press; idling afterwards runs the focus and click
        // handling.
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }
}

