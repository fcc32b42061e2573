/*
 * Checks SettingPageActivity's miracast switch row. While the switch is off, a click turns it on
 * and broadcasts status "open". While it is on, a click opens a confirmation dialog, and only the
 * dialog's confirm button turns it off and broadcasts "close". The second test makes WifiManager
 * report the hotspot enabled. A click then shows the hotspot dialog, whose button opens the
 * network settings and leaves the switch off. Both tests start from
 * FileTransActivityTest.tvOnEthernet() with the stored switch at 0, and read the state back
 * through Common.getMiracastSwitchStatus.
 */
package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.qualeren.widget.tvwidget.HiAnimSwitch;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.widget.NetWorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingPageActivityTest {

    /**
     * Takes the last broadcast the app sent, asserts its action and returns its status extra. If
     * nothing was broadcast, get(-1) throws IndexOutOfBoundsException.
     */
    private static String lastStatus(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.zalmevik.action.SCREEN_HELPER_STATUS", last.getAction());
        return last.getStringExtra("status");
    }

    @Test
    public void miracastSwitchIsStoredAndBroadcast() {
        Application app = FileTransActivityTest.tvOnEthernet();
        // Storing 0 makes the switch start off, whatever an earlier test left.
        Settings.Global.putInt(app.getContentResolver(), "muti_screen_miracast_switch", 0);
        SettingPageActivity activity = Robolectric.buildActivity(SettingPageActivity.class).setup().get();

        activity.findViewById(R.id.switch_miracast_layout).performClick();
        // From off, one click turns the switch on directly, with no dialog.
        assertTrue(Common.getMiracastSwitchStatus(app));
        assertEquals("open", lastStatus(app));

        // Switching miracast off goes through the confirmation dialog, which asks that question.
        activity.findViewById(R.id.switch_miracast_layout).performClick();
        // The switch is still on after the second click, because the change waits for the dialog.
        assertTrue(Common.getMiracastSwitchStatus(app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Выключить Miracast?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView confirm = dialog.findViewById(R.id.confirm);
        assertEquals("Выключить", confirm.getText().toString());
        confirm.performClick();
        // Idling after confirm runs any work the click posted before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Common.getMiracastSwitchStatus(app));
        // The switch shown in the row, checkbox1, must follow the stored value too.
        assertFalse(((HiAnimSwitch) activity.findViewById(R.id.switch_miracast_layout)
                .findViewById(R.id.checkbox1)).isChecked());
        assertEquals("close", lastStatus(app));
    }

    @Test
    public void hotspotOnSendsMiracastToTheHotspotSettings() {
        Application app = FileTransActivityTest.tvOnEthernet();
        Settings.Global.putInt(app.getContentResolver(), "muti_screen_miracast_switch", 0);
        // The TV's hotspot is on: Robolectric's wifi service has no hotspot, so its state is answered here.
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Robolectric's wifi service cannot report a hotspot, so WifiManager's service object is
        // read here to be wrapped.
        Object service = ReflectionHelpers.getField(wifi, "mService");
        // A dynamic proxy over the service's own interfaces answers getWifiApEnabledState with
        // WIFI_AP_STATE_ENABLED and passes every other call to the original object.
        ReflectionHelpers.setField(wifi, "mService", Proxy.newProxyInstance(service.getClass().getClassLoader(),
                service.getClass().getInterfaces(), (proxy, method, args) -> "getWifiApEnabledState"
                        .equals(method.getName()) ? WifiManager.WIFI_AP_STATE_ENABLED : method.invoke(service, args)));
        // Clearing the singleton means the NetWorkManager used next is created after the proxy is
        // in place.
        ReflectionHelpers.setStaticField(NetWorkManager.class, "instance", null);
        try {
            SettingPageActivity activity = Robolectric.buildActivity(SettingPageActivity.class).setup().get();
            activity.findViewById(R.id.switch_miracast_layout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Точка доступа включена", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertEquals("Miracast не работает, пока включена точка доступа телевизора. Выключите её в настройках.",
                    ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            TextView confirm = dialog.findViewById(R.id.confirm);
            assertEquals("Настройки", confirm.getText().toString());
            // The confirm button here is the Settings button.
            confirm.performClick();
            // a TV's hotspot is set in its network settings
            assertEquals("android.settings.NETWORK_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
            // Going to the settings leaves miracast off in storage.
            assertFalse(Common.getMiracastSwitchStatus(app));
        } finally {
            // later tests get a NetWorkManager of their own TV
            ReflectionHelpers.setStaticField(NetWorkManager.class, "instance", null);
        }
    }
}
