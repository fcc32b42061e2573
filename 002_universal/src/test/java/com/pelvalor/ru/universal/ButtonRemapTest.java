/*
 * Drives VideoRecoveryAccessibilityService by hand and checks what ButtonRemapEngine does with the
 * red key. A single press launches an app after the double-tap window closes, a double press
 * performs the Home global action at once, and a long press runs the "Кино" scenario. It also
 * checks that the favourite key's stock request is dropped right after a mapped key, and how key
 * capture ends. Time moves only when idle advances Robolectric's main looper, so every timeout
 * below is reached on purpose.
 */
package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.jamdeo.tv.TvManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;

/** The accessibility service feeding ButtonRemapEngine, which runs mapped actions through RemapActionExecutor. */
@RunWith(RobolectricTestRunner.class)
public class ButtonRemapTest {
    private static final int RED = KeyEvent.KEYCODE_PROG_RED;
    private Application app;
    private ServiceController<VideoRecoveryAccessibilityService> controller;
    private VideoRecoveryAccessibilityService service;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        ButtonRemapStore.setEnabled(app, true);
        // Each test starts from TvManager's reset state, so the volume check is not affected by an
        // earlier test.
        TvManager.reset();
        String cinema = null;
        // cinema stays null if no scenario has that name.
        for (ScenarioModel scenario : ScenarioStore.list(app)) if ("Кино".equals(scenario.name)) cinema = scenario.id;
        // The three actions are single (launch com.example.player), double (Home) and long (the
        // "Кино" scenario), as the test below shows.
        ButtonRemapStore.put(app, new ButtonRemapStore.Mapping(RED, 0,
                new ButtonRemapStore.RemapAction(ButtonRemapStore.ACTION_APP, "com.example.player"),
                new ButtonRemapStore.RemapAction(ButtonRemapStore.ACTION_HOME, ""),
                new ButtonRemapStore.RemapAction(ButtonRemapStore.ACTION_SCENARIO, cinema)));
        controller = Robolectric.buildService(VideoRecoveryAccessibilityService.class).create();
        service = controller.get();
        // Called directly because the system does not bind the service here; this creates the
        // engine, sets the static connected reference and registers the screen receiver.
        service.onServiceConnected();
    }

    @After
    public void unbind() { controller.destroy(); }

    @Test
    public void singleDoubleAndLongPressRunTheirActionsAndUnmappedKeysPass() throws Exception {
        assertTrue(VideoRecoveryAccessibilityService.hasBoundCallback());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.player";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity is registered so the app action has something to start.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        // Single: runs only after the double-tap window closes.
        press(RED);
        // Nothing yet: the engine holds the single action while a second tap may still come.
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // Double: the second tap runs the double action at once, never the single one.
        press(RED);
        press(RED);
        // Home is performed exactly once, which shows the single action did not also run.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service).getGlobalActionsPerformed());
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Long: fires on the timeout while held; the release runs no tap action.
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, RED)));
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_UP, RED)));
        // After the release, the double-tap window is allowed to pass to show that no tap action
        // follows a long press.
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The long action toggles the "Кино" scenario on, which sets the TV's volume to 25.
        for (int i = 0; i < 100 && TvManager.getInstance().getAudioManager(app).getVolume() != 25; i++) Thread.sleep(50);
        assertEquals(25, TvManager.getInstance().getAudioManager(app).getVolume());

        // Unmapped keys return false, so the system still gets them.
        assertFalse(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_GREEN)));
        assertFalse(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
    }

    @Test
    public void theFavouriteKeysStockRequestRightAfterAMappedKeyIsDropped() {
        Intent favourite = new Intent("com.jamdeo.tv.policy.FAVOURATE").setPackage(app.getPackageName())
                .putExtra("toggle", true).putExtra("route", "vendor_favourite");
        press(RED);
        app.sendBroadcast(favourite);
        idle(0);
        // The broadcast comes within the 1,500 ms suppression window that the red press started,
        // so no quick menu opens.
        assertNull(shadowOf(app).getNextStartedActivity());
        // 2,000 ms is longer than the 1,500 ms window, so the next favourite request opens
        // CloneQuickMenuActivity.
        idle(2_000);
        app.sendBroadcast(favourite);
        idle(0);
        assertEquals(new ComponentName(app, CloneQuickMenuActivity.class),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void captureEndsWhenTheReleaseComesFromAnotherDevice() {
        // A one-element array lets the lambda store the captured code.
        int[] captured = new int[1];
        assertTrue(ButtonRemapEngine.beginCapture((keyCode, scanCode) -> captured[0] = keyCode));
        long now = SystemClock.uptimeMillis();
        assertTrue(service.onKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE, 0, 0, 3, 0)));
        // The down comes from device 3 and the up from device 5, which are the seventh constructor
        // argument; the capture still ends on this release.
        assertTrue(service.onKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_BLUE, 0, 0, 5, 0)));
        assertEquals(KeyEvent.KEYCODE_PROG_BLUE, captured[0]);
        // The capture is over: other keys pass again.
        assertFalse(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
    }

    private void press(int keyCode) {
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, keyCode)));
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_UP, keyCode)));
    }

    private static KeyEvent key(int action, int keyCode) {
        long now = SystemClock.uptimeMillis();
        // The five-argument constructor uses the default device and scan code.
        return new KeyEvent(now, now, action, keyCode, 0);
    }

    private static void idle(long ms) {
        // Moves the looper's clock forward by ms and runs every task that falls due, including a
        // zero-length run that only drains pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
