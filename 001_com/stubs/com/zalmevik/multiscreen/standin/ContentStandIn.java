package com.zalmevik.multiscreen.standin;

import com.bradalor.cloud.standin.CloudKeys;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;
import okhttp3.tls.HandshakeCertificates;

/**
 * Stand-in for the launcher content servers (layout, topic and param hosts of the cloud), which
 * can't be had here. It answers, from a content file it is given:
 * GET /api/activityResources by sceneCode, GET /api/v1.1.0/layoutApi/secondParams by sceneCodeFV,
 * GET /api/topicDetail by id, GET /paramApi/v1.0/staticSecondParams by productCode and sceneCode,
 * each only when X-Sign-For is the MD5 sign of the query (HiCloudKey) and the accessToken is one the
 * account provider stand-in issued; a name the file doesn't hold, a bad sign or token gets
 * {"resultCode":1,...}. Replies are signed in X-Sign-For with CloudKeys. Other paths are files the
 * content file lists under "files" (path -> file, relative to the content file), sent as they are.
 * Content file: {"activityResources":{sceneCode:reply}, "secondParams":{sceneCodeFV:reply},
 * "topicDetail":{id:reply}, "staticSecondParams":{productCode:{sceneCode:reply}}, "files":{path:file}}.
 * It listens on port 443 of the loopback address the content hosts have in the test JVM's hosts file,
 * with the certificate of CloudKeys.tlsCertificate(), which the test JVM trusts from its start.
 */
public class ContentStandIn {
    private static final String HOST = "layout-launcher.tvcloud.example";
    private final MockWebServer mServer = new MockWebServer();
    private final CloudKeys mKeys;
    private final Map<String, AtomicInteger> mCounts = new ConcurrentHashMap<>();
    private volatile JSONObject mContent;
    private volatile File mBase;

    public ContentStandIn(CloudKeys keys, File contentFile) throws Exception {
        mKeys = keys;
        load(contentFile);
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                String path = url.encodedPath();
                mCounts.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
                try {
                    JSONObject files = mContent.optJSONObject("files");
                    if (files != null && files.has(path)) {
                        return new MockResponse().setBody(fileBody(new File(mBase, files.getString(path))));
                    }
                    Map<String, String> query = new HashMap<>();
                    for (String name : url.queryParameterNames()) {
                        query.put(name, url.queryParameter(name));
                    }
                    Object reply;
                    if (path.equals("/api/activityResources")) {
                        reply = find("activityResources", query.get("sceneCode"));
                    } else if (path.equals("/api/v1.1.0/layoutApi/secondParams")) {
                        reply = find("secondParams", query.get("sceneCodeFV"));
                    } else if (path.equals("/api/topicDetail")) {
                        reply = find("topicDetail", query.get("id"));
                    } else if (path.equals("/paramApi/v1.0/staticSecondParams")) {
                        Object product = find("staticSecondParams", query.get("productCode"));
                        reply = product instanceof JSONObject ? ((JSONObject) product).opt(String.valueOf(query.get("sceneCode"))) : null;
                    } else {
                        return new MockResponse().setResponseCode(404);
                    }
                    if (!HiCloudKey.encyptMapMD5(query).equals(request.getHeader("X-Sign-For"))) {
                        reply = error("100003", "sign error");
                    } else if (!AccountProviderStandIn.isIssued(query.get("accessToken"))) {
                        reply = error("100026", "token invalid");
                    } else if (reply == null) {
                        reply = error("100404", "no content");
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

    /** Answers from this content file from now on. */
    public ContentStandIn load(File contentFile) throws Exception {
        mContent = new JSONObject(new String(Files.readAllBytes(contentFile.toPath()), StandardCharsets.UTF_8));
        mBase = contentFile.getAbsoluteFile().getParentFile();
        return this;
    }

    private Object find(String section, String key) {
        JSONObject entries = mContent.optJSONObject(section);
        return entries == null || key == null ? null : entries.opt(key);
    }

    private static JSONObject error(String code, String desc) throws Exception {
        return new JSONObject().put("resultCode", 1).put("errorCode", code).put("errorDesc", desc);
    }

    private static Buffer fileBody(File file) throws IOException {
        Buffer buffer = new Buffer();
        try (InputStream in = new FileInputStream(file)) {
            buffer.writeAll(Okio.source(in));
        }
        return buffer;
    }

    /** How many requests for this path the stand-in has had. */
    public int requestCount(String path) {
        AtomicInteger count = mCounts.get(path);
        return count == null ? 0 : count.get();
    }

    /** The next request received (in order), for what the app sent. */
    public RecordedRequest takeRequest() throws InterruptedException {
        return mServer.takeRequest();
    }

    public void start() throws Exception {
        mServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(CloudKeys.tlsCertificate()).build().sslSocketFactory(), false);
        mServer.start(InetAddress.getByName(HOST), 443);
    }

    public void shutdown() throws IOException {
        mServer.shutdown();
    }
}
