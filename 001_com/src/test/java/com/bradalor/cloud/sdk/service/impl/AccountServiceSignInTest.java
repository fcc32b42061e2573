/*
 * Runs the account service's signIn, obtained from HiCloudServiceFactory, against an
 * AccountStandIn server. The server accepts one app key and signs its replies with the keys that
 * CloudKeys.install sets up. It starts before each test and shuts down after it. The tests cover a
 * successful sign-in, a refused app key, and a reply whose signature no longer matches the
 * installed key.
 */
package com.bradalor.cloud.sdk.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradalor.cloud.sdk.bean.account.SignonReplyInfo;
import com.bradalor.cloud.sdk.factory.HiCloudServiceFactory;
import com.bradalor.cloud.standin.AccountStandIn;
import com.bradalor.cloud.standin.CloudKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * Sign-in as InstallUtils.getToken asks for it, through the factory, against the account stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountServiceSignInTest {
    private AccountStandIn mServer;

    @Before
    public void setUp() throws Exception {
        // Only "app-key" is allowed, so a sign-in with any other key is refused.
        mServer = new AccountStandIn(CloudKeys.install()).allowApp("app-key");
        mServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    /**
     * Sends the same parameters on every call with only the app key varying; devSerial, loginName
     * and password are empty strings.
     */
    private static SignonReplyInfo signIn(String appKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("appSecret", "secret");
        params.put("deviceId", "dev-1");
        params.put("devSerial", "");
        params.put("loginName", "");
        params.put("password", "");
        return HiCloudServiceFactory.getHiCloudAccountService().signIn("anony-auth.smartbox.example", false, params);
    }

    @Test
    public void signInGetsTheTokenTheServerIssued() {
        SignonReplyInfo reply = signIn("app-key");
        assertEquals(0, reply.getReply());
        assertTrue(mServer.isIssued(reply.getToken()));
        assertEquals("dev-1", mServer.signIns().get(0).get("deviceId"));
        // The empty password is not among the sign-in parameters the server recorded.
        assertEquals(false, mServer.signIns().get(0).containsKey("password"));
    }

    @Test
    public void refusedSignInCarriesTheServersError() {
        SignonReplyInfo reply = signIn("other-key");
        assertEquals(1, reply.getReply());
        // The refusal comes back as reply 1, with the server's error code carried into the bean's
        // error.
        assertEquals("100009", reply.getError().getErrorCode());
    }

    @Test
    public void replyNotSignedWithTheCloudsKeyIsRefused() throws Exception {
        CloudKeys.install(); // the app now holds another cloud's key
        SignonReplyInfo reply = signIn("app-key");
        assertEquals(1, reply.getReply());
        // A signature mismatch is not thrown. It comes back as reply 1 with error code "000000"
        // and the exception's name in the error name.
        assertEquals("000000", reply.getError().getErrorCode());
        assertTrue(reply.getError().getErrorName(), reply.getError().getErrorName().contains("SignatureException"));
    }
}
