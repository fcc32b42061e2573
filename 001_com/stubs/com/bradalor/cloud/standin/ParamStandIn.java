package com.bradalor.cloud.standin;

import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the launcher param server's staticSecondParams (HTTPS), which can't be had here. A
 * GET /paramApi/v1.0/staticSecondParams whose X-Sign-For is the MD5 sign of its query, with an
 * accessToken the AccountStandIn issued and sceneCode APP_COMMON, gets the black and white install
 * lists it was given as {"resultCode":0,"pageParams":[{"sceneCode":..,"blackListAndWhiteList":
 * {"blackList":..,"whiteList":..}}]}; anything else gets resultCode 1. Replies are signed in
 * X-Sign-For with CloudKeys. It listens on port 443 of the loopback address that
 * param-launcher.smartbox.example has in the test JVM's hosts file, with a certificate made on first start
 * that the test JVM is told to trust (javax.net.ssl.trustStore); TLS clients built before that don't
 * trust it, so a test builds its HTTP API after starting this.
 */
public class ParamStandIn {
    private static final String HOST = "param-launcher.smartbox.example";
    private static HeldCertificate sCertificate;
    private final MockWebServer mServer = new MockWebServer();
    private final CloudKeys mKeys;
    private final AccountStandIn mAccount;
    private volatile String mBlackList;
    private volatile String mWhiteList;

    public ParamStandIn(CloudKeys keys, AccountStandIn account) {
        mKeys = keys;
        mAccount = account;
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                if (!"/paramApi/v1.0/staticSecondParams".equals(url.encodedPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                Map<String, String> query = new HashMap<>();
                for (String name : url.queryParameterNames()) {
                    query.put(name, url.queryParameter(name));
                }
                try {
                    JSONObject reply = new JSONObject();
                    if (!HiCloudKey.encyptMapMD5(query).equals(request.getHeader("X-Sign-For"))
                            || !mAccount.isIssued(query.get("accessToken"))
                            || !"APP_COMMON".equals(query.get("sceneCode"))) {
                        reply.put("resultCode", 1);
                    } else {
                        JSONObject lists = new JSONObject().put("blackList", mBlackList).put("whiteList", mWhiteList);
                        reply.put("resultCode", 0).put("pageParams", new JSONArray().put(
                                new JSONObject().put("sceneCode", "APP_COMMON").put("blackListAndWhiteList", lists)));
                    }
                    String body = reply.toString();
                    return new MockResponse().setHeader("Content-Type", "application/json")
                            .setHeader("X-Sign-For", mKeys.sign(body)).setBody(body);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
    }

    public ParamStandIn lists(String blackList, String whiteList) {
        mBlackList = blackList;
        mWhiteList = whiteList;
        return this;
    }

    public void start() throws Exception {
        mServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), false);
        mServer.start(InetAddress.getByName(HOST), 443);
    }

    /**
     * One certificate for the test JVM, made on first use and put in the trust store the JVM's
     * later TLS clients are built with.
     */
    private static synchronized HeldCertificate certificate() throws Exception {
        if (sCertificate != null) {
            return sCertificate;
        }
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("param-standin", certificate.certificate());
        File file = File.createTempFile("param-standin", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        sCertificate = certificate;
        return certificate;
    }

    public void shutdown() throws IOException {
        mServer.shutdown();
    }
}
