package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Privileged jobs as the program reaches them, against the adbd stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdbFlowsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device can't make the screenshot folder (a file holds its name): the capture reports it. */
    @Test
    public void scenarioScreenshotReportsAFolderTheDeviceCannotMake() throws Exception {
        ScenarioModel scenario = new ScenarioModel(null, "Снимок");
        scenario.actions.add(new ScenarioModel.ScenarioAction(ScenarioModel.ScenarioAction.SCREENSHOT, ""));
        SharedPreferences state = app.createDeviceProtectedStorageContext().getSharedPreferences("state", 0);
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            adbd.shell("touch /storage/emulated/0/Pictures");
            ScenarioExecutor.runBlocking(app, scenario, "manual");
            String command = adbd.awaitCommand("/system/bin/screencap -p", 20_000);
            assertTrue(command.startsWith("LOCK='/data/local/tmp/pelvalor-screen-capture.lock'"));
            for (int i = 0; i < 200 && !state.contains("screen_capture_last_status"); i++) Thread.sleep(50);
            assertEquals("CAPTURE|ERROR|Не удалось создать папку снимков", state.getString("screen_capture_last_status", ""));
        }
    }

    /** A recording that ended at its time limit is saved and registered when the user then stops it. */
    @Test
    public void stopAfterTheRecordingEndedOnItsOwnSavesTheVideo() throws Exception {
        SharedPreferences state = app.createDeviceProtectedStorageContext().getSharedPreferences("state", 0);
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            // What a started recording leaves: its state file (PID, file, start time), the PID now gone.
            adbd.shell("mkdir -p /storage/emulated/0/Movies && echo video > /storage/emulated/0/Movies/rec.mp4"
                    + " && { echo 99999999; echo /storage/emulated/0/Movies/rec.mp4; echo 1; }"
                    + " > /data/local/tmp/pelvalor-screenrecord.state");
            assertTrue(ScreenCaptureActions.execute(app, "screen_record_stop"));
            for (int i = 0; i < 200 && !state.contains("screen_capture_last_status"); i++) Thread.sleep(50);
            assertEquals("CAPTURE|STOPPED|/storage/emulated/0/Movies/rec.mp4",
                    state.getString("screen_capture_last_status", ""));
            assertTrue(adbd.shell("cat /data/system/am.log").contains(
                    "MEDIA_SCANNER_SCAN_FILE -d file:///storage/emulated/0/Movies/rec.mp4"));
        }
    }

    /** A scenario's ADB switch writes the setting itself when it holds the permission, else asks the shell. */
    @Test
    public void scenarioAdbSwitchUsesThePermissionOrTheShell() throws Exception {
        ScenarioModel scenario = new ScenarioModel(null, "ADB");
        scenario.actions.add(new ScenarioModel.ScenarioAction(ScenarioModel.ScenarioAction.ADB, "off"));
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            ScenarioExecutor.runBlocking(app, scenario, "manual");
            assertEquals("0\n", adbd.shell("settings get global adb_enabled"));
        }
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        ScenarioExecutor.runBlocking(app, scenario, "manual");
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.ADB_ENABLED));
    }
}
