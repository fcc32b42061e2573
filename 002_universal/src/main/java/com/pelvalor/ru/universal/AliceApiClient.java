/*
 * Talks to a remote device-control service over signed JSON POST requests. It registers this
 * device with its id, secret and allowed scenarios, requests a pairing code, unlinks, long-polls
 * for commands while reporting current state, and acknowledges each command's result. Every call
 * goes through request, which signs the body with HMAC-SHA256 over method, path, timestamp, nonce
 * and payload. Registered and paired flags live in AliceControlPreferences, and a 401 or 404
 * clears the registered flag so the next pair, unlink or poll registers again first. cancel may be
 * called from another thread to abort the connection in flight.
 */
package com.pelvalor.ru.universal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class AliceApiClient {
    /**
     * Cap on response body size: read throws as soon as the running total passes 131072 bytes.
     */
    private static final int MAX_RESPONSE_BYTES = 128 * 1024;

    private final Context context;
    private final AliceControlPreferences.Identity identity;
    private final String endpoint;
    /**
     * Volatile so that cancel, called from another thread, sees the connection that request is
     * currently using.
     */
    private volatile HttpURLConnection activeConnection;

    /**
     * The endpoint is read once and fixed for this instance's lifetime. An unusable endpoint fails
     * construction with HTTP code 0 before the identity is loaded.
     */
    AliceApiClient(Context context) throws ApiException {
        this.context = context.getApplicationContext();
        this.endpoint = AliceControlPreferences.endpoint(context);
        if (!AliceControlPreferences.hasUsableEndpoint(context)) {
            throw new ApiException(0, "Сервис PELVALOR Nova временно недоступен");
        }
        this.identity = AliceControlPreferences.identity(context);
    }

    void register() throws Exception {
        JSONObject body = new JSONObject();
        body.put("device_id", identity.deviceId);
        body.put("secret", identity.secret);
        body.put("name", AliceControlPreferences.deviceName());
        body.put("model", AliceControlPreferences.deviceModel());
        body.put("scenarios", scenarios(context));
        // The device is marked registered only after request returns normally; a non-2xx status
        // throws first and leaves the flag as it was. The paired flag changes only when the server
        // includes it.
        JSONObject response = request("/device/v1/register", body, 12000);
        AliceControlPreferences.setRegistered(context, true);
        if (response.has("paired")) AliceControlPreferences.setPaired(context, response.optBoolean("paired", false));
    }

    PairResult pair() throws Exception {
        ensureRegistered();
        JSONObject response = request("/device/v1/pair", new JSONObject(), 12000);
        // If the server reports the device already paired, the call returns an empty code with
        // expiry 0 instead of a code.
        if (response.optBoolean("paired", false)) {
            AliceControlPreferences.setPaired(context, true);
            return new PairResult("", 0L);
        }
        // Accepts either "code" or "pairing_code", preferring "code".
        String code = response.optString("code", response.optString("pairing_code", "")).trim();
        // The lifetime is clamped to 60..1800 seconds and defaults to 600, so expires_in 30
        // becomes 60 and 3600 becomes 1800.
        int ttl = Math.max(60, Math.min(1800, response.optInt("expires_in", 600)));
        if (code.length() == 0) throw new ApiException(0, "Сервер не вернул код подключения");
        long expiresAt = System.currentTimeMillis() + ttl * 1000L;
        AliceControlPreferences.setPairCode(context, code, expiresAt);
        return new PairResult(code, expiresAt);
    }

    void unlink() throws Exception {
        ensureRegistered();
        request("/device/v1/unlink", new JSONObject(), 12000);
    }

    JSONObject poll(int waitSeconds) throws Exception {
        ensureRegistered();
        JSONObject body = new JSONObject();
        // The wait is clamped to 1..25 seconds. The read timeout allows 8 seconds beyond the wait
        // and is never under 12 s: a wait of 25 gives 33000 ms, and a wait of 2 gives 12000 ms.
        int wait = Math.max(1, Math.min(25, waitSeconds));
        body.put("wait_seconds", wait);
        body.put("state", AliceCommandExecutor.snapshot(context));
        body.put("scenarios", scenarios(context));
        JSONObject response = request("/device/v1/poll", body, Math.max(12000, (wait + 8) * 1000));
        if (response.has("paired")) AliceControlPreferences.setPaired(context, response.optBoolean("paired", false));
        return response;
    }

    /**
     * Unlike pair, unlink and poll, this does not call ensureRegistered first.
     */
    void acknowledge(String commandId, AliceCommandExecutor.Result result) throws Exception {
        JSONObject body = new JSONObject();
        body.put("command_id", commandId);
        body.put("ok", result.ok);
        body.put("error", result.error == null ? "" : result.error);
        request("/device/v1/ack", body, 12000);
    }

    /**
     * Disconnecting from another thread makes the call blocked in request fail, and its finally
     * block then clears activeConnection.
     */
    void cancel() {
        HttpURLConnection connection = activeConnection;
        if (connection != null) {
            try { connection.disconnect(); } catch (Throwable ignored) {}
        }
    }

    /**
     * True while the stored endpoint still matches the one captured at construction, so a caller
     * can tell whether this client is stale.
     */
    boolean isCurrentConfiguration() {
        return endpoint.equals(AliceControlPreferences.endpoint(context));
    }

    private void ensureRegistered() throws Exception {
        // Registers again when the registered flag is clear or when the pair state is unknown.
        if (!AliceControlPreferences.isRegistered(context) || !AliceControlPreferences.hasKnownPairState(context)) register();
    }

    private JSONObject request(String path, JSONObject body, int timeoutMs) throws Exception {
        String payload = body == null ? "{}" : body.toString();
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        // The timestamp is in whole seconds and the nonce is 32 hex characters. Both are sent as
        // headers and are also covered by the signature.
        long timestamp = System.currentTimeMillis() / 1000L;
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // The signed string joins the method, path, timestamp, nonce and exact payload with
        // newlines. Changing any of these after signing would make the signature no longer match
        // the request.
        String canonical = "POST\n" + path + "\n" + timestamp + "\n" + nonce + "\n" + payload;
        String signature = hmac(identity.secret, canonical);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
            activeConnection = connection;
            // Redirects are not followed, so a 3xx response falls into the error branch below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Device-Id", identity.deviceId);
            connection.setRequestProperty("X-Timestamp", String.valueOf(timestamp));
            connection.setRequestProperty("X-Nonce", nonce);
            connection.setRequestProperty("X-Signature", signature);
            // Fixed-length streaming sends the precomputed byte count as the content length
            // instead of buffering the whole body.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream output = connection.getOutputStream();
            try { output.write(bytes); output.flush(); } finally { output.close(); }
            int code = connection.getResponseCode();
            // Error statuses carry their body on the error stream, which may be null; read turns
            // null into an empty string.
            String response = read(code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream());
            if (code < 200 || code >= 300) {
                // A 401 or 404 clears the registered flag, so the next ensureRegistered call
                // registers again.
                if (code == 401 || code == 404) AliceControlPreferences.setRegistered(context, false);
                try {
                    // Prefers error_description, then error, and otherwise keeps the raw body. A
                    // body that is not JSON is kept as is.
                    JSONObject error = new JSONObject(response);
                    response = error.optString("error_description", error.optString("error", response));
                } catch (Exception ignored) {}
                throw new ApiException(code, response.length() == 0 ? "HTTP " + code : response);
            }
            // An empty 2xx body becomes an empty JSON object.
            return response.length() == 0 ? new JSONObject() : new JSONObject(response);
        } finally {
            // Disconnect runs even on failure. activeConnection is cleared only if it still points
            // to this connection, so a concurrent request's connection is left in place.
            if (connection != null) connection.disconnect();
            if (activeConnection == connection) activeConnection = null;
        }
    }

    /**
     * Lists, in store order, at most 8 scenarios that pass isCloudSafeScenario, each as id, name
     * and enabled. Rejected scenarios are skipped and do not count toward the limit. Any failure
     * while listing returns what was collected so far.
     */
    static JSONArray scenarios(Context context) {
        JSONArray result = new JSONArray();
        try {
            int count = 0;
            for (ScenarioModel scenario : ScenarioStore.list(context)) {
                if (!isCloudSafeScenario(scenario)) continue;
                if (count >= 8) break;
                JSONObject item = new JSONObject();
                item.put("id", scenario.id);
                item.put("name", scenario.name);
                item.put("enabled", scenario.enabled);
                result.put(item);
                count++;
            }
        } catch (Throwable ignored) {}
        return result;
    }

    /**
     * Null or empty ids are rejected, and so are lookup failures.
     */
    static boolean isCloudScenario(Context context, String scenarioId) {
        if (scenarioId == null || scenarioId.length() == 0) return false;
        try {
            return isCloudSafeScenario(ScenarioStore.find(context, scenarioId));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isCloudSafeScenario(ScenarioModel scenario) {
        // A scenario qualifies only if it has at least one action and every action is non-null
        // with one of the six listed types. A single action of any other type disqualifies the
        // whole scenario.
        if (scenario == null || scenario.actions == null || scenario.actions.isEmpty()) return false;
        for (ScenarioModel.ScenarioAction action : scenario.actions) {
            if (action == null) return false;
            String type = action.type;
            if (!"brightness".equals(type)
                    && !"picture_mode".equals(type)
                    && !"volume".equals(type)
                    && !"launch_app".equals(type)
                    && !"screen_sleep".equals(type)
                    && !"hibernate".equals(type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the HMAC-SHA256 of value, keyed by the UTF-8 secret, as lowercase hex: 32 bytes give
     * 64 characters. The 0xff mask keeps negative bytes from printing as sign-extended values.
     */
    private static String hmac(String secret, String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] raw = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
        StringBuilder result = new StringBuilder(raw.length * 2);
        for (byte b : raw) result.append(String.format(Locale.US, "%02x", b & 0xff));
        return result.toString();
    }

    private static String read(InputStream input) throws Exception {
        if (input == null) return "";
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] temp = new byte[4096];
            int count;
            int total = 0;
            // Reads until end of stream. The size check runs before each chunk is stored, so the
            // buffer never holds more than the cap, and the stream is closed even when the cap
            // throws.
            while ((count = input.read(temp)) >= 0) {
                if (count == 0) continue;
                total += count;
                if (total > MAX_RESPONSE_BYTES) throw new ApiException(0, "Ответ сервера слишком большой");
                buffer.write(temp, 0, count);
            }
            return buffer.toString("UTF-8");
        } finally {
            input.close();
        }
    }

    static final class PairResult {
        final String code;
        final long expiresAt;
        PairResult(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Carries the HTTP status, or 0 for failures raised locally without a response. A null or
     * empty message is replaced with a default one.
     */
    static final class ApiException extends Exception {
        final int httpCode;
        ApiException(int httpCode, String message) {
            super(message == null || message.length() == 0 ? "Ошибка соединения" : message);
            this.httpCode = httpCode;
        }
    }
}
