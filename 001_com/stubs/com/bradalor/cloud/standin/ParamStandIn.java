package com.bradalor.cloud.standin;

import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;

/**
 * Stand-in for the launcher param server's staticSecondParams (HTTPS), which can't be had here. A
 * GET /paramApi/v1.0/staticSecondParams whose X-Sign-For is the MD5 sign of its query, with an
 * accessToken the AccountStandIn issued and sceneCode APP_COMMON, gets the black and white install
 * lists it was given as {"resultCode":0,"pageParams":[{"sceneCode":..,"blackListAndWhiteList":
 * {"blackList":..,"whiteList":..}}]}; anything else gets resultCode 1. Replies are signed in
 * X-Sign-For with CloudKeys. It listens on port 443 of the loopback address that
 * param-launcher.smartbox.example has in the test JVM's hosts file, with the certificate of
 * CloudKeys.tlsCertificate(), which the test JVM trusts from its start.
 */
public class ParamStandIn {
    private static final String HOST = "param-launcher.smartbox.example";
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
        mServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(CloudKeys.tlsCertificate()).build().sslSocketFactory(), false);
        mServer.start(InetAddress.getByName(HOST), 443);
    }

    public void shutdown() throws IOException {
        mServer.shutdown();
    }
}
