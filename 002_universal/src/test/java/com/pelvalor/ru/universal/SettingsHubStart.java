package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command for 002 (not part of the test run: no *Test name): the launcher entry of the
 * manifest starts the app under Robolectric on a 1920x1080 TV screen, the first screen runs, and
 * its window is drawn to target/settings-hub.png.
 * mvn -B -o test -pl 002_universal -am -Dtest=SettingsHubStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsHubStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
        assertEquals(SettingsHubActivity.class.getName(), launch.getComponent().getClassName());
        Activity hub = Robolectric.buildActivity(SettingsHubActivity.class, launch).setup().get();
        // A TV window is never in touch mode; Robolectric's starts in it, so the focus the screen asks
        // for at creation is given the way the window gives it on the first remote key.
        hub.getWindow().getDecorView().getViewRootImpl().touchModeChanged(false);
        hub.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        hub.getWindow().getDecorView().restoreDefaultFocus();
        ShadowLooper.idleMainLooper();
        View window = hub.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/settings-hub.png");
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("SettingsHubActivity started; screenshot " + png.getAbsolutePath()
                + " (" + picture.getWidth() + "x" + picture.getHeight() + ")");
    }
}
