/*
 * Keeps automation scenarios as one JSON array in a private SharedPreferences file, sanitizing
 * every scenario both when it is decoded and when it is encoded, so callers only ever see and
 * store clamped values. The first list() call seeds four default scenarios, and later calls run a
 * one-time migration of stored brightness values to a 0–10 scale. save() and delete() read the
 * whole list, change it, write it back with commit(), and then hand the result to
 * ScenarioScheduler. The remaining helpers build Russian display strings for scenarios, day masks
 * and actions, and claimScheduledRun keeps one stored minute per scenario so a scheduled run is
 * started only once.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Durable Automation store.
 * Scenario JSON is stored in device-protected storage on API 24 and newer.
 */
final class ScenarioStore {
    private static final String PREFS = "scenarios";
    private static final String KEY_INITIALIZED = "initialized";
    private static final String KEY_ITEMS = "items_json";
    private static final String KEY_LAST_RUN_ID = "last_run_id";
    private static final String KEY_LAST_RUN_AT = "last_run_at";
    private static final String KEY_LAST_RUN_RESULT = "last_run_result";
    /**
     * Each scenario gets its own claim key, made of this prefix followed by the scenario id.
     */
    private static final String KEY_CLAIM_PREFIX = "scheduled_claim_";
    /**
     * Applied both when saving a new scenario and when decoding, so a stored array with more
     * entries is cut to the first 48 positions.
     */
    private static final int MAX_SCENARIOS = 48;
    private static final int MAX_ACTIONS = 24;
    private static final String KEY_BRIGHTNESS_SCALE_REVISION = "brightness_scale_revision";
    /**
     * Version of the brightness scale held in storage; a stored revision below this value makes
     * migrateBrightnessScale rewrite the brightness actions.
     */
    private static final int BRIGHTNESS_SCALE_REVISION = 1;

    private ScenarioStore() {
    }

    /**
     * Each call decodes a fresh list from storage, so changing the returned objects has no effect
     * until they are passed to save().
     */
    static synchronized List<ScenarioModel> list(Context context) {
        ensureDefaults(context);
        SharedPreferences p = prefs(context);
        ArrayList<ScenarioModel> out = decode(p.getString(KEY_ITEMS, "[]"));
        Collections.sort(out, new Comparator<ScenarioModel>() {
            @Override
            public int compare(ScenarioModel a, ScenarioModel b) {
                // The sort is case-insensitive, so "кино" and "Кино" count as equal and keep the
                // order they had in storage.
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return out;
    }

    static synchronized ScenarioModel find(Context context, String id) {
        if (id == null) return null;
        for (ScenarioModel s : list(context)) {
            // The result is a copy(), so the caller can edit it and pass it to save() without
            // touching the list.
            if (id.equals(s.id)) return s.copy();
        }
        return null;
    }

    /**
     * A model whose id matches a stored one replaces it in place. Otherwise it is appended, unless
     * 48 scenarios are already stored, in which case the method returns without writing or
     * scheduling anything.
     */
    static synchronized void save(Context context, ScenarioModel model) {
        if (model == null) return;
        ArrayList<ScenarioModel> items = new ArrayList<>(list(context));
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(model.id)) { index = i; break; }
        }
        // Sanitizing a copy leaves the caller's model as it was; the sanitized version is what
        // gets stored and scheduled.
        ScenarioModel sanitized = sanitize(model.copy());
        if (index >= 0) items.set(index, sanitized);
        else if (items.size() < MAX_SCENARIOS) items.add(sanitized);
        else return;
        prefs(context).edit().putString(KEY_ITEMS, encode(items)).commit();
        // The scheduler receives the stored, sanitized form, so it sees the clamped hour, minute
        // and day mask.
        ScenarioScheduler.schedule(context, sanitized);
    }

    static synchronized void delete(Context context, String id) {
        ArrayList<ScenarioModel> items = new ArrayList<>(list(context));
        // Walking backwards means remove(i) never shifts an entry that has not been checked yet,
        // and every entry with a matching id is removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).id.equals(id)) items.remove(i);
        }
        // The list is written back and the id is cancelled even when no entry matched.
        prefs(context).edit().putString(KEY_ITEMS, encode(items)).commit();
        ScenarioScheduler.cancel(context, id);
    }

