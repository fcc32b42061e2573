package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** BOOT_COMPLETED through BootReceiver to StartupAppsService's run over the StartupEntryStore entries. */
@RunWith(RobolectricTestRunner.class)
public class StartupBootTest {
    private Application app;
    /**
     * Device-protected preferences file "state", where the tests read back the session, completion
     * and error keys the run writes.
     */
    private SharedPreferences state;
    private AdbdStandIn adbd;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A boot count of 7 is where the session key "boot-7" and the recorded boot number 7 in
        // the assertions come from.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.BOOT_COUNT, 7);
        ShadowSettings.setCanDrawOverlays(true);
        state = app.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before any broadcast is sent.
        state.edit().putBoolean("installed", true).commit();
        // Each package gets a launcher activity "<package>.Main", and the hub dialog lists these
        // names.
        install("com.example.front");
        install("com.example.behind");
        adbd = AdbdStandIn.start();
        adbd.authorize(KeyMaterial.get(app).adbPublicKey);
        // The screen in front at boot, as the accessibility service saw it.
        AccessibilityEvent home = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        home.setPackageName("com.example.home");
        // Feeds one window-state event to the accessibility service, so a foreground package is
        // known before the boot run starts.
        Robolectric.buildService(VideoRecoveryAccessibilityService.class).get().onAccessibilityEvent(home);
    }

    @After
    public void tearDown() throws Exception {
        adbd.close();
    }

    @Test
    public void hubEntriesLaunchOncePerSessionAtBoot() throws Exception {
        // From the hub: both apps, the second one in the background, and a command.
        SettingsHubActivity hub = Robolectric.buildActivity(SettingsHubActivity.class).setup().get();
        // Opens the startup-apps dialog from the hub; check() toggles a list item by its exact
        // label.
        SettingsHubTest.click(hub, "Автозапуск приложений");
        check("com.example.front.Main");
        check("com.example.behind.Main");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("input keyevent 3");
        // The first OK confirms the chosen entries and the command. The next dialog lists the
        // entries again, and checking the second app there marks it for background launch, which
        // the summary shows after the second OK.
        ok();
        check("com.example.behind.Main");
        ok();
        assertNotNull(SettingsHubTest.find(hub.getWindow().getDecorView(),
                "com.example.front, com.example.behind (в фоне), $ input keyevent 3"));
        // Entries come back in the order shown in the summary: front, behind, then the command.
        StartupEntries.Entry front = StartupEntryStore.entries(app).get(0), behind = StartupEntryStore.entries(app).get(1), command = StartupEntryStore.entries(app).get(2);

        boot();
        // Robolectric hands started activities back newest first.
        Intent background = nextActivity();
        assertEquals("com.example.behind", background.getComponent().getPackageName());
        assertEquals("com.example.front", nextActivity().getComponent().getPackageName());
        // Only the two app entries start activities; the command entry does not.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue((background.getFlags() & Intent.FLAG_ACTIVITY_NEW_DOCUMENT) != 0);
        assertEquals("dispatched", StartupEntryStore.result(app, front).status);
        assertEquals(7, StartupEntryStore.result(app, front).boot);
        assertEquals("dispatched", StartupEntryStore.result(app, behind).status);
        assertEquals("dispatched", StartupEntryStore.result(app, command).status);
        assertEquals("keyevent 3\n", adbd.shell("cat /data/system/input.log"));
        // Recording the session marks this boot's run as complete.
        assertEquals("boot-7", state.getString("startup_apps_completed_session", ""));

        // A second BOOT_COMPLETED with the same boot count maps to the completed "boot-7" session,
        // so no activity starts and the input log is unchanged.
        boot();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("keyevent 3\n", adbd.shell("cat /data/system/input.log"));

        // Unchecking the command in the hub removes its entry.
        SettingsHubTest.click(hub, "Автозапуск приложений");
        // Toggling the command's item clears it. The two OKs pass through the same two dialogs,
        // and the summary then lists only the two apps.
        check("$ input keyevent 3");
        ok();
        ok();
        assertNotNull(SettingsHubTest.find(hub.getWindow().getDecorView(), "com.example.front, com.example.behind (в фоне)"));
    }

    /**
     * The item is found by its label in the latest dialog; a label that isn't there gives index
     * -1.
     */
    private static void check(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as the next dialog or the
        // summary refresh, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingPackageIsRecordedAsFailed() throws Exception {
        // The selected package was never installed, so it has no launch intent.
        StartupAppsManager.setSelected(app, Collections.singleton("com.example.gone"));
        boot();
        assertTrue(state.getString("startup_apps_error", "")
                .contains("com.example.gone=IllegalStateException:launch_intent_missing"));
        assertFalse(state.contains("startup_apps_completed_session"));
    }

    @Test
    public void launcherEntryWaitsForTranslationsAndStartsTheTvProvider() throws Exception {
        install(StartupAppsManager.PROJECTIVY_LAUNCHER);
        StartupAppsManager.setSelected(app, Collections.singleton(StartupAppsManager.PROJECTIVY_LAUNCHER));
        boot();
        // This run's launcher entry depends on translations that aren't ready, so it stays
        // pending. The only activity started is the TV provider's bootstrap activity.
        assertEquals("translation_not_ready", state.getString("startup_apps_dependencies_error", ""));
        assertEquals("pending", StartupEntryStore.result(app, StartupEntryStore.entries(app).get(0)).status);
        assertEquals(TvProviderCompat.PACKAGE + ".TvProviderBootstrapActivity",
                nextActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wakeFromStandbyOpensANewSessionAndStartsTheRun() {
        // The first SCREEN_ON after boot keeps the boot session "boot-7".
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("boot-7", StartupWakeController.currentSession(app, 7));
        // Clearing the started services ensures the service checked below was started by the wake,
        // not by the boot.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // A screen-off then screen-on pair opens the wake session "boot-7-wake-1" and starts
        // StartupAppsService again.
        assertEquals("boot-7-wake-1", StartupWakeController.currentSession(app, 7));
        assertEquals(StartupAppsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootSchedulesTheJobThatRepeatsTheRecoveryAndTheScenarios() {
        ScenarioModel scenario = new ScenarioModel("s", "Вечер");
        scenario.enabled = scenario.scheduled = true;
        scenario.actions.add(new ScenarioModel.ScenarioAction("volume", "15"));
        ScenarioStore.save(app, scenario);
        // Cancelling the scenario's alarm first ensures that any alarm found later was set by the
        // boot handling.
        ScenarioScheduler.cancel(app, "s");
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = null;
        // The loop scans every pending job and keeps the last one whose service is
        // BootRecoveryJobService.
        for (JobInfo pending : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (pending.getService().getClassName().equals(BootRecoveryJobService.class.getName())) job = pending;
        }
        assertNotNull(job);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(app).clearStartedServices();
        // The job start, with null parameters, starts OverlayRecoveryService first and then
        // StartupAppsService, in that order.
        Robolectric.buildService(BootRecoveryJobService.class).get().onStartJob(null);
        assertEquals(OverlayRecoveryService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(StartupAppsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Delivers BOOT_COMPLETED, starts the service it asked for and drives the clock until the run ends. */
    private void boot() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadow = shadowOf(app);
        Intent started;
        // Other started services are drained and skipped. If StartupAppsService never appears, the
        // loop ends on null and the assertion fails.
        while ((started = shadow.getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(StartupAppsService.class.getName())) {
                break;
            }
        }
        assertNotNull(started);
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(StartupAppsService.class, started).create().startCommand(0, 1);
        // The wait is capped at 60 seconds of wall time. Each turn advances the looper clock by
        // 100 ms and sleeps 5 ms so the service's other threads can run.
        long end = System.currentTimeMillis() + 60_000L;
        while (StartupAppsService.isRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertFalse(StartupAppsService.isRunning());
    }

    private Intent nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Registers the package and a Main activity with a MAIN/LAUNCHER filter, so a launch intent
     * can be resolved for it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
