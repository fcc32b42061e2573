package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.keylab.speech.core.AiCoreStandIn;
import com.zalmevik.baselibrary.utils.CheckAppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command for 001 (not part of the test run: no *Test name): on a 1920x1080 TV with the
 * wifi display app, Robolectric builds ShareCenterApplication and the manifest's launcher entry;
 * offline, the entry screen shows its built-in entries, and its window is drawn to
 * target/new-entrance.png.
 * mvn -B -o test -pl 001_com -am -Dtest=EntranceStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class EntranceStart {
    @Test
    public void start() throws Exception {
        Application app = startTv(false, false);
        Intent launch = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
        assertEquals(NewEntranceActivity.class.getName(), launch.getComponent().getClassName());
        Activity entrance = Robolectric.buildActivity(NewEntranceActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        View window = entrance.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/new-entrance.png");
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("NewEntranceActivity started; screenshot " + png.getAbsolutePath()
                + " (" + picture.getWidth() + "x" + picture.getHeight() + ")");
    }

    /**
     * The TV the app starts on: the wifi display app installed, USB cast as asked, the voice core
     * answering; then ShareCenterApplication starts (its built-in entry list is ready) and the
     * network is up (ethernet) or down.
     */
    static Application startTv(boolean usbCast, boolean online) throws Exception {
        PackageInfo wifiDisplay = new PackageInfo();
        wifiDisplay.packageName = "com.zalmevik.wifidisplay";
        shadowOf(((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager())
                .installPackage(wifiDisplay);
        ShadowSystemProperties.override("ro.his.tv.usbcast_support", usbCast ? "1" : "0");
        // a new process: no entry list, miracast type and package list read yet
        ShareCenterApplication.sMainBannerList = null;
        ShareCenterApplication.sMiracastType = -1;
        ReflectionHelpers.setStaticField(CheckAppUtil.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ShareCenterApplication.class, app.getClass());
        // onCreate fills the list on its executor (real time: Robolectric's clock stands still here)
        for (long end = System.currentTimeMillis() + 3_000; ShareCenterApplication.sMainBannerList == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        if (ShareCenterApplication.sMainBannerList == null) {
            // the Application was made before the reset above: fill the list as its onCreate does
            ShareCenterApplication.getRecyclerCacheData();
        }
        assertNotNull(ShareCenterApplication.sMainBannerList);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).clearAllNetworks();
        NetworkInfo ethernet = null;
        if (online) {
            ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET");
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ethernet);
        }
        shadowOf(cm).setActiveNetworkInfo(ethernet);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.zalmevik.speech.core.STARTSERVICE").setPackage("com.keylab.speech.core.vidaa"),
                new ComponentName("com.keylab.speech.core.vidaa", "com.keylab.speech.core.AiCoreService"),
                new AiCoreStandIn());
        return app;
    }
}
