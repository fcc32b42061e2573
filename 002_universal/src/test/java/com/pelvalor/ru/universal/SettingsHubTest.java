package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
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

/** Each row of the launcher reaches its class's own method. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsTheHubWhichSchedulesUpdateChecksAndReadsTheModelOverAdb() throws Exception {
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            Intent launch = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
            assertEquals(SettingsHubActivity.class.getName(), launch.getComponent().getClassName());
            Robolectric.buildActivity(SettingsHubActivity.class, launch).setup();
            boolean periodic = false;
            for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) periodic |= job.getId() == 3501;
            assertTrue(periodic);
            adbd.awaitCommand("getprop 'ro.product.hisense.model'", 20_000);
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
            SettingsHubActivity hub = start();
            click(hub, "Быстрые настройки");
            adbd.awaitCommand("settings get global pelvalor_ru_original_rc_favourate_key_action", 20_000);
            click(hub, "Диагностика быстрого меню");
            adbd.awaitCommand("[FAVOURITE KEY ROUTE]", 20_000);
        }
    }

    @Test
    public void volumePanelRowSwitchesBetweenTheModes() {
        SettingsHubActivity hub = start();
        boolean custom = VolumePanelMode.isDesired(app);
        click(hub, "Панель громкости");
        assertEquals(!custom, VolumePanelMode.isDesired(app));
        click(hub, "Панель громкости");
        assertEquals(custom, VolumePanelMode.isDesired(app));
    }

    @Test
    public void translationRowSwitchesTheOverlaysOff() throws Exception {
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            click(start(), "Перевод");
            adbd.awaitCommand("cmd overlay disable", 20_000);
        }
    }

    @Test
    public void remapRowCapturesAButtonAndSavesThePickedAction() {
        ServiceController<VideoRecoveryAccessibilityService> service =
                Robolectric.buildService(VideoRecoveryAccessibilityService.class).create();
        service.get().onServiceConnected();
        try {
            click(start(), "Переназначение кнопок");
            service.get().onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
            service.get().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED));
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(0);
            ButtonRemapStore.Mapping mapping = ButtonRemapStore.find(app, KeyEvent.KEYCODE_PROG_RED, 0);
            assertEquals(ButtonRemapStore.ACTION_HOME, mapping.singleAction.type);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void scenarioRowsRunAScenarioAndSwitchItsSchedule() throws Exception {
        SettingsHubActivity hub = start();
        click(hub, "Кино");
        UpdateCheckTest.await(() -> "Кино".equals(ScenarioStore.scenarioLabel(app,
                app.createDeviceProtectedStorageContext().getSharedPreferences("scenarios", 0).getString("last_run_id", ""))));
        click(hub, "Расписание: Тихий вечер");
        for (ScenarioModel scenario : ScenarioStore.list(app)) {
            if ("Тихий вечер".equals(scenario.name)) assertTrue(scenario.enabled);
        }
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void startupRowSavesTheChosenApps() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.player";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        click(start(), "Автозапуск приложений");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StartupAppsManager.selected(app).contains("com.example.player"));
    }

    @Test
    public void updatesRowChecksTheUpdateServer() throws Exception {
        try (UpdateServerStandIn server = UpdateServerStandIn.start()) {
            click(start(), "Обновления");
            UpdateCheckTest.await(() -> server.requests.contains("GET /updates/manifest.json"));
        }
    }

    @Test
    public void aliceRowStartsTheLinkAndTheHubShowsTheNewCode() {
        SettingsHubActivity hub = start();
        click(hub, "Алиса");
        assertTrue(AliceControlPreferences.isEnabled(app));
        assertEquals(AliceControlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AliceControlPreferences.setPairCode(app, "ABCD2345", System.currentTimeMillis() + 600_000L);
        app.sendBroadcast(new Intent(AliceControlService.ACTION_PAIR_CODE).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertNotNull(find(hub.getWindow().getDecorView(), "ABCD  2345"));
        assertFalse(AliceControlPreferences.shouldShowPairingPrompt(app));
    }

    @Test
    public void restoreRowGrantsTheSettingsPermissionOverAdb() throws Exception {
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            click(start(), "Восстановить настройки");
            adbd.awaitCommand("pm grant com.pelvalor.ru.universal android.permission.WRITE_SECURE_SETTINGS", 20_000);
        }
    }

    private static SettingsHubActivity start() {
        return Robolectric.buildActivity(SettingsHubActivity.class).setup().get();
    }

    private static void click(SettingsHubActivity hub, String title) {
        TextView label = find(hub.getWindow().getDecorView(), title);
        assertNotNull(title, label);
        ((View) label.getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
