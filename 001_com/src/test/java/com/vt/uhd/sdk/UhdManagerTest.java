/*
 * Checks that the manager singleton binds its service, reports availability to its state
 * listeners, and forwards status changes to its message listeners, which are read back through
 * MouseUtils. The first test registers the service's binder for the manager's intent, resets the
 * singleton's context and listeners through reflection, and idles the main looper so the bind
 * completes before it changes status on the service object. The second test asks for a firmware
 * upgrade from a path that does not exist and expects error code 7 through the listener.
 */
package com.vt.uhd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vt.sdk.base.IBaseManagerStateListener;
import com.vt.uhd.sdk.listener.IMessageListener;
import com.vt.uhd.sdk.ota.IUpgradeListener;
import com.vt.uhd.svc.UhdService;
import com.zalmevik.multiscreen.screenhelper.mouse.MouseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** UhdManager as MouseHelper and MouseUtils drive it, against the stand-in UhdService. */
@RunWith(RobolectricTestRunner.class)
public class UhdManagerTest {

    @Test
    public void bindsTheServiceAndForwardsItsStatusChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UhdService service = Robolectric.buildService(UhdService.class).create().get();
        ComponentName cn = new ComponentName(Constant.PKG, Constant.SVC);
        // bindService for an intent naming Constant.PKG and Constant.SVC now connects to this
        // service object's binder, so calls made through the manager reach this same instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(Constant.PKG, Constant.SVC), cn, service.onBind(null));
        // The singleton outlives earlier tests' Application: a new process binds again.
        ReflectionHelpers.setField(UhdManager.getInstance(null), "mContextRef", null);
        ((List<?>) ReflectionHelpers.getField(UhdManager.getInstance(null), "mListeners")).clear();

        // One-element arrays let the anonymous listeners write results that the test reads
        // afterwards.
        final boolean[] available = {false};
        UhdManager manager = UhdManager.getInstance(app);
        manager.addBaseManagerStateListener(new IBaseManagerStateListener() {
            @Override public void onServiceAvailable() { available[0] = true; }
            @Override public void onServiceUnavailable() { available[0] = false; }
        });
        final List<String> events = new ArrayList<>();
        manager.addMsgListener(new IMessageListener() {
            @Override public void onBuzzerStatus(byte msg) { }
            @Override public void onLowBattery(byte msg) { }
            @Override public void onAirMouseStatus(byte msg) { events.add("air" + msg); }
            @Override public void onLightRequested(byte msg) { }
            @Override public void onBleStatus(byte msg) { events.add("ble" + msg); }
            @Override public void onTouchGesture(String msg) { }
        });
        // Before the looper runs, the bind has not connected yet, and the dongle reads as
        // unplugged.
        assertFalse(manager.isDonglePlugged());
        // Idling delivers the connection, after which the state listener has been told the service
        // is available.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(available[0]);
        assertFalse(MouseUtils.INSTANCE.isDonglePlugged(manager));
        service.setDonglePlugged(true);
        assertTrue(MouseUtils.INSTANCE.isDonglePlugged(manager));
        service.setAirMouseStatus((byte) 1);
        assertTrue(MouseUtils.INSTANCE.isAirMouseOpen(manager));
        assertFalse(MouseUtils.INSTANCE.isBleConnected(manager));
        // pairRC returns true, and from then on BLE reads as connected.
        assertTrue(manager.pairRC());
        assertTrue(MouseUtils.INSTANCE.isBleConnected(manager));
        // Robolectric connects once per bindService call (the manager rebinds while unbound), so
        // each event may arrive more than once.
        assertTrue(events.contains("air1") && events.contains("ble1"));
    }

    @Test
    public void unreadableFirmwareIsReportedWithCode7() {
        final int[] code = {0};
        // The listener keeps the code passed to onError, and the assertion runs right after the
        // call, so the error must be reported before upgradeFirmware returns.
        UhdManager.getInstance(null).upgradeFirmware("/nonexistent/fw.bin", 1, new IUpgradeListener.Stub() {
            @Override public void onError(int c, String msg) { code[0] = c; }
        });
        assertEquals(7, code[0]);
    }
}
