/*
 * Checks under Robolectric that NewEntranceActivity's screen_lab view follows the dongle state
 * reported by a UhdService. Before the TV starts, the test loads screen_lab.json into the content
 * server. It also installs a ucast package whose support_aisplitcast metadata is 1, and sets
 * ro.vt.point_remote_controller. Binds to the service's package and class are then routed to a
 * UhdService built in the test. After UhdManager's saved context and listeners are cleared, the
 * activity is built. The test waits for the activity's MouseHelper to fill its synchronized list,
 * then flips setDonglePlugged on and off.
 */
package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.vt.uhd.sdk.Constant;
import com.vt.uhd.sdk.UhdManager;
import com.vt.uhd.svc.UhdService;
import com.zalmevik.multiscreen.screenhelper.mouse.MouseHelper;
import com.zalmevik.multiscreen.standin.ContentStandIn;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screen-lab button on a TV with the pointing remote and a ucast app that shares the mouse:
 * it shows only while the remote-control service reports the air-mouse dongle plugged.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ScreenLabButtonTest {

    @Test
    public void screenLabButtonFollowsTheDongle() throws Exception {
        // The server is loaded with the screen_lab document that MouseHelper reads later in the
        // test.
        ContentStandIn server = CloudContentTest.contentUp().load(new File("src/test/resources/content/screen_lab.json"));
        try {
            PackageInfo ucast = new PackageInfo();
            ucast.packageName = "com.ms.ucast.ucastapp";
            ucast.applicationInfo = new ApplicationInfo();
            ucast.applicationInfo.packageName = ucast.packageName;
            ucast.applicationInfo.metaData = new Bundle();
            ucast.applicationInfo.metaData.putInt("support_aisplitcast", 1);
            // The package is installed before startTv, so it is already present when the
            // application starts.
            shadowOf(((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager())
                    .installPackage(ucast);
            // The property is set before the application and the activity exist, so any read
            // during their start returns 1.
            ShadowSystemProperties.override("ro.vt.point_remote_controller", "1");
            android.app.Application app = EntranceStart.startTv(false, true);
            UhdService service = Robolectric.buildService(UhdService.class).create().get();
            // Any bindService call whose intent names Constant.PKG and Constant.SVC receives this
            // service's binder, so the client talks to the UhdService built in the test.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setClassName(Constant.PKG, Constant.SVC),
                    new ComponentName(Constant.PKG, Constant.SVC), service.onBind(null));
            // a new process: the manager binds again with this Application
            ReflectionHelpers.setField(UhdManager.getInstance(null), "mContextRef", null);
            ((List<?>) ReflectionHelpers.getField(UhdManager.getInstance(null), "mListeners")).clear();

            NewEntranceActivity entrance = Robolectric.buildActivity(NewEntranceActivity.class).setup().get();
            View lab = entrance.findViewById(R.id.screen_lab);
            // bound and online: MouseHelper reads the lab switch from the content server (its guide picture first)
            MouseHelper mouse = ReflectionHelpers.getField(entrance, "mMouseHelper");
            // Polls for up to 10 seconds of uptime, draining the main looper every 20 ms, until
            // the list has an entry. It stops silently at the deadline.
            for (long end = SystemClock.uptimeMillis() + 10_000; mouse.getSynchronizedList().isEmpty()
                    && SystemClock.uptimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The extra 100 ms and the idle after it let any remaining reply work post its result
            // before the first check.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, lab.getVisibility());

            // Each state change is followed by an idle, so whatever the change posts to the main
            // looper runs before the visibility check.
            service.setDonglePlugged(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, lab.getVisibility());

            service.setDonglePlugged(false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, lab.getVisibility());
        } finally {
            // This is in finally, so the server stops even when an assertion fails.
            server.shutdown();
        }
    }
}