    /**
     * Only the most recent run is kept; each call overwrites the id, the timestamp in epoch
     * milliseconds and the result, and null values are stored as empty strings.
     */
    static void recordRun(Context context, String id, String result) {
        prefs(context).edit()
                .putString(KEY_LAST_RUN_ID, id == null ? "" : id)
                .putLong(KEY_LAST_RUN_AT, System.currentTimeMillis())
                .putString(KEY_LAST_RUN_RESULT, result == null ? "" : result)
                .commit();
    }

    /**
     * Returns true only for the first claim of a given scenario and minute. For example, a first
     * claim for minute 1000 stores 1000 and returns true, a second claim for 1000 returns false,
     * and a later claim for 1001 returns true again. The commit() result is returned, so a failed
     * write also counts as not claimed.
     */
    static synchronized boolean claimScheduledRun(Context context, String scenarioId, long runAtMinute) {
        if (scenarioId == null || scenarioId.length() == 0 || runAtMinute <= 0) return false;
        SharedPreferences p = prefs(context);
        String key = KEY_CLAIM_PREFIX + scenarioId;
        if (p.getLong(key, Long.MIN_VALUE) == runAtMinute) return false;
        return p.edit().putLong(key, runAtMinute).commit();
    }

    static String scenarioLabel(Context context, String id) {
        ScenarioModel scenario = find(context, id);
        return scenario == null ? "Сценарий недоступен" : scenario.name;
    }

    static String summary(Context context, ScenarioModel scenario) {
        if (scenario == null) return "";
        int n = scenario.actions.size();
        String unit = actionWord(n);
        // Unscheduled scenarios show only their action count; for example, 3 actions give "Вручную
        // · 3 действия".
        if (!scenario.scheduled) return "Вручную · " + n + unit;
        // For example, an enabled scenario at 22:00 with mask 127 and 2 actions gives "Включён ·
        // 22:00 · каждый день · 2 действия".
        return (scenario.enabled ? "Включён · " : "Выключен · ")
                + String.format(Locale.US, "%02d:%02d", scenario.hour, scenario.minute)
                + " · " + daysLabel(scenario.daysMask)
                + " · " + n + unit;
    }

    /**
     * Bit i stands for names[i], with bit 0 for Monday. 127 sets all seven bits, 31 sets bits 0–4
     * (Monday to Friday) and 96 sets bits 5–6 (Saturday and Sunday), so these three masks get
     * whole-set labels.
     */
    static String daysLabel(int mask) {
        if (mask == 127) return "каждый день";
        if (mask == 31) return "будни";
        if (mask == 96) return "выходные";
        String[] names = {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // Any other mask lists its days in week order; for example, mask 5 (bits 0 and 2)
            // gives "Пн, Ср".
            if ((mask & (1 << i)) != 0) {
                if (out.length() > 0) out.append(", ");
                out.append(names[i]);
            }
        }
        return out.length() == 0 ? "дни не выбраны" : out.toString();
    }

