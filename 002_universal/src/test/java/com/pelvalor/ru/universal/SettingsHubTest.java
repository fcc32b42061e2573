/*
 * Robolectric tests that open SettingsHubActivity, press one row the way a remote does and check
 * what the row's code then does. Depending on the row, that is a started activity, commands and
 * state on an AdbdStandIn, a dialog message, a row subtitle, a scheduled alarm or job, or an
 * accessibility service's actions. click moves focus with D-pad keys until the row is focused and
 * then presses centre. find searches the view tree for a label, and subtitle reads the text next
 * to that label. Work that the hub does in the background is checked with UpdateCheckTest.await,
 * which polls a condition.
 */
package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Each row of the launcher reaches its class's own method. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsTheHubWhichSchedulesUpdateChecksAndReadsTheModelOverAdb() throws Exception {
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            // The model property is read by the hub over ADB, and the test waits until the hub
            // shows "PELVALOR C3 Pro" for it.
            adbd.shell("setprop ro.product.hisense.model VL7R-PRO");
            // The leanback launch intent of the manifest has to name the hub, the same entry a TV
            // launcher uses.
            Intent launch = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
            assertEquals(SettingsHubActivity.class.getName(), launch.getComponent().getClassName());
            SettingsHubActivity hub = Robolectric.buildActivity(SettingsHubActivity.class, launch).setup().get();
            boolean periodic = false;
            // Opening the hub must leave a pending job with id 3501 among all the scheduler's
            // jobs.
            for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) periodic |= job.getId() == 3501;
            assertTrue(periodic);
            UpdateCheckTest.await(() -> find(hub.getWindow().getDecorView(), "PELVALOR C3 Pro") != null);
        }
    }

    @Test
    public void videoBufferRowOpensVideoBufferActivity() {
        SettingsHubActivity hub = start();
        click(hub, "Видеобуфер");
        assertEquals(VideoBufferActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickMenuRowsApplyTheRouteAndDescribeIt() throws Exception {
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            adbd.shell("settings put global rc_favourate_key_action '{\"method\":\"activity\"}'");
            String stock = "com.zalmevik.quickmenu/com.zalmevik.quickmenu.receiver.QuickMenuReceiver";
            adbd.install("com.zalmevik.quickmenu", "receiver " + stock + " com.jamdeo.tv.policy.FAVOURATE",
                    "activity com.zalmevik.quickmenu/com.zalmevik.quickmenu.lasermicrocontrolcenter.view.GuideDialog"
                            + " com.zalmevik.quickmenu.laser_start android.intent.category.DEFAULT",
                    app.getPackageName(), "receiver com.pelvalor.ru.universal/com.pelvalor.ru.universal.QuickMenuBridgeReceiver"
                            + " com.jamdeo.tv.policy.FAVOURATE");
            // The TV's stock receiver was left disabled (by hand, or an earlier takeover).
            adbd.shell("pm disable " + stock);
            SettingsHubActivity hub = start();
            click(hub, "Быстрые настройки");
            // The route is applied in the background, so the test waits for the subtitle
            // "Назначено".
            UpdateCheckTest.await(() -> "Назначено".equals(subtitle(hub, "Быстрые настройки")));
            assertTrue(adbd.shell("settings get global rc_favourate_key_action")
                    .contains("component=com.pelvalor.ru.universal/.QuickMenuBridgeReceiver;"));
            String described = dialog(hub, "Диагностика быстрого меню");
            // The diagnostics must list the stock receiver as disabled, only the bridge as
            // registered for the action, no takeover receivers, no panel activity and the laser
            // activity resolved.
            assertTrue(described, described.contains("\n    receiver " + stock + ": disabled\n      com.jamdeo.tv.policy.FAVOURATE\n")
                    && described.contains("\n[REGISTERED QUICK MENU RECEIVERS]\n1 receivers found:\n  Receiver #0:\n    com.pelvalor.ru.universal/.QuickMenuBridgeReceiver\n"
                    + "[STOCK WINDOW TAKEOVER RECEIVERS]\nNo receivers found\n[STOCK INPUT TAKEOVER RECEIVERS]\nNo receivers found\n"
                    + "[PANEL ACTIVITY RESOLUTION]\nNo activity found\n"
                    + "[LASER ACTIVITY RESOLUTION]\ncom.zalmevik.quickmenu/.lasermicrocontrolcenter.view.GuideDialog\n"));
            click(hub, "Штатное быстрое меню");
            UpdateCheckTest.await(() -> "Штатное меню восстановлено".equals(subtitle(hub, "Быстрые настройки")));
            // The stock-menu row puts back the exact earlier value of the setting.
            assertEquals("{\"method\":\"activity\"}\n", adbd.shell("settings get global rc_favourate_key_action"));
            described = dialog(hub, "Диагностика быстрого меню");
            // Restoring enables the stock receiver again, so two receivers answer the action and
            // the stock one is listed first.
            assertTrue(described, described.contains("\n    receiver " + stock + ": enabled\n")
                    && described.contains("\n2 receivers found:\n  Receiver #0:\n    com.zalmevik.quickmenu/.receiver.QuickMenuReceiver\n"));
            // A device without su: the route can't be confirmed, the row says so and the route stays.
            adbd.shell("rm /system/bin/su");
            click(hub, "Быстрые настройки");
            UpdateCheckTest.await(() -> "Не удалось назначить".equals(subtitle(hub, "Быстрые настройки")));
            assertEquals("{\"method\":\"activity\"}\n", adbd.shell("settings get global rc_favourate_key_action"));
        }
    }

    @Test
    public void translationRowSwitchesTheRegisteredOverlaysOffAndOn() throws Exception {
        PackageInfo quickMenu = new PackageInfo();
        quickMenu.packageName = "com.zalmevik.quickmenu";
        shadowOf(app.getPackageManager()).installPackage(quickMenu);
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            // Recovery first, so that the overlays exist before the row switches them.
            assertTrue(OverlayRecoveryService.recover(app, new AdbClient(app, null)));
            SettingsHubActivity hub = start();
            click(hub, "Перевод");
            UpdateCheckTest.await(() -> "Выключен".equals(subtitle(hub, "Перевод")));
            assertTrue(adbd.shell("cmd overlay list").contains("[ ] android:PelvalorRuQuickMenu\n[ ] android:PelvalorRuQuickMenuZhCN\n"));
            click(hub, "Перевод");
            UpdateCheckTest.await(() -> "Включён".equals(subtitle(hub, "Перевод")));
            assertTrue(adbd.shell("cmd overlay list").contains("[x] android:PelvalorRuQuickMenu\n[x] android:PelvalorRuQuickMenuZhCN\n"));
            // With su gone, the next switch fails and the subtitle says so.
            adbd.shell("rm /system/bin/su");
            click(hub, "Перевод");
            UpdateCheckTest.await(() -> "Не удалось применить".equals(subtitle(hub, "Перевод")));
        }
    }

    @Test
    public void remapRowGivesACapturedButtonSingleDoubleAndLongActionsThatTheServiceRuns() throws Exception {
        // The service is created and connected by hand, since Robolectric does not bind
        // accessibility services.
        ServiceController<VideoRecoveryAccessibilityService> service =
                Robolectric.buildService(VideoRecoveryAccessibilityService.class).create();
        service.get().onServiceConnected();
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            SettingsHubActivity hub = start();
            click(hub, "Переназначение кнопок");
            // With the remap row open, one red-button press is captured as the button to remap and
            // brings up the action dialog.
            key(service.get(), KeyEvent.ACTION_DOWN, 0);
            key(service.get(), KeyEvent.ACTION_UP, 0);
            List<CharSequence> offered = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
            assertTrue(offered.contains("Сценарий: Кино"));
            // The offered actions include a scenario but not the mouse-mode toggle.
            assertFalse(offered.contains("Режим мыши: вкл. / выкл."));
            for (String action : new String[] {"Главный экран", "Назад", "Сделать скриншот"}) {
                ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
                dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(action));
            }
            assertNotNull(find(hub.getWindow().getDecorView(), "Красная кнопка → Главный экран / Назад / Сделать скриншот"));
            // A press followed by more than the double-tap timeout counts as a single press, so
            // HOME is performed.
            key(service.get(), KeyEvent.ACTION_DOWN, 0);
            key(service.get(), KeyEvent.ACTION_UP, ViewConfiguration.getDoubleTapTimeout() + 50);
            // Two presses with no delay between them make a double press, so BACK is performed.
            for (int i = 0; i < 2; i++) {
                key(service.get(), KeyEvent.ACTION_DOWN, 0);
                key(service.get(), KeyEvent.ACTION_UP, 0);
            }
            // Holding the key past the long-press timeout makes a long press, whose screenshot is
            // not a global action, so only HOME and BACK are recorded.
            key(service.get(), KeyEvent.ACTION_DOWN, ViewConfiguration.getLongPressTimeout() + 50);
            key(service.get(), KeyEvent.ACTION_UP, ViewConfiguration.getDoubleTapTimeout() + 50);
            assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_BACK),
                    shadowOf(service.get()).getGlobalActionsPerformed());
            // The long press's screenshot leaves a file on the device.
            UpdateCheckTest.await(() -> adbd.shell("ls /sdcard/Pictures/Screenshots").matches("Screenshot_[-_0-9]+\\.png\n"));
        } finally {
            // Destroying in finally keeps the created service from outliving a failed test.
            service.destroy();
        }
    }

    @Test
    public void scenarioRowsRunAScenarioAndSwitchItsSchedule() throws Exception {
        SettingsHubActivity hub = start();
        click(hub, "Кино");
        // The scenario runs in the background; the wait ends once the last run id maps back to the
        // label "Кино".
        UpdateCheckTest.await(() -> "Кино".equals(ScenarioStore.scenarioLabel(app,
                app.createDeviceProtectedStorageContext().getSharedPreferences("scenarios", 0).getString("last_run_id", ""))));
        // The schedule row switches "Тихий вечер" on, which saves it enabled, updates its subtitle
        // and sets an alarm.
        click(hub, "Расписание: Тихий вечер");
        for (ScenarioModel scenario : ScenarioStore.list(app)) {
            if ("Тихий вечер".equals(scenario.name)) assertTrue(scenario.enabled);
        }
        assertTrue(subtitle(hub, "Тихий вечер").startsWith("Включён"));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void updatesRowChecksTheUpdateServer() throws Exception {
        try (UpdateServerStandIn server = UpdateServerStandIn.start()) {
            click(start(), "Обновления");
            UpdateCheckTest.await(() -> server.requests.contains("GET /updates/manifest.json"));
        }
    }

    @Test
    public void aliceRowStartsTheLinkAndTheHubShowsTheNewCodeThenThePairing() throws Exception {
        try (AliceServiceStandIn alice = AliceServiceStandIn.start()) {
            SettingsHubActivity hub = start();
            click(hub, "Алиса");
            assertTrue(AliceControlPreferences.isEnabled(app));
            // The hub only asks for the service to start; the test builds the service from that
            // recorded intent and starts it itself.
            ServiceController<AliceControlService> service = Robolectric.buildService(AliceControlService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            try {
                UpdateCheckTest.await(() -> "Ожидается ввод кода".equals(subtitle(hub, "Алиса")));
                String code = AliceControlPreferences.pairCode(app);
                // While a code is awaited, the hub shows it in the format of
                // AlicePairingOverlay.formatCode, and the pairing prompt is no longer pending.
                assertNotNull(find(hub.getWindow().getDecorView(), AlicePairingOverlay.formatCode(code)));
                assertFalse(AliceControlPreferences.shouldShowPairingPrompt(app));
                assertTrue(alice.link(code));
                UpdateCheckTest.await(() -> "Привязано".equals(subtitle(hub, "Алиса")));
            } finally {
                service.destroy();
            }
        }
    }

    @Test
    public void restoreRowGrantsTheSettingsPermissionAndEnablesTvSettingsOverAdb() throws Exception {
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            adbd.install(app.getPackageName(), "com.android.tv.settings", "com.android.settings");
            adbd.shell("pm disable com.android.tv.settings; pm disable com.android.settings");
            assertEquals("Настройки восстановлены", dialog(start(), "Восстановить настройки"));
            // An empty "pm list packages -d" means no package is left disabled.
            assertEquals("", adbd.shell("pm list packages -d"));
            assertEquals("com.pelvalor.ru.universal android.permission.WRITE_SECURE_SETTINGS\n", adbd.shell("cat /data/system/grants"));
        }
    }

    private static SettingsHubActivity start() {
        // Starts the hub without a launch intent, which the tests here need only for row
        // behaviour.
        return Robolectric.buildActivity(SettingsHubActivity.class).setup().get();
    }

    /** Moves the focus to the row with the D-pad's arrows and presses its centre. */
    static void click(SettingsHubActivity hub, String title) {
        TextView label = find(hub.getWindow().getDecorView(), title);
        assertNotNull(title, label);
        // The focusable row is the label's grandparent, which ties this helper to the row layout.
        View row = (View) label.getParent().getParent();
        // Outside touch mode, key presses move focus between views, which the loop below needs.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false); // a TV has no touch mode
        hub.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        // At most 40 presses: each moves down if the row lies below the focused view and up
        // otherwise, until the row holds focus.
        for (int i = 0; i < 40 && !row.isFocused(); i++) {
            boolean down = row.getTop() > hub.getWindow().getDecorView().findFocus().getTop();
            VideoBufferActivityTest.press(hub, down ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        assertTrue(title, row.isFocused());
        VideoBufferActivityTest.press(hub, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** The remote's red button as the accessibility service gets it, then the clock runs on. */
    private static void key(VideoRecoveryAccessibilityService service, int action, long thenMs) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the service has to consume the red key, so
        // onKeyEvent must return true.
        assertTrue(service.onKeyEvent(new KeyEvent(now, now, action, KeyEvent.KEYCODE_PROG_RED, 0)));
        // Advancing the main looper by thenMs runs delayed callbacks, which is how the double-tap
        // and long-press timeouts pass.
        ShadowLooper.idleMainLooper(thenMs, TimeUnit.MILLISECONDS);
    }

    /** Presses the row and returns the message of the dialog its job then shows. */
    private static String dialog(SettingsHubActivity hub, String title) throws InterruptedException {
        // The dialog shown before the click is kept, so the wait can tell when a new one has
        // appeared.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        click(hub, title);
        UpdateCheckTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String subtitle(SettingsHubActivity hub, String title) {
        // The subtitle is the second child of the label's parent.
        return ((TextView) ((ViewGroup) find(hub.getWindow().getDecorView(), title).getParent()).getChildAt(1)).getText().toString();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * string, whatever CharSequence type holds that text.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
