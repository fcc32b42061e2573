package com.ju.lib.datareport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the report (event collection) server, on 127.0.0.1 at a free port.
 * GET /strategy?appKey=&deviceId=&version= answers a strategy (the JSON that Strategy reads): the
 * tags set here, compression, and for each type (exception, debug, business) this server's
 * /upload/&lt;type&gt;. PUT /upload/... takes a body as ReportPoster sends it (gzip), a JSON array of
 * events, and keeps each event for the test to read.
 * stop() takes the server down (connections refused); start() brings it back on the same port.
 */
public class ReportServerStandIn implements AutoCloseable {

    public final List<String> tags = new ArrayList<>();

    private final List<JSONObject> mEvents = new ArrayList<>();
    private HttpServer mServer;
    private int mPort;

    public ReportServerStandIn(String... tags) throws IOException {
        this.tags.addAll(Arrays.asList(tags));
        start();
    }

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mPort = mServer.getAddress().getPort();
        mServer.createContext("/strategy", this::strategy);
        mServer.createContext("/upload", this::upload);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public String strategyUrl() {
        return "http://127.0.0.1:" + mPort + "/strategy";
    }

    /** Event codes received so far, in order. */
    public synchronized List<String> eventCodes() {
        List<String> codes = new ArrayList<>();
        for (JSONObject e : mEvents) {
            codes.add(e.optString("eventcode"));
        }
        return codes;
    }

    /** Waits until count events have arrived; returns their codes. */
    public synchronized List<String> awaitEvents(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (mEvents.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return eventCodes();
    }

    private void strategy(HttpExchange ex) throws IOException {
        JSONObject jo = new JSONObject();
        try {
            jo.put("compress", true).put("tags", new JSONArray(tags));
            String base = "http://127.0.0.1:" + mPort + "/upload/";
            for (String type : new String[]{"exception", "debug", "business"}) {
                jo.put(type, new JSONObject().put("url", base + type).put("status", true));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(ex, 200, jo.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex) throws IOException {
        if (!"PUT".equals(ex.getRequestMethod())) {
            reply(ex, 405, new byte[0]);
            return;
        }
        try {
            byte[] body = readAll(new GZIPInputStream(ex.getRequestBody()));
            JSONArray events = new JSONArray(new String(body, StandardCharsets.UTF_8));
            synchronized (this) {
                for (int i = 0; i < events.length(); i++) {
                    mEvents.add(events.getJSONObject(i));
                }
                notifyAll();
            }
            reply(ex, 200, new byte[0]);
        } catch (Exception e) {
            reply(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    @Override
    public void close() {
        stop();
    }
}