    static String actionLabel(Context context, ScenarioModel.ScenarioAction a) {
        if (a == null) return "Действие";
        String t = a.type;
        // The fallbacks 3 and 20 match the defaults sanitize uses for text that cannot be parsed,
        // so the label shows the value that would be stored.
        if ("brightness".equals(t)) return "Яркость: " + number(a.value, 3) + " из 10";
        if ("picture_mode".equals(t)) return "Режим изображения: " + pictureModeLabel(a.value);
        if ("volume".equals(t)) return "Громкость: " + number(a.value, 20) + "%";
        if ("launch_app".equals(t)) return "Запустить: " + appLabel(context, a.value);
        if ("screen_sleep".equals(t)) return "Выключить изображение";
        if ("hibernate".equals(t)) return "Гибернация";
        if ("quick_menu".equals(t)) return "Быстрые настройки";
        if ("screenshot".equals(t)) return "Сделать скриншот";
        if ("record_toggle".equals(t)) return "Запись экрана: старт / стоп";
        if ("translation".equals(t)) return "Перевод: " + ("off".equals(a.value) ? "выключить" : "включить");
        if ("settings".equals(t)) return "Открыть PELVALOR Nova";
        if ("adb".equals(t)) return "Отладка ADB: " + ("off".equals(a.value) ? "выключить" : "включить");
        return "Действие";
    }

    /**
     * Any value not listed, including "standard" and null, is shown as the standard mode.
     */
    static String pictureModeLabel(String v) {
        if ("cinema".equals(v)) return "Кино";
        if ("dynamic".equals(v)) return "Динамический";
        if ("sports".equals(v)) return "Спорт";
        if ("game".equals(v)) return "Игры";
        if ("auto".equals(v)) return "ИИ-изображение";
        return "Стандартный";
    }

    private static void ensureDefaults(Context context) {
        SharedPreferences p = prefs(context);
        // Once the defaults exist, every later call only checks whether the brightness migration
        // is still due.
        if (p.getBoolean(KEY_INITIALIZED, false)) {
            migrateBrightnessScale(p);
            return;
        }
        ArrayList<ScenarioModel> defaults = new ArrayList<>();
        ScenarioModel cinema = new ScenarioModel(null, "Кино");
        cinema.actions.add(new ScenarioModel.ScenarioAction("brightness", "4"));
        cinema.actions.add(new ScenarioModel.ScenarioAction("picture_mode", "cinema"));
        cinema.actions.add(new ScenarioModel.ScenarioAction("volume", "25"));
        defaults.add(cinema);

        ScenarioModel night = new ScenarioModel(null, "Ночной просмотр");
        night.actions.add(new ScenarioModel.ScenarioAction("brightness", "2"));
        night.actions.add(new ScenarioModel.ScenarioAction("picture_mode", "cinema"));
        night.actions.add(new ScenarioModel.ScenarioAction("volume", "12"));
        defaults.add(night);

        ScenarioModel quiet = new ScenarioModel(null, "Тихий вечер");
        quiet.scheduled = true;
        quiet.enabled = false;
        quiet.hour = 22;
        quiet.minute = 0;
        quiet.daysMask = 127;
        quiet.actions.add(new ScenarioModel.ScenarioAction("brightness", "2"));
        quiet.actions.add(new ScenarioModel.ScenarioAction("volume", "15"));
        defaults.add(quiet);

        ScenarioModel children = new ScenarioModel(null, "Детский отбой");
        children.scheduled = true;
        children.enabled = false;
        children.hour = 22;
        children.minute = 30;
        children.daysMask = 127;
        children.actions.add(new ScenarioModel.ScenarioAction("volume", "0"));
        children.actions.add(new ScenarioModel.ScenarioAction("hibernate", ""));
        defaults.add(children);

        // The defaults already use the 0–10 brightness scale, so the current revision is stored
        // with them to keep them from being migrated again.
        p.edit()
                .putBoolean(KEY_INITIALIZED, true)
                .putInt(KEY_BRIGHTNESS_SCALE_REVISION, BRIGHTNESS_SCALE_REVISION)
                .putString(KEY_ITEMS, encode(defaults))
                .commit();
    }

