/*
 * Keeps the opt-in flag, device identity, registration, pairing, status and handled-command state
 * in one private SharedPreferences file, placed in device-protected storage when the platform
 * allows it. Most methods reach that file through prefs. The pairing setters first check
 * isEnabled, so while the user is opted out, codes and the paired state are not recorded and
 * registration cannot be set to true. beginUserConnect, beginManualUnlink, clearLink and
 * clearLinkAfterManualUnlink each rewrite the related pairing keys in a single commit. Command
 * outcomes are stored as a bounded, insertion-ordered text list, so a repeated command id can be
 * answered from the stored result.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.net.URI;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class AliceControlPreferences {
    private static final String PREFS = "alice_control";
    private static final String KEY_USER_OPTED_IN = "user_opted_in_v2";
    private static final String KEY_ENDPOINT = "endpoint";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SECRET = "device_secret";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ERROR = "error";
    private static final String KEY_LAST_CONTACT = "last_contact";
    private static final String KEY_LAST_COMMANDS = "last_commands";
    private static final String KEY_REGISTERED = "registered";
    private static final String KEY_PAIRED = "paired";
    private static final String KEY_PAIR_CODE = "pair_code";
    private static final String KEY_PAIR_EXPIRES = "pair_expires";
    private static final String KEY_PAIR_STATE_KNOWN = "pair_state_known";
    private static final String KEY_PAIR_PROMPT_SHOWN = "pair_prompt_shown";

    /**
     * Upper bound on remembered command outcomes. markHandled evicts the oldest entries above it,
     * so storing a 65th distinct id drops the first one stored.
     */
    private static final int MAX_COMMAND_IDS = 64;

    /**
     * Outcome of one handled command. The error is never null, because a null error is stored as
     * an empty string.
     */
    static final class Handled {
        final boolean ok;
        final String error;

        Handled(boolean ok, String error) {
            this.ok = ok;
            this.error = error == null ? "" : error;
        }
    }

    static final class Identity {
        final String deviceId;
        final String secret;

        Identity(String deviceId, String secret) {
            this.deviceId = deviceId;
            this.secret = secret;
        }
    }

    /**
     * Snapshot for display: the status label, the last error text and the last contact time in
     * epoch millis, which is 0 if no contact was ever stamped.
     */
    static final class Status {
        final String label;
        final String error;
        final long lastContact;

        Status(String label, String error, long lastContact) {
            this.label = label;
            this.error = error;
            this.lastContact = lastContact;
        }
    }

    /**
     * Returns the stored opt-in flag. When the flag is absent, it is derived once from the older
     * pairing keys and written back, so later calls skip this step. The method is synchronized so
     * that two first callers cannot both run the migration.
     */
    static synchronized boolean isEnabled(Context context) {
        SharedPreferences preferences = prefs(context);
        if (preferences.contains(KEY_USER_OPTED_IN)) return preferences.getBoolean(KEY_USER_OPTED_IN, false);
        // Миграция: включено только при известном состоянии paired=true;
        // иначе управление остаётся отключённым.
        boolean migrated = preferences.getBoolean(KEY_PAIR_STATE_KNOWN, false)
                && preferences.getBoolean(KEY_PAIRED, false);
        SharedPreferences.Editor editor = preferences.edit()
            .putBoolean(KEY_USER_OPTED_IN, migrated);
        // A device that is not migrated also loses any pending code and is marked as already
        // prompted, so no pairing prompt appears while control is disabled.
        if (!migrated) {
            editor.remove(KEY_PAIR_CODE)
                .remove(KEY_PAIR_EXPIRES)
                .putBoolean(KEY_PAIR_PROMPT_SHOWN, true)
                .putString(KEY_STATUS, "Отключено")
                .putString(KEY_ERROR, "");
        }
        // commit writes synchronously, so the derived flag is persisted before the value is
        // returned.
        editor.commit();
        return migrated;
    }

    static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_USER_OPTED_IN, enabled).commit();
    }

    /**
     * Starts a fresh connect. It opts in and forgets registration and all pairing knowledge, so
     * the pair state stays unknown until setPaired or setPairCode records it. The prompt flag is
     * cleared so that the next code gets shown.
     */
    static void beginUserConnect(Context context) {
        prefs(context).edit()
            .putBoolean(KEY_USER_OPTED_IN, true)
            .putBoolean(KEY_REGISTERED, false)
            .remove(KEY_PAIRED)
            .remove(KEY_PAIR_STATE_KNOWN)
            .remove(KEY_PAIR_CODE)
            .remove(KEY_PAIR_EXPIRES)
            .putBoolean(KEY_PAIR_PROMPT_SHOWN, false)
            .putString(KEY_STATUS, "Подключение")
            .putString(KEY_ERROR, "")
            .commit();
    }

    /**
     * Records an unlink the user started. The device is opted out and its state is marked as known
     * and unpaired. The pending code and the command history are dropped, and the prompt stays
     * suppressed.
     */
    static void beginManualUnlink(Context context) {
        prefs(context).edit()
            .putBoolean(KEY_USER_OPTED_IN, false)
            .putBoolean(KEY_PAIR_STATE_KNOWN, true)
            .putBoolean(KEY_PAIRED, false)
            .remove(KEY_PAIR_CODE)
            .remove(KEY_PAIR_EXPIRES)
            .putBoolean(KEY_PAIR_PROMPT_SHOWN, true)
            .remove(KEY_LAST_COMMANDS)
            .putString(KEY_STATUS, "Отключение")
            .putString(KEY_ERROR, "")
            .commit();
    }

    /**
     * Адрес сервиса фиксирован и не настраивается пользователем.
     */
    static String endpoint(Context context) {
        return "https://alice-control.example";
    }

    static void setEndpoint(Context context, String endpoint) {
        // Намеренный no-op: адрес сервиса не изменяется.
    }

    static boolean hasUsableEndpoint(Context context) {
        return isValidEndpoint(endpoint(context));
    }

    /**
     * Accepts only an https URI that has a dotted host, no user info, no query, no fragment, and
     * an empty or root path; any longer path fails. Null is treated as an empty string, and any
     * parse error returns false.
     */
    static boolean isValidEndpoint(String endpoint) {
        try {
            URI uri = new URI(endpoint == null ? "" : endpoint.trim());
            String path = uri.getRawPath();
            return "https".equalsIgnoreCase(uri.getScheme())
                && uri.getHost() != null
                && uri.getHost().contains(".")
                && uri.getUserInfo() == null
                && uri.getRawQuery() == null
                && uri.getRawFragment() == null
                && (path == null || path.length() == 0 || "/".equals(path));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns the stored device id and secret. Both are created when the id is empty or the secret
     * is shorter than 32 characters; 32 random bytes encode to 43 URL-safe Base64 characters
     * without padding. A new identity clears registration and every pairing key, because those
     * belonged to the old id. The method is synchronized so concurrent callers get the same
     * identity.
     */
    static synchronized Identity identity(Context context) {
        SharedPreferences preferences = prefs(context);
        String deviceId = preferences.getString(KEY_DEVICE_ID, "");
        String secret = preferences.getString(KEY_SECRET, "");
        if (deviceId.length() == 0 || secret.length() < 32) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            deviceId = UUID.randomUUID().toString();
            secret = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            preferences.edit().putString(KEY_DEVICE_ID, deviceId)
                .putString(KEY_SECRET, secret)
                .putBoolean(KEY_REGISTERED, false)
                .remove(KEY_PAIRED)
                .remove(KEY_PAIR_STATE_KNOWN)
                .remove(KEY_PAIR_CODE)
                .remove(KEY_PAIR_EXPIRES)
                .remove(KEY_PAIR_PROMPT_SHOWN)
                .commit();
        }
        return new Identity(deviceId, secret);
    }

    static boolean isRegistered(Context context) {
        return prefs(context).getBoolean(KEY_REGISTERED, false);
    }

    /**
     * Setting registered to true is ignored while opted out, but clearing it always takes effect.
     * isEnabled here may run the one-time migration first.
     */
    static void setRegistered(Context context, boolean registered) {
        if (registered && !isEnabled(context)) return;
        prefs(context).edit().putBoolean(KEY_REGISTERED, registered).commit();
    }

    static boolean hasKnownPairState(Context context) {
        return prefs(context).getBoolean(KEY_PAIR_STATE_KNOWN, false);
    }

    /**
     * The paired flag counts only when pair state is marked as known, so a paired flag without
     * that marker reads as unpaired.
     */
    static boolean isPaired(Context context) {
        SharedPreferences preferences = prefs(context);
        return preferences.getBoolean(KEY_PAIR_STATE_KNOWN, false)
            && preferences.getBoolean(KEY_PAIRED, false);
    }

    /**
     * Ignored while opted out. It always marks pair state as known. Becoming paired drops any
     * pending code and clears the prompt flag. Going from a known paired state to unpaired clears
     * the flag too, so a later code is shown again. Going from unpaired to unpaired leaves the
     * prompt flag unchanged.
     */
    static void setPaired(Context context, boolean paired) {
        if (!isEnabled(context)) return;
        SharedPreferences preferences = prefs(context);
        boolean previousKnown = preferences.getBoolean(KEY_PAIR_STATE_KNOWN, false);
        boolean previousPaired = previousKnown && preferences.getBoolean(KEY_PAIRED, false);
        SharedPreferences.Editor editor = preferences.edit()
            .putBoolean(KEY_PAIR_STATE_KNOWN, true)
            .putBoolean(KEY_PAIRED, paired);
        if (paired) {
            editor.remove(KEY_PAIR_CODE)
                .remove(KEY_PAIR_EXPIRES)
                .putBoolean(KEY_PAIR_PROMPT_SHOWN, false);
        } else if (previousPaired) {
            // Потеря привязки снова разрешает показ подсказки с кодом.
            editor.putBoolean(KEY_PAIR_PROMPT_SHOWN, false);
        }
        editor.commit();
    }

    /**
     * Returns the first label that applies, in this order: opted out, paired, waiting for code
     * entry while an unexpired code exists, and otherwise not linked.
     */
    static String linkState(Context context) {
        if (!isEnabled(context)) return "Не подключено";
        if (isPaired(context)) return "Привязано";
        if (pairCode(context).length() > 0) return "Ожидается ввод кода";
        return "Не привязано";
    }

    /**
     * True only when the user is opted in, the device is unpaired, an unexpired code exists and
     * the prompt has not been marked shown. After markPairingPromptShown it stays false until
     * setPaired, clearLink or beginUserConnect clears the flag.
     */
    static boolean shouldShowPairingPrompt(Context context) {
        return isEnabled(context)
            && !isPaired(context)
            && pairCode(context).length() > 0
            && !prefs(context).getBoolean(KEY_PAIR_PROMPT_SHOWN, false);
    }

    static void markPairingPromptShown(Context context) {
        prefs(context).edit().putBoolean(KEY_PAIR_PROMPT_SHOWN, true).commit();
    }

    /**
     * Ignored while opted out. Storing a code also marks the state as known and unpaired.
     * expiresAtMillis is an epoch-millis deadline that pairCode compares against the wall clock.
     */
    static void setPairCode(Context context, String code, long expiresAtMillis) {
        if (!isEnabled(context)) return;
        prefs(context).edit().putString(KEY_PAIR_CODE, code == null ? "" : code)
            .putLong(KEY_PAIR_EXPIRES, expiresAtMillis)
            .putBoolean(KEY_PAIR_STATE_KNOWN, true)
            .putBoolean(KEY_PAIRED, false)
            .commit();
    }

    /**
     * Returns empty when opted out, or when the deadline has passed or was never set, since the
     * default is 0. A code whose expiry was one second ago reads as empty, but it stays in
     * storage.
     */
    static String pairCode(Context context) {
        if (!isEnabled(context)) return "";
        SharedPreferences preferences = prefs(context);
        if (preferences.getLong(KEY_PAIR_EXPIRES, 0) <= System.currentTimeMillis()) return "";
        return preferences.getString(KEY_PAIR_CODE, "");
    }

    static long pairExpiresAt(Context context) {
        return prefs(context).getLong(KEY_PAIR_EXPIRES, 0);
    }

    /**
     * Uses apply rather than commit, so the write completes in the background. A null status or
     * error is stored as empty. When contactNow is true, the current wall-clock time is stored as
     * the last contact.
     */
    static void updateStatus(Context context, String status, String error, boolean contactNow) {
        SharedPreferences.Editor editor = prefs(context).edit()
            .putString(KEY_STATUS, status == null ? "" : status)
            .putString(KEY_ERROR, error == null ? "" : error);
        if (contactNow) editor.putLong(KEY_LAST_CONTACT, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * When no status was ever stored, the default label depends on the current opt-in state.
     */
    static Status status(Context context) {
        SharedPreferences preferences = prefs(context);
        return new Status(preferences.getString(KEY_STATUS, isEnabled(context) ? "Подключение" : "Отключено"),
                preferences.getString(KEY_ERROR, ""),
                preferences.getLong(KEY_LAST_CONTACT, 0));
    }

    /**
     * Returns the stored outcome for the command id, or null if the id was never marked or has
     * since been evicted.
     */
    static synchronized Handled handled(Context context, String commandId) {
        if (commandId == null) return null;
        LinkedHashMap<String, Handled> commands = commandResults(context);
        return commands.get(commandId);
    }

    /**
     * Records an outcome and rewrites the whole list. Removing the id before putting it moves a
     * repeated id to the newest position, so eviction from the head always drops the least
     * recently marked id. A null or empty id is ignored.
     */
    static synchronized void markHandled(Context context, String commandId, boolean ok, String error) {
        if (commandId == null || commandId.length() == 0) return;
        LinkedHashMap<String, Handled> commands = commandResults(context);
        commands.remove(commandId);
        commands.put(commandId, new Handled(ok, cleanError(error)));
        while (commands.size() > MAX_COMMAND_IDS) {
            String oldest = commands.keySet().iterator().next();
            commands.remove(oldest);
        }
        StringBuilder serialized = new StringBuilder();
        for (Map.Entry<String, Handled> entry : commands.entrySet()) {
            if (serialized.length() > 0) serialized.append('\n');
            // Tabs and newlines are stripped from the id, and cleanError flattens the error. Each
            // entry therefore stays a single line of three tab-separated fields that
            // commandResults can split back.
            serialized.append(entry.getKey().replace("\n", "").replace("\t", ""));
            serialized.append('\t').append(entry.getValue().ok ? '1' : '0');
            serialized.append('\t').append(cleanError(entry.getValue().error));
        }
        prefs(context).edit().putString(KEY_LAST_COMMANDS, serialized.toString()).commit();
    }

    /**
     * Drops a lost link while keeping the user opted in. Registration is cleared, the state is
     * marked known and unpaired, and the prompt flag is cleared so the next code is shown. The
     * command history is also cleared.
     */
    static void clearLink(Context context) {
        prefs(context).edit()
            .putBoolean(KEY_REGISTERED, false)
            .putBoolean(KEY_PAIR_STATE_KNOWN, true)
            .putBoolean(KEY_PAIRED, false)
            .remove(KEY_PAIR_CODE)
            .remove(KEY_PAIR_EXPIRES)
            .putBoolean(KEY_PAIR_PROMPT_SHOWN, false)
            .remove(KEY_LAST_COMMANDS)
            .putString(KEY_STATUS, "Требуется подключение")
            .putString(KEY_ERROR, "")
            .commit();
    }

    /** Явное пользовательское отключение выключает управление и сбрасывает состояние привязки. */
    static void clearLinkAfterManualUnlink(Context context) {
        prefs(context).edit()
            .putBoolean(KEY_USER_OPTED_IN, false)
            .putBoolean(KEY_REGISTERED, false)
            .putBoolean(KEY_PAIR_STATE_KNOWN, true)
            .putBoolean(KEY_PAIRED, false)
            .remove(KEY_PAIR_CODE)
            .remove(KEY_PAIR_EXPIRES)
            .putBoolean(KEY_PAIR_PROMPT_SHOWN, true)
            .remove(KEY_LAST_COMMANDS)
            .putString(KEY_STATUS, "Отключено")
            .putString(KEY_ERROR, "")
            .commit();
    }

    /**
     * A null model and a blank model both produce the same fixed name. Otherwise the trimmed model
     * follows a fixed prefix.
     */
    static String deviceName() {
        String model = Build.MODEL == null ? "PELVALOR" : Build.MODEL.trim();
        if (model.length() == 0) return "Проектор PELVALOR";
        return "Проектор " + model;
    }

    /**
     * Uses the same fallback for a null or blank model, but returns the trimmed model without a
     * prefix.
     */
    static String deviceModel() {
        String model = Build.MODEL == null ? "PELVALOR Projector" : Build.MODEL.trim();
        return model.length() == 0 ? "PELVALOR Projector" : model;
    }

    /**
     * Parses the stored text back into an insertion-ordered map with one entry per line. Each line
     * is split on at most two tabs, so the error keeps everything after the second tab. Lines with
     * fewer than two fields or an empty id are skipped, and any second field other than "1" reads
     * as a failure.
     */
    private static LinkedHashMap<String, Handled> commandResults(Context context) {
        LinkedHashMap<String, Handled> result = new LinkedHashMap<>();
        String stored = prefs(context).getString(KEY_LAST_COMMANDS, "");
        if (stored.length() == 0) return result;
        for (String line : stored.split("\\n")) {
            String[] parts = line.split("\\t", 3);
            if (parts.length >= 2 && parts[0].length() > 0) {
                result.put(parts[0], new Handled("1".equals(parts[1]), parts.length > 2 ? parts[2] : ""));
            }
        }
        return result;
    }

    /**
     * Turns line breaks and tabs into spaces and caps the result at 96 characters, so a
     * 120-character message keeps only its first 96.
     */
    private static String cleanError(String value) {
        if (value == null) return "";
        String cleaned = value.replace("\n", " ").replace("\r", " ").replace("\t", " ");
        return cleaned.length() > 96 ? cleaned.substring(0, 96) : cleaned;
    }

    /**
     * Always starts from the application context. It tries device-protected storage and falls back
     * to ordinary storage if that call throws.
     */
    private static SharedPreferences prefs(Context context) {
        Context storageContext = context.getApplicationContext();
        try {
            storageContext = storageContext.createDeviceProtectedStorageContext();
        } catch (Throwable ignored) {
        }
        return storageContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private AliceControlPreferences() {
    }
}
