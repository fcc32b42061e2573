/*
 * Stores per-button remap rules in device-protected shared preferences as a string set. Each entry
 * encodes a key code, a scan code and three actions: single, double and long press. Writers (put,
 * remove and setEnabled) commit synchronously and then call
 * ButtonRemapEngine.configurationChanged; put and remove first copy and edit the stored set.
 * Readers decode every entry on each call and drop malformed or reserved ones. Lookup tries an
 * exact key and scan match first, then a match on key code alone, then any voice-button mapping;
 * the class also builds display labels for keys and actions.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ButtonRemapStore {
    /**
     * These strings are the stored action types; normalizeType turns any other string into
     * ACTION_NONE, so a new action must also be added there and in actionLabel.
     */
    static final String ACTION_NONE = "none";
    static final String ACTION_HOME = "home";
    static final String ACTION_BACK = "back";
    static final String ACTION_RECENTS = "recents";
    static final String ACTION_QUICK_MENU = "quick_menu";
    static final String ACTION_SETTINGS = "settings";
    static final String ACTION_MEDIA_PLAY_PAUSE = "media_play_pause";
    static final String ACTION_MEDIA_NEXT = "media_next";
    static final String ACTION_MEDIA_PREVIOUS = "media_previous";
    static final String ACTION_SCREENSHOT = "screenshot";
    static final String ACTION_SCREEN_RECORD_START = "screen_record_start";
    static final String ACTION_SCREEN_RECORD_STOP = "screen_record_stop";
    static final String ACTION_SCREEN_RECORD_TOGGLE = "screen_record_toggle";
    static final String ACTION_MOUSE_TOGGLE = "mouse_toggle";
    static final String ACTION_APP = "app";
    static final String ACTION_SCENARIO = "scenario";

    /**
     * After construction, type is one of the ACTION_ constants and value is never null. For
     * ACTION_APP the value is used as a package name, and for ACTION_SCENARIO it is passed to
     * ScenarioStore.scenarioLabel.
     */
    static final class RemapAction {
        final String type;
        final String value;
        RemapAction(String type, String value) {
            this.type = normalizeType(type);
            this.value = value == null ? "" : value;
        }
    }

    /**
     * A mapping's identity is the (keyCode, scanCode) pair: put and remove replace or delete
     * entries by that pair, and null actions become none.
     */
    static final class Mapping {
        final int keyCode;
        final int scanCode;
        final RemapAction singleAction;
        final RemapAction doubleAction;
        final RemapAction longAction;

        Mapping(int keyCode, int scanCode, RemapAction singleAction,
                RemapAction doubleAction, RemapAction longAction) {
            this.keyCode = keyCode;
            this.scanCode = scanCode;
            this.singleAction = safe(singleAction);
            this.doubleAction = safe(doubleAction);
            this.longAction = safe(longAction);
        }
    }

    private static final String PREFS = "button_remapper";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_MAPPINGS = "mappings";
    private static final String KEY_SCHEMA = "schema_version";
    /**
     * Schema version written with every commit alongside the changed value.
     */
    private static final int SCHEMA = 2;

    static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    static void setEnabled(Context context, boolean enabled) {
        // commit writes synchronously, so the flag is stored before configurationChanged is
        // called.
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).putInt(KEY_SCHEMA, SCHEMA).commit();
        ButtonRemapEngine.configurationChanged();
    }

    static synchronized List<Mapping> list(Context context) {
        // The set returned by getStringSet must not be modified, so entries are copied before
        // iterating; reserved keys are filtered here too, which hides any stored entry for a key
        // that isReserved now rejects.
        Set<String> encoded = prefs(context).getStringSet(KEY_MAPPINGS, Collections.<String>emptySet());
        ArrayList<Mapping> result = new ArrayList<>();
        if (encoded != null) {
            for (String value : new LinkedHashSet<>(encoded)) {
                Mapping mapping = decode(value);
                if (mapping != null && !isReserved(mapping.keyCode, mapping.scanCode)) result.add(mapping);
            }
        }
        // Orders by keyCode, then scanCode; for example (186,5), (183,9) and (183,2) come out as
        // (183,2), (183,9), (186,5), which also fixes which entry the fallbacks in find pick
        // first.
        Collections.sort(result, new Comparator<Mapping>() {
            @Override public int compare(Mapping a, Mapping b) {
                int result = a.keyCode - b.keyCode;
                return result == 0 ? a.scanCode - b.scanCode : result;
            }
        });
        return result;
    }

    /**
     * Returns an exact match immediately; otherwise it returns the first key-code-only match, or
     * else the first voice mapping, or null. Example: with (183,100) stored, an event (183,200)
     * returns it as compatible. With (231,7) stored, an event with keyCode 4379 skips the
     * compatible case because 4379 is not below 1000, but since both codes are voice keys it
     * returns (231,7).
     */
    static synchronized Mapping find(Context context, int keyCode, int scanCode) {
        Mapping compatible = null;
        Mapping voice = null;
        for (Mapping mapping : list(context)) {
            if (mapping.keyCode == keyCode && mapping.scanCode == scanCode) return mapping;
            // The key-code-only fallback is not used for KEYCODE_UNKNOWN or codes of 1000 and
            // above, so those need the exact scan code, or the voice fallback.
            if (compatible == null && keyCode != KeyEvent.KEYCODE_UNKNOWN && keyCode < 1000 &&
                    mapping.keyCode == keyCode) {
                compatible = mapping;
            }
            if (voice == null && isVoiceKey(keyCode) && isVoiceKey(mapping.keyCode)) voice = mapping;
        }
        return compatible != null ? compatible : voice;
    }

    /**
     * Null or reserved mappings are silently not stored.
     */
    static synchronized void put(Context context, Mapping mapping) {
        if (mapping == null || isReserved(mapping.keyCode, mapping.scanCode)) return;
        SharedPreferences prefs = prefs(context);
        Set<String> next = new LinkedHashSet<>(prefs.getStringSet(KEY_MAPPINGS, Collections.<String>emptySet()));
        // Entries are whole strings, so an older entry with the same key and scan but different
        // actions would otherwise remain beside the new one.
        removeIdentity(next, mapping.keyCode, mapping.scanCode);
        next.add(encode(mapping));
        prefs.edit().putStringSet(KEY_MAPPINGS, next).putInt(KEY_SCHEMA, SCHEMA).commit();
        ButtonRemapEngine.configurationChanged();
    }

    /**
     * Commits and notifies the engine even when no entry matched the pair.
     */
    static synchronized void remove(Context context, int keyCode, int scanCode) {
        SharedPreferences prefs = prefs(context);
        Set<String> next = new LinkedHashSet<>(prefs.getStringSet(KEY_MAPPINGS, Collections.<String>emptySet()));
        removeIdentity(next, keyCode, scanCode);
        prefs.edit().putStringSet(KEY_MAPPINGS, next).putInt(KEY_SCHEMA, SCHEMA).commit();
        ButtonRemapEngine.configurationChanged();
    }

    /**
     * False for a null mapping or when all three actions are none.
     */
    static boolean hasAnyAction(Mapping mapping) {
        return mapping != null && (!isNone(mapping.singleAction) ||
                !isNone(mapping.doubleAction) || !isNone(mapping.longAction));
    }

    static boolean isNone(RemapAction action) {
        return action == null || ACTION_NONE.equals(action.type);
    }

    // System, navigation, volume and power keys can never be remapped.
    static boolean isReserved(int keyCode, int scanCode) {
        // The scan code checks reserve a button whatever key code it reports.
        if (scanCode == 178 || scanCode == 217 || keyCode == 3 ||
                keyCode == 4 || keyCode == 66 ||
                keyCode == 82 || keyCode == 160 ||
                keyCode == 164 || keyCode == 177 ||
                keyCode == 179 || keyCode == 181 ||
                keyCode == 223 || keyCode == 224) return true;
        switch (keyCode) {
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return true;
            default: return false;
        }
    }

    // Standard and vendor-specific key codes of the remote's voice button.
    static boolean isVoiceKey(int keyCode) {
        return keyCode == 231 ||
                keyCode == 219 ||
                keyCode == 84 ||
                keyCode == 229 ||
                keyCode == 3012 ||
                keyCode == 4379 ||
                keyCode == 4381 ||
                keyCode == 4390 ||
                keyCode == 5120;
    }

    /**
     * Voice keys come first, then a fixed table of Russian labels, then the platform name with
     * "KEYCODE_" stripped and underscores turned into spaces, plus the hex scan code when it is
     * nonzero; for example KEYCODE_BUTTON_A with scan 304 gives "BUTTON A · 0x130".
     */
    static String keyLabel(int keyCode, int scanCode) {
        if (isVoiceKey(keyCode)) return "Голосовая кнопка";
        switch (keyCode) {
            case 165: return "Информация";
            case 166: return "Следующий канал";
            case 167: return "Предыдущий канал";
            case 172: return "Телегид";
            case 178: return "Выбор источника";
            case 183: return "Красная кнопка";
            case 184: return "Зелёная кнопка";
            case 185: return "Жёлтая кнопка";
            case 186: return "Синяя кнопка";
            case 87: return "Следующий трек";
            case 88: return "Предыдущий трек";
            case 85: return "Воспроизведение / пауза";
        }
        String name = KeyEvent.keyCodeToString(keyCode);
        // KeyEvent.keyCodeToString returns the bare number for codes it has no name for; such keys
        // get a numeric label that always shows the scan code.
        if (name == null || name.length() == 0 || name.equals(String.valueOf(keyCode))) {
            return "Кнопка " + keyCode + " · scan 0x" + Integer.toHexString(scanCode).toUpperCase();
        }
        if (name.startsWith("KEYCODE_")) name = name.substring(8);
        // KEYCODE_UNKNOWN has a real name, so the check above misses it; it gets the numeric label
        // instead.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) return "Кнопка " + keyCode + " · scan 0x" + Integer.toHexString(scanCode).toUpperCase();
        return name.replace('_', ' ') + (scanCode == 0 ? "" :
                " · 0x" + Integer.toHexString(scanCode).toUpperCase());
    }

    static String actionLabel(Context context, RemapAction action) {
        if (isNone(action)) return "Без действия";
        if (ACTION_HOME.equals(action.type)) return "Главный экран";
        if (ACTION_BACK.equals(action.type)) return "Назад";
        if (ACTION_RECENTS.equals(action.type)) return "Недавние приложения";
        if (ACTION_QUICK_MENU.equals(action.type)) return "Быстрые настройки";
        if (ACTION_SETTINGS.equals(action.type)) return "PELVALOR Nova";
        if (ACTION_MEDIA_PLAY_PAUSE.equals(action.type)) return "Воспроизведение / пауза";
        if (ACTION_MEDIA_NEXT.equals(action.type)) return "Следующий трек";
        if (ACTION_MEDIA_PREVIOUS.equals(action.type)) return "Предыдущий трек";
        if (ACTION_SCREENSHOT.equals(action.type)) return "Сделать скриншот";
        if (ACTION_SCREEN_RECORD_START.equals(action.type)) return "Начать запись экрана";
        if (ACTION_SCREEN_RECORD_STOP.equals(action.type)) return "Остановить запись экрана";
        if (ACTION_SCREEN_RECORD_TOGGLE.equals(action.type)) return "Запись экрана: старт / стоп";
        if (ACTION_MOUSE_TOGGLE.equals(action.type)) return "Режим мыши: вкл. / выкл.";
        if (ACTION_SCENARIO.equals(action.type)) return "Сценарий: " + ScenarioStore.scenarioLabel(context, action.value);
        // Resolves the installed app's label; if the package cannot be loaded, it falls back to
        // the stored package name, or to a "no app chosen" text when the value is empty.
        if (ACTION_APP.equals(action.type)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                CharSequence label = packageManager.getApplicationInfo(action.value, 0).loadLabel(packageManager);
                return label == null ? action.value : label.toString();
            } catch (Exception ignored) { return action.value.length() == 0 ? "Приложение не выбрано" : action.value; }
        }
        return action.type;
    }

    /**
     * Comparisons are made on the constants, so a null type also yields ACTION_NONE.
     */
    private static String normalizeType(String type) {
        if (!ACTION_HOME.equals(type) && !ACTION_BACK.equals(type) && !ACTION_RECENTS.equals(type) &&
                !ACTION_QUICK_MENU.equals(type) && !ACTION_SETTINGS.equals(type) &&
                !ACTION_MEDIA_PLAY_PAUSE.equals(type) && !ACTION_MEDIA_NEXT.equals(type) &&
                !ACTION_MEDIA_PREVIOUS.equals(type) && !ACTION_SCREENSHOT.equals(type) &&
                !ACTION_SCREEN_RECORD_START.equals(type) && !ACTION_SCREEN_RECORD_STOP.equals(type) &&
                !ACTION_SCREEN_RECORD_TOGGLE.equals(type) && !ACTION_MOUSE_TOGGLE.equals(type) &&
                !ACTION_APP.equals(type) && !ACTION_SCENARIO.equals(type)) {
            return ACTION_NONE;
        }
        return type;
    }

    private static SharedPreferences prefs(Context context) {
        // Device-protected storage can be read before the user unlocks the device, unlike the
        // default credential-protected storage.
        return context.createDeviceProtectedStorageContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Matches are collected first and removed afterwards, because removing while iterating the set
     * would throw. Entries that cannot be decoded never match, so they are kept.
     */
    private static void removeIdentity(Set<String> encoded, int keyCode, int scanCode) {
        ArrayList<String> remove = new ArrayList<>();
        for (String value : encoded) {
            Mapping mapping = decode(value);
            if (mapping != null && mapping.keyCode == keyCode && mapping.scanCode == scanCode) remove.add(value);
        }
        encoded.removeAll(remove);
    }

    /**
     * Format is "key,scan;single;double;long" with each action as "type=value", both halves
     * URI-encoded so ';', ',' and '=' inside values cannot break parsing; for example keyCode 183,
     * scan 0 and single app "com.example.tv" encode as "183,0;app=com.example.tv;none=;none=".
     */
    private static String encode(Mapping mapping) {
        return mapping.keyCode + "," + mapping.scanCode + ";" + encodeAction(mapping.singleAction) + ";" +
                encodeAction(mapping.doubleAction) + ";" + encodeAction(mapping.longAction);
    }

    private static Mapping decode(String value) {
        try {
            // A limit of -1 keeps trailing empty fields, so the part count is exact; any wrong
            // count or unparsable number yields null rather than an exception.
            String[] parts = value.split(";", -1);
            if (parts.length != 4) return null;
            String identity = parts[0];
            String[] ids = identity.split(",", -1);
            if (ids.length != 2) return null;
            return new Mapping(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]),
                    decodeAction(parts[1]), decodeAction(parts[2]), decodeAction(parts[3]));
        } catch (Exception ignored) { return null; }
    }

    private static String encodeAction(RemapAction action) {
        action = safe(action);
        return Uri.encode(action.type) + "=" + Uri.encode(action.value);
    }

    private static RemapAction decodeAction(String value) {
        // Splits at the first '='; the encoded type cannot contain a raw '=', and text without one
        // decodes to none.
        int separator = value.indexOf('=');
        if (separator < 0) return new RemapAction(ACTION_NONE, "");
        return new RemapAction(Uri.decode(value.substring(0, separator)), Uri.decode(value.substring(separator + 1)));
    }

    private static RemapAction safe(RemapAction action) {
        return action == null ? new RemapAction(ACTION_NONE, "") : action;
    }

    private ButtonRemapStore() {}
}
