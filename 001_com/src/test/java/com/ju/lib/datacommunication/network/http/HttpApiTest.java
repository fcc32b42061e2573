/*
 * Covers request building, error codes, pausing, interceptor order, host rewriting and retries
 * against a MockWebServer. Each test builds its api from the config returned by
 * HttpManager.obtainHttpConfig. Tests that change the pause, retry or interceptor settings put
 * them back on that same config at the end, so later tests start from the defaults.
 */
package com.ju.lib.datacommunication.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The HTTP library as the app uses it: HttpManager.setupHttpApi, then IHttpApi's builders,
 * against a server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    /**
     * One server per test instance. setUp starts it and tearDown shuts it down, so each test sees
     * only its own queued responses and recorded requests.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Builds a new IHttpApi with 2-second connect and read timeouts so failures return quickly.
     * Every other setting is whatever the shared config currently holds.
     */
    private static IHttpApi api() {
        return HttpManager.setupHttpApi(HttpManager.obtainHttpConfig().setConnectTimeOut(2000).setReadTimeOut(2000));
    }

    /**
     * Pairs consecutive arguments into an insertion-ordered map, so parameters go out in the order
     * written. An odd argument count throws ArrayIndexOutOfBoundsException when it reaches the
     * last key.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void getSendsQueryParamsAndHeader() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        // The space in "1 2" is expected to be encoded as +, which gives the request line checked
        // below.
        String body = api().get().url(server.url("/q").toString()).addQueryParams(map("a", "1 2", "b", "x"))
                .addHeader("X-Sign-For", "abc").execute().getBody().string();
        RecordedRequest request = server.takeRequest();
        assertEquals("hello", body);
        assertEquals("GET /q?a=1+2&b=x HTTP/1.1", request.getRequestLine());
        assertEquals("abc", request.getHeader("X-Sign-For"));
    }

    @Test
    public void postStringSendsBodyAndType() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        // The content and contentType reach the server unchanged: the exact JSON text and the
        // Content-Type header.
        api().postString().url(server.url("/p").toString()).content("{\"k\":1}").contentType("application/json").execute();
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("{\"k\":1}", request.getBody().readUtf8());
        assertEquals("application/json", request.getHeader("Content-Type"));
    }

    @Test
    public void postFormSendsEncodedPairs() throws Exception {
        server.enqueue(new MockResponse());
        // Form bodies are URL-encoded in map order, so "x y" becomes x+y and the pairs stay in
        // a-then-b order.
        api().postForm().url(server.url("/f").toString()).params(map("a", "1", "b", "x y")).execute();
        RecordedRequest request = server.takeRequest();
        assertEquals("a=1&b=x+y", request.getBody().readUtf8());
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
    }

    @Test
    public void putSendsByteBody() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201));
        int code = api().put().url(server.url("/u").toString())
                .body(HiRequest.createBody("application/octet-stream", new byte[]{1, 2, 3})).execute().getCode();
        RecordedRequest request = server.takeRequest();
        assertEquals(201, code);
        assertEquals("PUT", request.getMethod());
        assertEquals("010203", request.getBody().readByteString().hex());
    }

    @Test
    public void failedConnectionRaisesIoCode() throws Exception {
        String url = server.url("/").toString();
        // With the server shut down before the call, the URL points at a closed port, and the
        // library must report this as HttpException code 1001.
        server.shutdown();
        try {
            api().get().url(url).execute();
            fail();
        } catch (HttpException e) {
            assertEquals(1001, e.getCode());
        }
    }

    @Test
    public void refusedSignatureRaisesSignatureCode() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"a\":1}"));
        // Both verifySigner overloads return null. That null is expected to surface as code 1003,
        // even though the server answers with an ordinary 200.
        ISignature refusing = new ISignature() {
            @Override
            public String verifySigner(String body) {
                return null;
            }

            @Override
            public String verifySigner(String body, String signHeader) {
                return null;
            }
        };
        try {
            api().get().url(server.url("/s").toString()).signature(refusing).execute();
            fail();
        } catch (HttpException e) {
            assertEquals(1003, e.getCode());
        }
    }

    @Test
    public void pausedRequestWaitsForResume() throws Exception {
        server.enqueue(new MockResponse());
        // PauseWhenStartup holds requests until resumeRequest is called. The request runs on its
        // own thread because execute blocks while paused.
        final IHttpApi api = HttpManager.setupHttpApi(HttpManager.obtainHttpConfig().setPauseNetworkRequestConfig(
                new HttpConfig.PauseNetworkRequestConfig(HttpConfig.PauseNetworkRequestConfig.Mode.PauseWhenStartup, 60000)));
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    api.get().url(server.url("/w").toString()).execute();
                } catch (HttpException e) {
                    throw new AssertionError(e);
                }
            }
        });
        request.start();
        // After waiting 500 ms the server must still have seen nothing. Once resumed, the thread
        // has up to 5 seconds to deliver exactly one request.
        request.join(500);
        assertEquals(0, server.getRequestCount());
        HttpManager.resumeRequest();
        request.join(5000);
        assertEquals(1, server.getRequestCount());
        // Clears the pause setting on the shared config so later tests are not held.
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig().setPauseNetworkRequestConfig(null));
    }

    /**
     * Interceptor that logs its priority and the host of each localhost request, then passes the
     * request on unchanged.
     */
    private static class Recording extends AbsInterceptor {
        private final InterceptorPriority priority;
        private final List<String> log;

        Recording(InterceptorPriority priority, List<String> log) {
            this.priority = priority;
            this.log = log;
        }

        @Override
        protected InterceptorPriority priority() {
            return priority;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            if ("localhost".equals(chain.request().url().host())) { // the test server, not the app's start-up requests
                log.add(priority + " " + chain.request().url().host());
            }
            return chain.proceed(chain.request());
        }
    }

    @Test
    public void interceptorsRunInPriorityOrder() throws Exception {
        server.enqueue(new MockResponse());
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        // NORMAL is added first, yet the expected log lists DYNAMIC_DOMAIN_SELECT first, so order
        // follows priority rather than insertion.
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig()
                .addCustomInterceptor(new Recording(InterceptorPriority.NORMAL, log))
                .addCustomInterceptor(new Recording(InterceptorPriority.DYNAMIC_DOMAIN_SELECT, log)))
                .get().url(server.url("/").toString()).execute();
        // Removes both interceptors from the shared config before asserting, so later tests stay
        // clean even if the assertion fails.
        HttpManager.obtainHttpConfig().getCustomInterceptors().clear();
        assertEquals("[DYNAMIC_DOMAIN_SELECT localhost, NORMAL localhost]", log.toString());
    }

    @Test
    public void cloudHostMovesToSystemDomainOnlyWhenSet() throws Exception {
        // The Host header the server records shows which host name the library put on a request
        // for this URL.
        String url = "http://api.tvcloud.example:" + server.getPort() + "/h";
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        api().get().url(url).execute();
        assertEquals("api.tvcloud.example:" + server.getPort(), server.takeRequest().getHeader("Host"));
        // Once persist.his.domain is set, a newly built api reports that domain, and the same URL
        // goes out with Host vendor-api.test.local. Without the property, the host stays as
        // written.
        ShadowSystemProperties.override("persist.his.domain", "test.local");
        IHttpApi api = api();
        assertEquals("test.local", api.getSystemSettingsHost());
        api.get().url(url).execute();
        assertEquals("vendor-api.test.local:" + server.getPort(), server.takeRequest().getHeader("Host"));
    }

    @Test
    public void retriesAfterFailedAttemptOnlyWithPolicy() throws Exception {
        // Without a retry policy, a single dropped connection fails with code 1001.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        try {
            api().get().url(server.url("/r").toString()).execute();
            fail();
        } catch (HttpException e) {
            assertEquals(1001, e.getCode());
        }
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody("second"));
        // BackoffRetry(1, 10) allows another attempt after the first disconnect, so the second
        // queued response is what comes back.
        IHttpApi api = HttpManager.setupHttpApi(HttpManager.obtainHttpConfig()
                .setBackoffRetry(new HttpStack.BackoffRetry(1, 10)));
        assertEquals("second", api.get().url(server.url("/r").toString()).execute().getBody().string());
        // Removes the retry policy from the shared config for later tests.
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig().setBackoffRetry(null));
    }
}
