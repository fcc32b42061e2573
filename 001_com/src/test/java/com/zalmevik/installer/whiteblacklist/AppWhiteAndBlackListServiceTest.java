/*
 * Runs the list service with an app key that the sign-in server refuses, and checks that nothing
 * is written to Settings.Global and that the refusal is logged. setUp starts an account server
 * that admits one app id and a param server holding two package lists, then builds the HTTP API
 * and swaps the cached token for an empty TokenInfo. tearDown shuts both servers down.
 * runListService plays the part of the platform: it finds the started intent, builds the service,
 * and runs its worker looper.
 */
package com.zalmevik.installer.whiteblacklist;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bradalor.cloud.standin.AccountStandIn;
import com.bradalor.cloud.standin.CloudKeys;
import com.bradalor.cloud.standin.ParamStandIn;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.zalmevik.installer.utils.InstallUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * The install white/black list as ShareCenterApplication asks for it: InstallUtils.getWhiteAndBlackList
 * starts AppWhiteAndBlackListService, which signs in (AccountStandIn) and fetches the lists
 * (ParamStandIn) into Settings.Global.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppWhiteAndBlackListServiceTest {
    private AccountStandIn mAccount;
    private ParamStandIn mParams;

    @Before
    public void setUp() throws Exception {
        CloudKeys keys = CloudKeys.install();
        mAccount = new AccountStandIn(keys).allowApp("YOUR_APP_ID");
        mParams = new ParamStandIn(keys, mAccount).lists("com.bad.app", "com.good.app");
        mAccount.start();
        mParams.start();
        // the app's HTTP API as built after the param server's certificate exists, and no token
        // kept from an earlier sign-in in this JVM
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig());
        Field token = InstallUtils.class.getDeclaredField("sTokenInfo");
        token.setAccessible(true);
        // A fresh TokenInfo replaces whatever token the static field held, so sign-in is attempted
        // anew.
        token.set(null, new TokenInfo());
    }

    @After
    public void tearDown() throws Exception {
        mAccount.shutdown();
        mParams.shutdown();
    }

    /**
     * InstallUtils only starts the service; this helper finds the intent carrying appKey and runs
     * the service until its queued work is done before returning.
     */
    private static void runListService(String appKey) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InstallUtils.getWhiteAndBlackList(app, appKey, "YOUR_APP_SECRET");
        Intent intent = shadowOf(app).getNextStartedService();
        // Intents that carry another app_key are skipped until the one for this call turns up.
        while (!appKey.equals(intent.getStringExtra("app_key"))) {
            intent = shadowOf(app).getNextStartedService(); // past the app's own start-up request
        }
        AppWhiteAndBlackListService service = Robolectric.buildService(AppWhiteAndBlackListService.class, intent)
                .create().startCommand(0, 1).get();
        // IntentService handles intents on its own looper, held in the private mServiceLooper
        // field; idling that looper runs the queued work and waits for it.
        Field looper = android.app.IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) looper.get(service)).idle();
    }

    @Test
    public void refusedSignInWritesNothingAndLogs() throws Exception {
        runListService("unknown-app");
        // A refused sign-in leaves the blacklist setting unset.
        assertNull(Settings.Global.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                JuCloudConstants.SETTINGS_INSTALL_BLACKLIST));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppGetListService")) {
            // One log line under that tag containing the message is enough.
            logged |= item.msg.contains("do not get token");
        }
        assertTrue(logged);
    }
}
