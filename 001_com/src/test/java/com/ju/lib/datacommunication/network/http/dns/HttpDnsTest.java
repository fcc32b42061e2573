/*
 * Tests the HTTP library's HTTP-DNS. Each api() turns it on with a device id and a per-test cache
 * folder, so cloud host names are looked up through GslbStandIn before connecting to the
 * MockWebServer. Three cases are covered: a disk cache that outlives the lookup service, a fresh
 * lookup after a connect failure, and a fallback to the system resolver when no lookup service
 * answers. tearDown turns HTTP-DNS off again on the shared config.
 */
package com.ju.lib.datacommunication.network.http.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HttpException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * HTTP-DNS as HttpDnsMIX turns it on: cloud hosts resolved through the GSLB stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone: the app's start-up would look up its own hosts too
public class HttpDnsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Tests that need it set an answer and start it. The last test never starts it.
     */
    private final GslbStandIn gslb = new GslbStandIn();
    private final MockWebServer server = new MockWebServer();
    private File cacheDir;

    @Before
    public void setUp() throws IOException {
        server.start();
        // Lives under the TemporaryFolder, so cached answers from one test are gone in the next.
        cacheDir = new File(tmp.getRoot(), "hostcache");
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
        gslb.shutdown();
        // Turns HTTP-DNS off with an empty id and no cache folder, undoing what api() set on the
        // shared config.
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig().setHttpDns(false, "", null));
    }

    private IHttpApi api() {
        return HttpManager.setupHttpApi(HttpManager.obtainHttpConfig().setConnectTimeOut(2000).setReadTimeOut(2000)
                .setHttpDns(true, "device-1", cacheDir));
    }

    private String serverIp() throws IOException {
        // The address the server listens on, handed to the lookup service as the answer for the
        // test host.
        return InetAddress.getByName(server.getHostName()).getHostAddress();
    }

    @Test
    public void resolvedHostIsCachedOnDiskAndServedWhileGslbIsDown() throws Exception {
        gslb.answer("cdn.tvcloud.example", serverIp()).start();
        String url = "http://cdn.tvcloud.example:" + server.getPort() + "/c";
        server.enqueue(new MockResponse().setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        assertEquals("one", api().get().url(url).execute().getBody().string());
        // One lookup so far, and the answer is stored in a file named after the host inside
        // cacheDir.
        assertEquals(1, gslb.getLookupCount());
        assertTrue(new File(cacheDir, "cdn.tvcloud.example").isFile());
        // With the lookup service stopped, the second request can only resolve through the disk
        // cache.
        gslb.shutdown();
        assertEquals("two", api().get().url(url).execute().getBody().string());
    }

    @Test
    public void reportedConnectFailureMakesNextLookupAskAgain() throws Exception {
        gslb.answer("down.tvcloud.example", serverIp()).start();
        String url = "http://down.tvcloud.example:" + server.getPort() + "/d";
        // The host still resolves, but connecting fails because the server is stopped.
        server.shutdown();
        IHttpApi api = api();
        for (int i = 1; i <= 2; i++) {
            try {
                api.get().url(url).execute();
                fail();
            } catch (HttpException e) {
                assertEquals(1001, e.getCode());
            }
            // The count grows by one per failed request, so each connect failure makes the next
            // request ask again instead of reusing the answer.
            assertEquals(i, gslb.getLookupCount());
        }
    }

    @Test
    public void unreachableGslbFallsBackToSystemResolver() throws Exception {
        // gslb is never started here. The expected body shows the request still reached the server
        // through the system resolver.
        server.enqueue(new MockResponse().setBody("system"));
        String url = "http://sys.tvcloud.example:" + server.getPort() + "/s";
        assertEquals("system", api().get().url(url).execute().getBody().string());
    }
}