    /**
     * Works on the raw JSON rather than through decode, because decode would clamp old 0–100
     * brightness values to 10 before they could be rescaled.
     */
    private static void migrateBrightnessScale(SharedPreferences p) {
        if (p.getInt(KEY_BRIGHTNESS_SCALE_REVISION, 0) >= BRIGHTNESS_SCALE_REVISION) return;
        String json = p.getString(KEY_ITEMS, "[]");
        try {
            JSONArray root = new JSONArray(json == null ? "[]" : json);
            for (int i = 0; i < root.length(); i++) {
                JSONObject item = root.optJSONObject(i);
                if (item == null) continue;
                JSONArray actions = item.optJSONArray("actions");
                if (actions == null) continue;
                for (int j = 0; j < actions.length(); j++) {
                    JSONObject action = actions.optJSONObject(j);
                    if (action == null || !"brightness".equals(action.optString("type", ""))) continue;
                    // An old value of 45 becomes Math.round(4.5f) = 5, an unreadable value falls
                    // back to 30 and becomes 3, and 250 is clamped to 100 and becomes 10.
                    int ten = number(action.optString("value", "30"), 30);
                    if (ten < 0) ten = 0;
                    if (ten > 100) ten = 100;
                    int normalized = Math.max(0, Math.min(10, Math.round(ten / 10.0f)));
                    action.put("value", String.valueOf(normalized));
                }
            }
            json = root.toString();
        } catch (Exception ignored) {
        }
        p.edit()
                .putString(KEY_ITEMS, json)
                .putInt(KEY_BRIGHTNESS_SCALE_REVISION, BRIGHTNESS_SCALE_REVISION)
                .commit();
    }

    /**
     * Changes s in place and returns it. Names are trimmed and cut to 64 characters, hour and
     * minute are clamped to 0–23 and 0–59, and the day mask keeps only its low seven bits.
     */
    private static ScenarioModel sanitize(ScenarioModel s) {
        s.name = s.name == null || s.name.trim().length() == 0 ? "Новый сценарий" : s.name.trim();
        if (s.name.length() > 64) s.name = s.name.substring(0, 64);
        if (s.hour < 0) s.hour = 0;
        if (s.hour > 23) s.hour = 23;
        if (s.minute < 0) s.minute = 0;
        if (s.minute > 59) s.minute = 59;
        s.daysMask &= 127;
        while (s.actions.size() > MAX_ACTIONS) s.actions.remove(s.actions.size() - 1);
        // The loop runs from the end so that removing an action does not skip the one after it.
        for (int i = s.actions.size() - 1; i >= 0; i--) {
            ScenarioModel.ScenarioAction a = s.actions.get(i);
            if (a == null || a.type.length() == 0) { s.actions.remove(i); continue; }
            if (a.value.length() > 160) a.value = a.value.substring(0, 160);
            if ("brightness".equals(a.type)) {
                // Brightness that cannot be parsed becomes 3, and anything else is clamped to
                // 0–10.
                int ten = number(a.value, 3);
                if (ten < 0) ten = 0;
                if (ten > 10) ten = 10;
                a.value = String.valueOf(ten);
            } else if ("volume".equals(a.type)) {
                int v = number(a.value, 20); if (v < 0) v = 0; if (v > 100) v = 100; a.value = String.valueOf(v);
            } else if ("picture_mode".equals(a.type)) {
                String v = a.value;
                if (!"standard".equals(v) && !"cinema".equals(v)
                        && !"dynamic".equals(v) && !"sports".equals(v)
                        && !"game".equals(v) && !"auto".equals(v)) {
                    a.value = "standard";
                }
            } else if ("launch_app".equals(a.type)) {
                // Package names must be a non-empty run of letters, digits, underscores and dots;
                // an action that fails this check, including one with an empty value, is dropped.
                if (!a.value.matches("[A-Za-z0-9_.]+")) s.actions.remove(i);
            } else if ("translation".equals(a.type) || "adb".equals(a.type)) {
                // Any value other than "off" is stored as "on".
                a.value = "off".equals(a.value) ? "off" : "on";
            } else {
                // Action types with no parameter, and unknown types, keep only their type and an
                // empty value.
                a.value = "";
            }
        }
        return s;
    }

