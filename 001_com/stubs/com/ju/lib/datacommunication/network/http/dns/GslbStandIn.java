package com.ju.lib.datacommunication.network.http.dns;

import com.bradalor.cloud.standin.CloudKeys;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the cloud's load-balancing (GSLB) server, which can't be had here. It answers
 * HttpDns's look-ups (GET /gslb/resolve?host=...) from a table it is given, with
 * {"host":..., "ips":[...], "ttl":600}, and 404 for a host not in the table. It listens over HTTPS,
 * with the certificate of CloudKeys.tlsCertificate(), on port 443 of the loopback address that the
 * name lbgs.tvcloud.example has in the test JVM's hosts file (src/test/resources/hosts,
 * -Djdk.net.hosts.file).
 */
public class GslbStandIn {
    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, List<String>> mTable = new ConcurrentHashMap<>();

    public GslbStandIn() {
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String host = request.getRequestUrl().queryParameter("host");
                List<String> ips = host == null ? null : mTable.get(host);
                if (!request.getRequestUrl().encodedPath().equals("/gslb/resolve") || ips == null) {
                    return new MockResponse().setResponseCode(404);
                }
                try {
                    JSONObject answer = new JSONObject().put("host", host).put("ips", new JSONArray(ips)).put("ttl", 600);
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
                } catch (org.json.JSONException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
    }

    public GslbStandIn answer(String host, String... ips) {
        mTable.put(host, Arrays.asList(ips));
        return this;
    }

    public void start() throws Exception {
        mServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(CloudKeys.tlsCertificate()).build().sslSocketFactory(), false);
        mServer.start(InetAddress.getByName("lbgs.tvcloud.example"), 443);
    }

    public void shutdown() throws IOException {
        mServer.shutdown();
    }

    /**
     * @return how many look-ups were asked so far
     */
    public int getLookupCount() {
        return mServer.getRequestCount();
    }
}
