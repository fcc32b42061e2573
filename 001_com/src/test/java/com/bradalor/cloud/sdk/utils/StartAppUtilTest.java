/*
 * Robolectric tests that call StartAppUtil.startApp with JSON launch entries, then read the shadow
 * activity and application to see which intent or broadcast came out. Each test builds a fresh
 * Activity. The first test installs the target package on the shadow package manager between two
 * calls, so one entry gives a store intent first and a component intent second. Both entry forms
 * are covered: the newer one, with a startupUrl array of typed key/value pairs, and the older flat
 * one, with startupCommand.
 */
package com.bradalor.cloud.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartAppUtilTest {
    // FileTransActivity's WPS_INSTALL_JSON_AND_OPEN
    private static final String WPS = "{\"startupType\": 4,\"startupUrl\": ["
            + "{\"key\": \"startupType\",\"value\": 1,\"type\": \"int\" },"
            + "{\"key\": \"packageName\",\"value\": \"cn.wps.moffice_i18n_TV\",\"type\": \"String\"},"
            + "{\"key\": \"className\",\"value\": \"cn.wps.moffice.documentmanager.PreStartActivity2\",\"type\": \"String\"},"
            + "{\"key\": \"uri\",\"value\": \"\",\"type\": \"String\"},"
            + "{\"key\": \"downType\",\"value\": 1,\"type\": \"int\"}]}";

    @Test
    public void startsAnInstalledAppAndSendsAMissingOneToTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing is installed yet, so the expected result is a store details intent for the
        // package with auto-download set, not a launch.
        StartAppUtil.startApp(activity, WPS);
        Intent missing = shadowOf(activity).getNextStartedActivity();
        assertEquals("himarket://details?id=cn.wps.moffice_i18n_TV&isAutoDownload=1", missing.getDataString());

        // Installing a PackageInfo with only packageName set is enough for the second call to take
        // the launch path. The expected intent targets the package and class given in the entry.
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_i18n_TV";
        shadowOf(activity.getPackageManager()).installPackage(wps);
        StartAppUtil.startApp(activity, WPS);
        assertEquals(new ComponentName("cn.wps.moffice_i18n_TV", "cn.wps.moffice.documentmanager.PreStartActivity2"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aThreePartPlatformVersionFourSwitchesSiloInsteadOfCrashing() {
        // The value has three dot-separated parts and a leading 4. The expected outcome is a silo
        // switch rather than a failure.
        ShadowSystemProperties.override("ro.product.vidaa.version", "4.0.1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartAppUtil.startApp(activity, WPS);
        // Null means no activity was started at all. The first broadcast recorded on the
        // application must carry the silo switch action.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("com.jamdeo.tv.policy.SILO_SWITCH_EVENT",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void oldActivityAndActionEntriesWithoutJsonStartupUrlStillStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_i18n_TV";
        shadowOf(activity.getPackageManager()).installPackage(wps);

        // Old flat entry with startupType 1: startupCommand holds the activity class, and the
        // expected intent is an explicit package-plus-class component.
        StartAppUtil.startApp(activity, "{\"startupType\":1,\"packageName\":\"cn.wps.moffice_i18n_TV\","
                + "\"startupCommand\":\"cn.wps.moffice.documentmanager.PreStartActivity2\"}");
        assertEquals(new ComponentName("cn.wps.moffice_i18n_TV", "cn.wps.moffice.documentmanager.PreStartActivity2"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // The startupType 3 form: startupCommand is an intent action and startupUrl is a plain
        // string, which must arrive as the started intent's data.
        StartAppUtil.startApp(activity, "{\"startupType\":3,\"packageName\":\"cn.wps.moffice_i18n_TV\","
                + "\"startupCommand\":\"android.intent.action.VIEW\",\"startupUrl\":\"wps://open\"}");
        assertEquals("wps://open", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
