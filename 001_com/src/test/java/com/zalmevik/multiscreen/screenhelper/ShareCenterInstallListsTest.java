/*
 * Checks that starting the application leads to the install list service writing the cloud's
 * lists. The test creates shared keys, an account server and a param server, starts both servers
 * and resets InstallUtils' token. Only then does it fetch the application and poll the
 * application's started services for AppWhiteAndBlackListService. The captured intent is replayed
 * into a service built in the test. Once that service's own looper is drained, the black list and
 * the white list must be in Settings.Global exactly as the param server serves them.
 */
package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.bradalor.cloud.standin.AccountStandIn;
import com.bradalor.cloud.standin.CloudKeys;
import com.bradalor.cloud.standin.ParamStandIn;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.zalmevik.installer.utils.InstallUtils;
import com.zalmevik.installer.whiteblacklist.AppWhiteAndBlackListService;
import com.zalmevik.installer.whiteblacklist.TokenInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShareCenterApplication's start asks for the install white/black list: the service it starts signs
 * in (AccountStandIn) and writes the param server's lists (ParamStandIn) to Settings.Global.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareCenterInstallListsTest {
    /**
     * Servers created by the test; tearDown shuts both down.
     */
    private AccountStandIn mAccount;
    private ParamStandIn mParams;

    @After
    public void tearDown() throws Exception {
        mAccount.shutdown();
        mParams.shutdown();
    }

    @Test
    public void appStartWritesTheCloudsInstallLists() throws Exception {
        CloudKeys keys = CloudKeys.install();
        mAccount = new AccountStandIn(keys).allowApp("YOUR_APP_ID");
        // The param server uses the same keys and the account server. By the checks at the end,
        // com.bad.app comes back as the black list and com.good.app as the white list.
        mParams = new ParamStandIn(keys, mAccount).lists("com.bad.app", "com.good.app");
        mAccount.start();
        mParams.start();
        // a new process: no token kept from an earlier sign-in in this JVM
        ReflectionHelpers.setStaticField(InstallUtils.class, "sTokenInfo", new TokenInfo());

        // With LazyApplication on, the application is created at this first access, so its start
        // runs after the servers are up and the token is reset.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ShareCenterApplication.class, app.getClass());
        Intent listRequest = null;
        // Polls every 50 ms for up to 10 seconds, rescanning all recorded service starts each
        // round. If more than one start matches, the last one is kept.
        for (long end = SystemClock.uptimeMillis() + 10_000; listRequest == null && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(50);
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                if (AppWhiteAndBlackListService.class.getName().equals(started.getComponent().getClassName())) {
                    listRequest = started;
                }
            }
        }
        assertNotNull(listRequest);

        // the HTTP API as built once the param server's certificate exists
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig());
        AppWhiteAndBlackListService service = Robolectric.buildService(AppWhiteAndBlackListService.class, listRequest)
                .create().startCommand(0, 1).get();
        // The service handles its start on its own looper, which is read from mServiceLooper.
        // Draining that looper runs the work, so the settings can be read straight after.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        assertEquals("com.bad.app", Settings.Global.getString(app.getContentResolver(), "install_black_list"));
        assertEquals("com.good.app", Settings.Global.getString(app.getContentResolver(), "install_white_list"));
    }
}
