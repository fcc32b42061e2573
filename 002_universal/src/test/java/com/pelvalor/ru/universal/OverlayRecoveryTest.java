package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** OverlayRecoveryService against the adbd stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OverlayRecoveryTest {
    private Application app;
    private AdbdStandIn adbd;
    private SharedPreferences state;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Boot 4 is the value the first test expects in overlay_recovery_completed_boot; the same
        // number is what lets a second recover skip all work.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.BOOT_COUNT, 4);
        // Device-protected storage is where these tests read the recovery results; a plain
        // getSharedPreferences("state") would not show the service's writes.
        state = app.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
        adbd = AdbdStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        adbd.close();
    }

    /**
     * At boot the items of the installed target are registered through the helper on the device and
     * switched on; the first full run marks the app installed, once per boot.
     */
    @Test
    public void bootRecoveryRegistersTheInstalledTargetsOverlaysOncePerBoot() throws Exception {
        // Only the TV settings package is installed, so items aimed at com.android.settings must
        // be skipped and reported in overlay_recovery_skipped_targets.
        install("com.android.tv.settings");
        // A second start during the run joins it, and the run's end stops the service.
        OverlayRecoveryService service = Robolectric.buildService(OverlayRecoveryService.class)
                .create().startCommand(0, 1).startCommand(0, 2).get();
        // The run happens off the test thread, so this polls up to 1500 × 20 ms = 30 s for
        // stopSelf with start id 2, the id of the second start that joined the run.
        for (int i = 0; i < 1500 && shadowOf(service).getStopSelfId() != 2; i++) Thread.sleep(20);
        assertEquals(2, shadowOf(service).getStopSelfId());
        // The recorded error text is the assertion message, so a failing run shows why it failed.
        assertTrue(state.getString("overlay_recovery_error", ""), state.getBoolean("overlay_recovery_ok", false));
        // The default -2 cannot be a real boot count, so a missing record cannot pass as 4.
        assertEquals(4, state.getInt("overlay_recovery_completed_boot", -2));
        assertTrue(state.getBoolean("installed", false));
        assertTrue(state.getString("overlay_recovery_skipped_targets", "").contains("com.android.settings"));
        String listing = adbd.shell("cmd overlay list --user 0");
        // For every active item, both its id and its forced-Chinese id must be listed as enabled
        // ("[x]") exactly when the item targets the installed TV settings, and not otherwise.
        for (OverlayCatalog.Item item : OverlayCatalog.activeItems(false)) {
            assertEquals(item.name, item.target.equals("com.android.tv.settings"), listing.contains("[x] " + item.id() + "\n")
                    && listing.contains("[x] " + item.forcedChineseId() + "\n"));
        }
        // Waiting for this command before counting makes sure that the commands the run sends up
        // to this point are included in the count that follows.
        adbd.awaitCommand("am force-stop com.spocky.projengmenu", 5_000L);
        int sent = adbd.shellCommands().size();
        assertTrue(OverlayRecoveryService.recover(app, new AdbClient(app, null)));
        assertEquals(sent, adbd.shellCommands().size());
    }

    @Test
    public void scenarioTranslationSwitchTurnsTheRegisteredOverlaysOff() throws Exception {
        // One scenario with one TRANSLATION "off" action, run in the foreground with source
        // "manual".
        ScenarioModel scenario = new ScenarioModel("t", "Перевод");
        scenario.actions.add(new ScenarioModel.ScenarioAction(
                ScenarioModel.ScenarioAction.TRANSLATION, "off"));
        ScenarioExecutor.runBlocking(app, scenario, "manual");
        String command = adbd.awaitCommand("cmd overlay disable", 5_000L);
        // The disable command is a shell loop: the text between "for n in " (9 characters) and ";
        // do" is the space-separated list of overlay names, e.g. "for n in A B; do" gives [A, B].
        List<String> names = Arrays.asList(command.substring(command.indexOf("for n in ") + 9,
                command.indexOf("; do")).split(" "));
        for (OverlayCatalog.Item item : OverlayCatalog.activeItems(false)) {
            // Every active item must be disabled under both its plain name and its forced-Chinese
            // name.
            assertTrue(item.name, names.contains(item.name) && names.contains(item.forcedChineseName()));
        }
        assertTrue(command.contains("cmd overlay disable --user 0 android:$n"));
        // The run record holds the source and the result count, which for this one-action scenario
        // reads "manual:1/1".
        assertEquals("manual:1/1", app.createDeviceProtectedStorageContext()
                .getSharedPreferences("scenarios", 0).getString("last_run_result", ""));
    }

    @Test
    public void failedOptionalOverlayIsRecordedAndFailedRequiredOneFailsTheRun() {
        install("com.android.settings");
        // The two items differ only in their last constructor flag, and both point at resource
        // files that do not exist, so both registrations fail.
        OverlayCatalog.Item optional = new OverlayCatalog.Item("PelvalorRuOptional",
                "com.android.settings", "absent-optional.xml", false, false);
        OverlayCatalog.Item required = new OverlayCatalog.Item("PelvalorRuRequired",
                "com.android.settings", "absent-required.xml", false, true);
        AdbClient adb = new AdbClient(app, null);
        assertEquals("", OverlayRecoveryService.register(app, adb,
                new OverlayCatalog.Item[]{optional}, false, true));
        assertTrue(OverlayFailureStore.blocked(app, optional));
        // Once a required item fails too, the result starts with its name followed by "=", and the
        // required item is not stored as blocked.
        String failures = OverlayRecoveryService.register(app, adb,
                new OverlayCatalog.Item[]{optional, required}, false, true);
        assertTrue(failures.startsWith("PelvalorRuRequired="));
        assertFalse(OverlayFailureStore.blocked(app, required));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
