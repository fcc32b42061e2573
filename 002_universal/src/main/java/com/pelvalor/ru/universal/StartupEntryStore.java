/*
 * Keeps the startup entry list as one JSON array in device-protected preferences, and each entry's
 * last result as a separate JSON string keyed by entry id in a second preferences file. entries()
 * merges the stored array with the package set from StartupAppsManager. save() writes the array
 * first and rewrites that package set only after the commit succeeds. result() and saveResult()
 * work on the per-entry records independently of the list.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The startup entry store. StartupAppsManager's package set is its older form: every selected
 * package is an enabled on-screen app entry, and saving entries keeps that set equal to the
 * enabled app entries, so both stay joined.
 */
final class StartupEntryStore {
    private StartupEntryStore() {
    }

    /**
     * The result last saved for one entry.
     */
    static final class Result {
        final String status;
        final String output;
        final int boot;
        final String session;

        /**
         * Null text fields become empty strings, so callers can compare them without null checks;
         * boot is kept exactly as given.
         */
        Result(String status, String output, int boot, String session) {
            this.status = status == null ? "" : status;
            this.output = output == null ? "" : output;
            this.boot = boot;
            this.session = session == null ? "" : session;
        }

        /**
         * Any other status, including "none" from result(), counts as unsuccessful.
         */
        boolean successful() {
            return "dispatched".equals(status) || "ok".equals(status);
        }
    }

    /**
     * Stored entries in their saved order, then selected packages that have no entry yet. An app
     * entry whose package is no longer selected counts as disabled.
     */
    static List<StartupEntries.Entry> entries(Context context) {
        // The selection is read before parsing so each stored app entry can be checked against it.
        LinkedHashSet<String> selected = StartupAppsManager.selected(context);
        ArrayList<StartupEntries.Entry> entries = new ArrayList<>();
        LinkedHashSet<String> listed = new LinkedHashSet<>();
        try {
            // A missing key parses as "[]", giving only the selected packages below.
            JSONArray stored = new JSONArray(prefs(context).getString("entries", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject item = stored.getJSONObject(i);
                // A missing id, type or value makes getString throw, which ends parsing while
                // keeping the entries already read; a missing enabled flag means true, a missing
                // background flag means false.
                StartupEntries.Entry entry = new StartupEntries.Entry(item.getString("id"), item.getString("type"),
                        item.getString("value"), item.optBoolean("enabled", true),
                        item.optBoolean("background", false));
                if (entry.isApp()) {
                    // The package is recorded even for disabled entries, so a stored entry is
                    // never duplicated by the selection loop below.
                    listed.add(entry.value);
                    entry = new StartupEntries.Entry(entry.id, entry.type, entry.value,
                            entry.enabled && selected.contains(entry.value), entry.background);
                }
                entries.add(entry);
            }
        } catch (Exception ignored) {
        }
        for (String packageName : selected) {
            if (!listed.contains(packageName)) {
                // These generated entries exist only in the returned list until save() writes
                // them.
                entries.add(new StartupEntries.Entry("app:" + packageName, StartupEntries.APP, packageName, true, false));
            }
        }
        return entries;
    }

    static boolean save(Context context, List<StartupEntries.Entry> entries) {
        JSONArray stored = new JSONArray();
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        try {
            for (StartupEntries.Entry entry : entries) {
                stored.put(new JSONObject().put("id", entry.id).put("type", entry.type)
                        .put("value", entry.value).put("enabled", entry.enabled)
                        .put("background", entry.background));
                // Only enabled app entries rebuild the selection, so disabled and command entries
                // drop out of it; duplicate packages collapse in first-seen order.
                if (entry.isApp() && entry.enabled) {
                    packages.add(entry.value);
                }
            }
        } catch (Exception e) {
            return false;
        }
        // commit() is synchronous, and on failure the selection is left unchanged, so the two
        // stores stay as they were.
        if (!prefs(context).edit().putString("entries", stored.toString()).commit()) {
            return false;
        }
        StartupAppsManager.setSelected(context, packages);
        return true;
    }

    /**
     * Never null: an entry with no saved result gives status "none" with boot -2.
     */
    static Result result(Context context, StartupEntries.Entry entry) {
        try {
            // A missing id yields "", which fails to parse and reaches the "none" case; a record
            // without boot gives -1, so both stay negative and never match the current boot.
            JSONObject saved = new JSONObject(results(context).getString(entry.id, ""));
            return new Result(saved.optString("status"), saved.optString("output"),
                    saved.optInt("boot", -1), saved.optString("session"));
        } catch (Exception ignored) {
            return new Result("none", "", -2, "");
        }
    }

    static boolean saveResult(Context context, StartupEntries.Entry entry, String status, String output,
                              int boot, String session) {
        try {
            // The "at" timestamp is stored but not read back by result().
            return results(context).edit().putString(entry.id, new JSONObject()
                    .put("status", status).put("output", output == null ? "" : output)
                    .put("boot", boot).put("session", session == null ? "" : session)
                    .put("at", System.currentTimeMillis()).toString()).commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Device-protected storage is readable before the user unlocks, so boot-time code can read the
     * entries.
     */
    private static SharedPreferences prefs(Context context) {
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("startup_apps", Context.MODE_PRIVATE);
    }

    private static SharedPreferences results(Context context) {
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("startup_apps_results", Context.MODE_PRIVATE);
    }
}
