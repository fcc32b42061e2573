package com.bradalor.cloud.standin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the cloud account server's sign-in (a sign-in service, not rebuilt): POST
 * /aaa/sign_in with the form AccountServiceImpl sends. An app key it was given and a valid RSA sign
 * get a new token in the XML reply ResponseParser.parseSignonReply reads; anything else gets
 * resultCode 1 with an error. Replies are signed in X-Sign-For with CloudKeys. It listens on port
 * 80 of the loopback address that anony-auth.smartbox.example has in the test JVM's hosts file
 * (src/test/resources/hosts, -Djdk.net.hosts.file).
 */
public class AccountStandIn {
    private final MockWebServer mServer = new MockWebServer();
    private final CloudKeys mKeys;
    private final Set<String> mAppKeys = ConcurrentHashMap.newKeySet();
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> mSignIns = new CopyOnWriteArrayList<>();

    public AccountStandIn(CloudKeys keys) {
        mKeys = keys;
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!"POST".equals(request.getMethod()) || !"/aaa/sign_in".equals(request.getRequestUrl().encodedPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                Map<String, String> form = parseForm(request.getBody().readUtf8());
                mSignIns.add(form);
                String reply;
                if (!mKeys.isSigned(form, "sign")) {
                    reply = error("100003", "sign error");
                } else if (!mAppKeys.contains(String.valueOf(form.get("appKey")))) {
                    reply = error("100009", "unknown appKey");
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    mTokens.add(token);
                    reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>0</resultCode>"
                            + "<loginName></loginName><subscriberId>" + (1000 + mTokens.size()) + "</subscriberId>"
                            + "<customerId>" + (2000 + mTokens.size()) + "</customerId><token>" + token + "</token>"
                            + "<tokenCreateTime>" + System.currentTimeMillis() / 1000 + "</tokenCreateTime>"
                            + "<tokenExpiredTime>3600000</tokenExpiredTime></response>";
                }
                try {
                    return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8")
                            .setHeader("X-Sign-For", mKeys.sign(reply)).setBody(reply);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
    }

    private static String error(String code, String desc) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>" + code
                + "</errorCode><errorDesc>" + desc + "</errorDesc></response>";
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new java.util.HashMap<>();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    /** An app key the server accepts. */
    public AccountStandIn allowApp(String appKey) {
        mAppKeys.add(appKey);
        return this;
    }

    public boolean isIssued(String token) {
        return token != null && mTokens.contains(token);
    }

    /** The forms of the sign-ins received, in order. */
    public List<Map<String, String>> signIns() {
        return mSignIns;
    }

    public void start() throws IOException {
        mServer.start(InetAddress.getByName("anony-auth.smartbox.example"), 80);
    }

    public void shutdown() throws IOException {
        mServer.shutdown();
    }
}
