/*
 * Calls six services from HiCloudServiceFactory against a MockWebServer. Its dispatcher answers
 * every request with mReply as the body and mReply's signature under the test key in X-Sign-For.
 * setUp installs fresh keys and the dispatcher. Each test then starts the server, either on a free
 * localhost port through domain or on port 80 of a fixed host for the launcher call, and calls one
 * service method. It takes the recorded request and checks its path, query or body and signing
 * header, and checks that the service returns the reply body as received or parsed into a bean.
 */
package com.bradalor.cloud.sdk.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradalor.cloud.sdk.bean.wallpaper.ThemeHotWordReply;
import com.bradalor.cloud.sdk.factory.HiCloudServiceFactory;
import com.bradalor.cloud.standin.CloudKeys;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The six service implementations, each reached through HiCloudServiceFactory,
 * against a loopback server that answers with a reply signed by the cloud's (test) key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudServiceImplTest {
    private final MockWebServer mServer = new MockWebServer();
    private CloudKeys mKeys;
    /**
     * This field is volatile because the dispatcher reads it on the server's thread while a test
     * may assign it on the test thread. A test must set it before the call it affects.
     */
    private volatile String mReply = "{\"resultCode\":0}";

    @Before
    public void setUp() throws Exception {
        mKeys = CloudKeys.install();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // The reply is signed at dispatch time, so a test that changes mReply still
                    // gets a matching signature.
                    return new MockResponse().setHeader("X-Sign-For", mKeys.sign(mReply)).setBody(mReply);
                } catch (Exception e) {
                    // If signing fails, the client receives HTTP 500 and the test's later
                    // assertions fail.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    /**
     * The server is started here rather than in setUp, so a test that needs another address can
     * start it itself. Port 0 binds any free port, and the returned host:port is the domain passed
     * to each service.
     */
    private String domain() throws Exception {
        mServer.start(InetAddress.getByName("localhost"), 0);
        return "localhost:" + mServer.getPort();
    }

    private static HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", "dev-1");
        return params;
    }

    /**
     * Flattens the request URL's query to one value per name, since queryParameter gives the first
     * value. This is the map form the signature helpers take.
     */
    private static Map<String, String> query(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        Map<String, String> query = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            query.put(name, url.queryParameter(name));
        }
        return query;
    }

    @Test
    public void voiceBoxGetSendsTheMd5SignedQuery() throws Exception {
        String reply = HiCloudServiceFactory.getVoiceBoxApiService().getMainPage(domain(), false, params());
        RecordedRequest request = mServer.takeRequest();
        assertEquals("/voiceBoxApi/getMainPage", request.getRequestUrl().encodedPath());
        // The header must equal the MD5 signature of the query map as the server received it.
        assertEquals(HiCloudKey.encyptMapMD5(query(request)), request.getHeader("X-Sign-For"));
        assertEquals(mReply, reply);
    }

    @Test
    public void webAppStoreGetSendsItsParams() throws Exception {
        String reply = HiCloudServiceFactory.getWebAppStoreApiService().getRelatedApps(domain(), false, params());
        RecordedRequest request = mServer.takeRequest();
        assertEquals("/webAppStoreApi/getRelatedApps", request.getRequestUrl().encodedPath());
        assertEquals("dev-1", request.getRequestUrl().queryParameter("deviceId"));
        assertEquals(mReply, reply);
    }

    @Test
    public void voiceGetIsRsaSigned() throws Exception {
        String reply = HiCloudServiceFactory.getVoiceService().getCodeAuthUrl(domain(), false, params());
        // "sign" names the query parameter that holds the RSA signature mKeys verifies.
        assertTrue(mKeys.isSigned(query(mServer.takeRequest()), "sign"));
        assertEquals(mReply, reply);
    }

    @Test
    public void vipUploadPostsTheJsonWithItsMd5() throws Exception {
        String json = "{\"history\":[1]}";
        String reply = HiCloudServiceFactory.getVIPCloudService().playHistoryUpload(domain(), false, json);
        RecordedRequest request = mServer.takeRequest();
        assertEquals("/vip/playHistoryUpload", request.getRequestUrl().encodedPath());
        // The JSON is posted as the raw body, and the header carries its MD5.
        assertEquals(json, request.getBody().readUtf8());
        assertEquals(HiCloudKey.encyptStringMD5(json), request.getHeader("X-Sign-For"));
        assertEquals(mReply, reply);
    }

    @Test
    public void wallPaperReplyIsParsedIntoItsBean() throws Exception {
        // Set before the call so the dispatcher returns this body. The wallpaper service parses it
        // into the bean instead of returning the string.
        mReply = "{\"response\":{\"resultCode\":0,\"count\":1,\"hotWords\":[{\"hotWord\":\"sea\"}]}}";
        ThemeHotWordReply reply = HiCloudServiceFactory.getWallPaperService().getThemeHotWord(domain(), false, params());
        assertEquals("/wallpaper/getThemeHotWord", mServer.takeRequest().getRequestUrl().encodedPath());
        assertEquals(0, reply.getResultCode());
        assertEquals("sea", reply.getHotWord().get(0));
    }

    @Test
    public void launcherConfigGoesToTheDefaultDomainWithItsSign() throws Exception {
        // getSystemConfig takes no domain, so the server binds port 80 on the host the service
        // calls by default.
        mServer.start(InetAddress.getByName("api.cloudtv.example"), 80);
        String reply = HiCloudServiceFactory.getLauncherService().getSystemConfig("{\"a\":\"1\"}", true, "s1", null);
        RecordedRequest request = mServer.takeRequest();
        assertEquals("/launcher/getSystemConfig", request.getRequestUrl().encodedPath());
        // The sign passed as the third argument is sent unchanged in the header.
        assertEquals("s1", request.getHeader("X-Sign-For"));
        assertEquals("{\"a\":\"1\"}", request.getBody().readUtf8());
        assertEquals(mReply, reply);
    }
}
