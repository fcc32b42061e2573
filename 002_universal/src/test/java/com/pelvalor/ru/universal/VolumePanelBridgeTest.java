package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jamdeo.tv.TvManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** VolumePanelMode switching the bridge components, and the bridge showing the custom panel. */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelBridgeTest {
    /**
     * From the hub, with TVService on the device: the overlay is registered and confirmed over ADB,
     * the row says so, the bridge is enabled and a volume change shows the custom panel.
     */
    @Test
    public void hubRowTurnsTheCustomPanelOnAndAVolumeChangeShowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName receiver = new ComponentName(app, VolumePanelBridgeReceiver.class);
        ComponentName service = new ComponentName(app, VolumePanelBridgeService.class);
        SettingsHubActivity hub = Robolectric.buildActivity(SettingsHubActivity.class).setup().get();
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            adbd.install(VolumePanelSuppressor.TARGET_PACKAGE);
            // A first start wants the custom panel but has not confirmed it: off, then on again.
            SettingsHubTest.click(hub, "Панель громкости");
            SettingsHubTest.click(hub, "Панель громкости");
            // Waits until the row's label shows the custom panel as on, which happens after the
            // ADB steps finish.
            UpdateCheckTest.await(() -> SettingsHubTest.find(hub.getWindow().getDecorView(), "Своя панель громкости") != null);
            assertTrue(adbd.shell("cmd overlay list").contains("[x] " + VolumePanelSuppressor.OVERLAY_ID + "\n"));
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(service));
        Intent started;
        // Skips other started services until the bridge appears; this assumes the bridge was
        // started.
        do started = shadowOf(app).getNextStartedService(); while (!service.equals(started.getComponent()));

        ServiceController<VolumePanelBridgeService> bridge =
                Robolectric.buildService(VolumePanelBridgeService.class, started).create().startCommand(0, 1);
        TvManager.reset();
        // The panel reads the vendor volume, so 35 set here is the number the panel should show.
        TvManager.getInstance().getAudioManager(app).setVolume(35);
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Counts the hub's windows first, so the window added by the broadcast is at that index.
        int hubWindows = windowManager.getViews().size();
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = windowManager.getViews();
        assertEquals(hubWindows + 1, windows.size());
        // The panel's first child is the text line with the vendor volume.
        String shown = ((TextView) ((ViewGroup) windows.get(hubWindows)).getChildAt(0)).getText().toString();
        assertEquals("Громкость  35", shown);
        bridge.destroy();

        // A third click turns the mode off, disabling both components and stopping the bridge
        // service.
        SettingsHubTest.click(hub, "Панель громкости");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(service));
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void switchingOnReconcilesTheOverlayOverAdbAndReportsAMissingTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences state = app.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
        SettingsHubActivity hub = Robolectric.buildActivity(SettingsHubActivity.class).setup().get();
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            // A first start wants the custom panel but has not confirmed it: off, then on again.
            SettingsHubTest.click(hub, "Панель громкости");
            SettingsHubTest.click(hub, "Панель громкости");
            // This test installs no TVService package, so the "pm path" query the toggle sends
            // finds nothing.
            adbd.awaitCommand("pm path com.jamdeo.tv.service", 20_000);
            // The device lacks the TVService package, so the mode stays off with the reason kept, and the row shows it.
            UpdateCheckTest.await(() -> SettingsHubTest.subtitle(hub, "Панель громкости").startsWith("target отсутствует"));
            // The subtitle is exactly the stored error text.
            assertEquals(state.getString(VolumePanelMode.PREF_ERROR, ""), SettingsHubTest.subtitle(hub, "Панель громкости"));
            // The mode is still wanted but not active, and the suppressor reports no maintenance
            // needed.
            assertTrue(VolumePanelMode.isDesired(app));
            assertFalse(VolumePanelMode.isActive(app));
            assertFalse(VolumePanelSuppressor.needsMaintenance(state, true));
        }
    }
}
