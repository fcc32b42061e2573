package com.pelvalor.ru.universal;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Alice control service (https://alice-control.example), for tests only. It
 * listens on 127.0.0.3:443 (hosts.txt maps alice-control.example there) and answers the device
 * endpoints AliceApiClient calls, each a JSON POST signed with HMAC-SHA256 over
 * "POST\npath\ntimestamp\nnonce\nbody" with the device secret: register (keeps the device id,
 * secret, name and scenarios), pair (issues an 8-character code valid 600 s, or says paired),
 * poll (holds up to wait_seconds until a queued command or a pairing change the device was not
 * told yet, then returns the unacknowledged commands), ack (records the result; the command is then no longer sent) and
 * unlink. A wrong signature gets 401, an unknown device 404. The test side stands in for the user
 * in the Alice app: link(code) pairs the device that got the code, queue() sends it a command.
 */
public final class AliceServiceStandIn implements Closeable {
    private static final class Device {
        String secret;
        boolean paired;
        /** The paired state this device was last told. */
        boolean toldPaired;
        String code = "";
        final LinkedHashMap<String, JSONObject> pending = new LinkedHashMap<>();
    }

    private final HttpsServer server;
    private final Map<String, Device> devices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextCommand = 1;
    private boolean closed;
    /** Every acknowledgement received, in order. */
    public final List<JSONObject> acks = new ArrayList<>();
    /** Acknowledgements to answer with HTTP 503 (a reply lost on the way back), counted down. */
    public volatile int failAcks;

    private AliceServiceStandIn() throws IOException {
        server = StandInTls.listen("127.0.0.3", "alice-control.example");
        server.createContext("/device/v1/", this::handle);
        server.start();
    }

    public static AliceServiceStandIn start() throws IOException {
        return new AliceServiceStandIn();
    }

    /** The user enters the code in the Alice app; false when no device holds it. */
    public synchronized boolean link(String code) {
        for (Device device : devices.values()) {
            if (device.code.length() > 0 && device.code.equals(code)) {
                device.paired = true;
                device.code = "";
                notifyAll();
                return true;
            }
        }
        return false;
    }

    /** Queues a command for every paired device; returns it with the id the service gave it. */
    public synchronized JSONObject queue(JSONObject command) throws Exception {
        command.put("id", "cmd-" + nextCommand++);
        for (Device device : devices.values()) if (device.paired) device.pending.put(command.getString("id"), command);
        notifyAll();
        return command;
    }

    public synchronized List<JSONObject> acks() {
        return new ArrayList<>(acks);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject reply;
        try {
            String body = new String(raw, StandardCharsets.UTF_8);
            JSONObject request = new JSONObject(body.length() == 0 ? "{}" : body);
            String deviceId = exchange.getRequestHeaders().getFirst("X-Device-Id");
            String canonical = "POST\n" + path + "\n" + exchange.getRequestHeaders().getFirst("X-Timestamp")
                    + "\n" + exchange.getRequestHeaders().getFirst("X-Nonce") + "\n" + body;
            String signature = exchange.getRequestHeaders().getFirst("X-Signature");
            reply = answer(path, deviceId, request, canonical, signature);
            if (reply.has("status")) status = (Integer) reply.remove("status");
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject();
            try { reply.put("error", "bad_request"); } catch (Exception ignored) {}
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
    }

    private synchronized JSONObject answer(String path, String deviceId, JSONObject request, String canonical,
                                           String signature) throws Exception {
        if (path.equals("/device/v1/register")) {
            if (!sign(request.optString("secret"), canonical).equals(signature)
                    || !request.optString("device_id").equals(deviceId)) return error(401, "bad_signature");
            Device device = devices.get(deviceId);
            if (device == null || !device.secret.equals(request.optString("secret"))) {
                device = new Device();
                device.secret = request.optString("secret");
                devices.put(deviceId, device);
            }
            device.toldPaired = device.paired;
            return new JSONObject().put("paired", device.paired);
        }
        Device device = deviceId == null ? null : devices.get(deviceId);
        if (device == null) return error(404, "device_not_found");
        if (!sign(device.secret, canonical).equals(signature)) return error(401, "bad_signature");
        if (path.equals("/device/v1/pair")) {
            device.toldPaired = device.paired;
            if (device.paired) return new JSONObject().put("paired", true);
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            device.code = code.toString();
            return new JSONObject().put("paired", false).put("code", device.code).put("expires_in", 600);
        }
        if (path.equals("/device/v1/poll")) {
            long until = System.currentTimeMillis() + 1000L * Math.max(1, Math.min(25, request.optInt("wait_seconds", 1)));
            while (!closed && device.pending.isEmpty() && device.paired == device.toldPaired
                    && System.currentTimeMillis() < until) {
                wait(Math.max(1L, until - System.currentTimeMillis()));
            }
            device.toldPaired = device.paired;
            return new JSONObject().put("paired", device.paired)
                    .put("commands", device.paired ? new JSONArray(device.pending.values()) : new JSONArray());
        }
        if (path.equals("/device/v1/ack")) {
            acks.add(request);
            if (failAcks > 0) {
                failAcks--;
                return error(503, "temporarily_unavailable");
            }
            device.pending.remove(request.optString("command_id"));
            return new JSONObject();
        }
        if (path.equals("/device/v1/unlink")) {
            device.paired = false;
            device.pending.clear();
            return new JSONObject();
        }
        return error(404, "not_found");
    }

    private static JSONObject error(int status, String error) throws Exception {
        return new JSONObject().put("status", status).put("error", error);
    }

    private static String sign(String secret, String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) hex.append(String.format(Locale.US, "%02x", b & 0xff));
        return hex.toString();
    }

    @Override
    public void close() {
        synchronized (this) { closed = true; notifyAll(); }
        server.stop(0);
    }
}