    private static ArrayList<ScenarioModel> decode(String json) {
        ArrayList<ScenarioModel> out = new ArrayList<>();
        try {
            JSONArray root = new JSONArray(json == null ? "[]" : json);
            // The limit counts array positions rather than added scenarios, so entries that are
            // not objects still use up some of the 48 places.
            for (int i = 0; i < root.length() && i < MAX_SCENARIOS; i++) {
                JSONObject o = root.optJSONObject(i);
                if (o == null) continue;
                ScenarioModel s = new ScenarioModel(o.optString("id", ""), o.optString("name", "Новый сценарий"));
                s.scheduled = o.optBoolean("scheduled", false);
                s.enabled = o.optBoolean("enabled", false);
                // Missing fields get the same values the seeded scenarios use: not scheduled,
                // disabled, 22:00, every day.
                s.hour = o.optInt("hour", 22);
                s.minute = o.optInt("minute", 0);
                s.daysMask = o.optInt("days", 127);
                JSONArray actions = o.optJSONArray("actions");
                if (actions != null) {
                    for (int j = 0; j < actions.length() && j < MAX_ACTIONS; j++) {
                        JSONObject a = actions.optJSONObject(j);
                        if (a != null) s.actions.add(new ScenarioModel.ScenarioAction(a.optString("type", ""), a.optString("value", "")));
                    }
                }
                out.add(sanitize(s));
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    private static String encode(List<ScenarioModel> items) {
        JSONArray root = new JSONArray();
        try {
            for (ScenarioModel raw : items) {
                // Every item is sanitized again before it is written, so storage only holds
                // clamped values even if a caller passes unsanitized models.
                ScenarioModel s = sanitize(raw.copy());
                JSONObject o = new JSONObject();
                o.put("id", s.id);
                o.put("name", s.name);
                o.put("scheduled", s.scheduled);
                o.put("enabled", s.enabled);
                o.put("hour", s.hour);
                o.put("minute", s.minute);
                o.put("days", s.daysMask);
                JSONArray actions = new JSONArray();
                for (ScenarioModel.ScenarioAction a : s.actions) {
                    JSONObject ao = new JSONObject();
                    ao.put("type", a.type);
                    ao.put("value", a.value);
                    actions.put(ao);
                }
                o.put("actions", actions);
                root.put(o);
            }
        } catch (Exception ignored) {
        }
        return root.toString();
    }

    /**
     * Chooses the Russian plural form of the noun: 1 and 21 give " действие", 2–4 and 22–24 give "
     * действия", and 0, 5–20 and 25 give " действий". For 12, last is 2 but two is 12, so the last
     * form is used.
     */
    private static String actionWord(int n) {
        int last = Math.abs(n) % 10;
        int two = Math.abs(n) % 100;
        if (last == 1 && two != 11) return " действие";
        if (last >= 2 && last <= 4 && (two < 12 || two > 14)) return " действия";
        return " действий";
    }

    private static int number(String value, int fallback) {
        // Null, empty or non-numeric text all fall back, because parseInt's exception is caught.
        try { return Integer.parseInt(value); } catch (Exception ignored) { return fallback; }
    }

    private static String appLabel(Context context, String pkg) {
        if (pkg == null || pkg.length() == 0) return "приложение не выбрано";
        try {
            PackageManager pm = context.getPackageManager();
            // A package that is not installed throws and is shown by its package name.
            CharSequence label = pm.getApplicationInfo(pkg, 0).loadLabel(pm);
            return label == null ? pkg : label.toString();
        } catch (Exception ignored) {
            return pkg;
        }
    }

    private static SharedPreferences prefs(Context context) {
        Context appContext = context.getApplicationContext();
        // On API 24 and newer, device-protected storage can be read before the user first unlocks
        // the device; older versions use the normal app storage.
        Context storage = Build.VERSION.SDK_INT >= 24 ? appContext.createDeviceProtectedStorageContext() : appContext;
        return storage.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
