/*
 * Redirects a TV remote's favourite key by rewriting one global setting so that the key's
 * broadcast goes to this app's bridge receiver, and decides when a fallback launch of the app's
 * panel may run. apply and restore drive shell commands through an AdbClient. apply saves the
 * setting's prior value once, writes the new route, enables this app's components and force-stops
 * the stock package, and it rolls back when a check fails. restore and rollbackFailedApply put the
 * saved value back and re-enable the stock components. applyDirectRouteLocally writes the same
 * route through Settings.Global. Shared volatile elapsed-realtime timestamps decide whether
 * suppressImplicitRequest drops a request that did not come from the user.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

final class QuickMenuRouter {
    static final int REVISION = 7;

    private static final String STOCK_PACKAGE = "com.zalmevik.quickmenu";
    private static final String STOCK_RECEIVER =
            "com.zalmevik.quickmenu/com.zalmevik.quickmenu.receiver.QuickMenuReceiver";
    private static final String STOCK_SERVICE =
            "com.zalmevik.quickmenu/com.zalmevik.quickmenu.service.QuickMenuService";
    private static final String STOCK_ACTIVITY =
            "com.zalmevik.quickmenu/com.zalmevik.quickmenu.lasermicrocontrolcenter.view.GuideDialog";
    /**
     * Global setting key that holds the route JSON. apply and applyDirectRouteLocally write it,
     * directRouteActive checks it, and restore and rollbackFailedApply reset it from the backup.
     */
    private static final String ROUTE_SETTING = "rc_favourate_key_action";
    /**
     * Holds the route value from before the first apply. It is written only while no backup
     * exists, so repeated applies keep the first original, and restore deletes it.
     */
    private static final String BACKUP_SETTING = "pelvalor_ru_original_rc_favourate_key_action";
    /**
     * Stored in the backup when the route setting was unset. It tells "the original was empty"
     * apart from "no backup yet", and on restore it means the route setting is deleted rather than
     * written.
     */
    private static final String NULL_VALUE = "__PELVALOR_RU_NULL__";
    private static final String BRIDGE_RECEIVER = "com.pelvalor.ru.universal/.QuickMenuBridgeReceiver";
    // Elapsed-realtime instant before which implicit (non-user) requests are ignored.
    private static volatile long suppressImplicitUntil;
    /**
     * Both timestamps start at 0, so their recency checks turn false once the device has been up
     * longer than each window.
     */
    private static volatile long lastFilteredKeyAt;
    private static volatile long lastExplicitRequestAt;
    /**
     * Compared directly with elapsedRealtime, so implicit requests are suppressed during the first
     * 45 s after boot.
     */
    private static final long BOOT_SUPPRESSION_MS = 45_000L;
    private static final long WAKE_SUPPRESSION_MS = 12_000L;
    private static final long SERVICE_BIND_SUPPRESSION_MS = 4_000L;
    private static final long EXPLICIT_REQUEST_WINDOW_MS = 3_000L;
    /**
     * The substring checks in apply and directRouteActive match pieces of this string (method,
     * bridge component, route extra). Changing it means updating those checks too.
     */
    private static final String DIRECT_ROUTE =
            "{\"method\":\"receiver\",\"action\":\"#Intent;action=com.jamdeo.tv.policy.FAVOURATE;"
                    + "package=com.pelvalor.ru.universal;"
                    + "component=com.pelvalor.ru.universal/.QuickMenuBridgeReceiver;"
                    + "B.toggle=true;S.route=vendor_favourite;end\"}";

    /**
     * Outcome of a shell-driven operation. details is never null, because a null argument becomes
     * an empty string.
     */
    static final class Result {
        final boolean ok;
        final String details;

        Result(boolean ok, String details) {
            this.ok = ok;
            this.details = details == null ? "" : details;
        }
    }

    /**
     * The order matters: snapshot the original, write and read back the route, enable this app's
     * components, and only then force-stop the stock package and verify. Every failure path ends
     * in rollbackFailedApply, so the device is not left half-routed.
     */
    static Result apply(AdbClient adb) {
        try {
            // The snapshot is taken only when no backup exists. Otherwise a second apply would
            // save this app's own route as the "original". settings get prints "null" for a
            // missing key.
            String backup = adb.shell("settings get global " + BACKUP_SETTING).trim();
            if (backup.length() == 0 || "null".equals(backup)) {
                String current = adb.shell("settings get global " + ROUTE_SETTING).trim();
                if (current.length() == 0 || "null".equals(current)) current = NULL_VALUE;
                adb.shell("settings put global " + BACKUP_SETTING + " " + shellQuote(current));
            }
            // The write and the read-back run in one shell call, so output is the value as stored
            // after the put.
            String output = adb.shell(
                    "settings put global " + ROUTE_SETTING + " "
                            + shellQuote(DIRECT_ROUTE)
                            + "; settings get global " + ROUTE_SETTING
            );
            // The marker is echoed after commands joined by ';'. It proves the script ran to the
            // end, but not that each pm enable succeeded.
            String componentOutput = adb.shell(
                    "su root,shell sh -c '"
                            + "pm enable --user 0 "
                            + "com.pelvalor.ru.universal/.CloneQuickMenuActivity; "
                            + "pm enable --user 0 "
                            + BRIDGE_RECEIVER + "; "
                            + "pm enable --user 0 "
                            + "com.pelvalor.ru.universal/.QuickMenuBridgeService; "
                            + "echo __QUICK_MENU_PREPARED'"
            );
            // The write counts as applied only if the read-back holds all three route parts, has
            // no takeover flag, and the component script finished.
            boolean applied = output.contains("\"method\":\"receiver\"")
                    && output.contains(BRIDGE_RECEIVER)
                    && output.contains("S.route=vendor_favourite")
                    && !output.contains("B.takeover=true")
                    && componentOutput.contains("__QUICK_MENU_PREPARED");
            if (applied) {
                String stopOutput = adb.shell(
                        "su root,shell sh -c '"
                                + "am force-stop " + STOCK_PACKAGE + "; "
                                + "echo __QUICK_MENU_ROUTED'"
                );
                String routeState = describe(adb);
                // describe's output includes the current route setting, so this confirms the
                // bridge route still holds after the stock package was stopped.
                boolean verified = stopOutput.contains("__QUICK_MENU_ROUTED")
                        && routeState.contains(BRIDGE_RECEIVER);
                // Restore the stock route if the new one could not be confirmed.
                if (!verified) rollbackFailedApply(adb);
                return new Result(
                        verified,
                        limit(output + "\n" + componentOutput + "\n" + stopOutput + "\n" + routeState, 6000)
                );
            }
            // The read-back did not match, so the original route and the stock components are put
            // back before failure is reported.
            rollbackFailedApply(adb);
            return new Result(false, limit(output + "\n" + componentOutput, 6000));
        } catch (Exception e) {
            try {
                // An exception from the rollback itself is swallowed, so the Result carries the
                // first error.
                rollbackFailedApply(adb);
            } catch (Exception ignored) {
                // Leave the original error visible.
            }
            return new Result(false, e.toString());
        }
    }

    /**
     * Reads the setting in-process with the same three substring checks as apply, without the
     * takeover check. A missing value or any exception gives false.
     */
    static boolean directRouteActive(Context context) {
        try {
            String value = Settings.Global.getString(context.getContentResolver(), ROUTE_SETTING);
            return value != null
                    && value.contains("\"method\":\"receiver\"")
                    && value.contains(BRIDGE_RECEIVER)
                    && value.contains("S.route=vendor_favourite");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Starts the panel activity directly. It returns true once startActivity returns, and false
     * when translation is disabled, the request is suppressed, or the launch throws.
     */
    static boolean launchActivityFallback(
            Context context,
            String action,
            boolean explicitUserRequest,
            boolean includeTakeoverExtra
    ) {
        // translationEnabled defaults to true, so the fallback runs unless the flag was stored as
        // false.
        if (context == null || !translationEnabled(context)) return false;
        // Automatic requests are dropped while implicit triggers are suppressed.
        if (!explicitUserRequest && suppressImplicitRequest(context)) return false;
        try {
            Intent intent = new Intent(context, CloneQuickMenuActivity.class);
            // A null or empty action falls back to the favourite-key action.
            intent.setAction(action == null || action.length() == 0
                    ? "com.jamdeo.tv.policy.FAVOURATE"
                    : action);
            // NEW_TASK is required when starting from a non-activity context. SINGLE_TOP with
            // CLEAR_TOP delivers to a running instance instead of stacking a new one.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            );
            // User requests are tagged vendor_favourite and automatic ones stock_takeover. toggle
            // is always the opposite of takeover, so exactly one of the two is true.
            intent.putExtra("route", explicitUserRequest
                    ? "vendor_favourite"
                    : "stock_takeover");
            intent.putExtra("explicit_user_request", explicitUserRequest);
            intent.putExtra("takeover", includeTakeoverExtra);
            intent.putExtra("toggle", !includeTakeoverExtra);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Only failures are recorded here. A null action shows up as "activity-fallback:null".
            recordTrigger(
                    context,
                    "activity-fallback:" + action,
                    false,
                    e.toString()
            );
            return false;
        }
    }

    /**
     * Works without the AdbClient, but needs the secure-settings permission. The result comes from
     * reading the setting back through directRouteActive, not from the write itself.
     */
    static boolean applyDirectRouteLocally(Context context) {
        if (!translationEnabled(context)
                || !PermissionStateKeeper.hasWriteSecureSettings(context)) return false;
        try {
            String backup = Settings.Global.getString(
                    context.getContentResolver(),
                    BACKUP_SETTING
            );
            String current = Settings.Global.getString(
                    context.getContentResolver(),
                    ROUTE_SETTING
            );
            // The backup is taken only when none exists and the current value is not already the
            // bridge route. An unset or empty current value is stored as NULL_VALUE.
            if (backup == null && (current == null
                    || !current.contains(BRIDGE_RECEIVER))) {
                String stored = current == null || current.length() == 0
                        ? NULL_VALUE
                        : current;
                Settings.Global.putString(
                        context.getContentResolver(),
                        BACKUP_SETTING,
                        stored
                );
            }
            Settings.Global.putString(
                    context.getContentResolver(),
                    ROUTE_SETTING,
                    DIRECT_ROUTE
            );
            return directRouteActive(context);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Records when a hardware key was filtered. filteredHardwareKeyWasRecent compares against this
     * time.
     */
    static void noteFilteredHardwareKey() {
        lastFilteredKeyAt = SystemClock.elapsedRealtime();
    }

    static boolean filteredHardwareKeyWasRecent() {
        // Example: a key noted at 10_000 ms gives true when checked at 11_200 (1_200 < 1_500) and
        // false at 11_600.
        return SystemClock.elapsedRealtime() - lastFilteredKeyAt < 1_500L;
    }

    static void noteExplicitRequest() {
        lastExplicitRequestAt = SystemClock.elapsedRealtime();
    }

    /**
     * Example: an explicit request at 50_000 ms still counts at 52_900 but not at 53_000. The
     * comparison is strict, so the full 3_000 ms already falls outside.
     */
    static boolean explicitRequestWasRecent() {
        return SystemClock.elapsedRealtime() - lastExplicitRequestAt
                < EXPLICIT_REQUEST_WINDOW_MS;
    }

    /**
     * Called on screen on/off edges. It sets the in-memory window and persists the edge for
     * suppressImplicitRequest's fallback check.
     */
    static void noteScreenState(Context context, boolean interactive) {
        long now = SystemClock.elapsedRealtime();
        if (interactive) {
            // Give the display a short grace period after every wake.
            suppressImplicitUntil = now + WAKE_SUPPRESSION_MS;
        } else {
            // While the screen is off, implicit requests stay suppressed.
            suppressImplicitUntil = Long.MAX_VALUE;
        }
        // The stored state and wall-clock time are read by suppressImplicitRequest after the
        // in-memory window has passed. commit writes synchronously before returning.
        try {
            context.createDeviceProtectedStorageContext()
                    .getSharedPreferences("state", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("quick_menu_screen_interactive", interactive)
                    .putLong("quick_menu_screen_state_at", System.currentTimeMillis())
                    .commit();
        } catch (Exception ignored) {
            // The in-memory guard already covers the broadcast lifetime.
        }
    }

    /**
     * Example: at 100_000 ms the earliest time is 104_000. An existing wake window until 110_000
     * is kept, one ending at 101_000 moves to 104_000, and a screen-off block (MAX_VALUE) becomes
     * 104_000 if the screen is now on.
     */
    static void noteAccessibilityConnected(Context context) {
        long earliest = SystemClock.elapsedRealtime() + SERVICE_BIND_SUPPRESSION_MS;
        boolean interactive = true;
        try {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A missing PowerManager is treated as interactive.
            interactive = power == null || power.isInteractive();
            if (!interactive) {
                suppressImplicitUntil = Long.MAX_VALUE;
            } else if (suppressImplicitUntil == Long.MAX_VALUE) {
                // Screen is on again: replace the sleep block with the post-bind grace.
                suppressImplicitUntil = earliest;
            } else if (earliest > suppressImplicitUntil) {
                suppressImplicitUntil = earliest;
            }
            // Unlike noteScreenState, no timestamp is stored, so quick_menu_screen_state_at still
            // refers to the last screen edge.
            context.createDeviceProtectedStorageContext()
                    .getSharedPreferences("state", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("quick_menu_screen_interactive", interactive)
                    .commit();
        } catch (Exception ignored) {
            // Still apply the post-bind grace, never shortening an existing window.
            if (earliest > suppressImplicitUntil) suppressImplicitUntil = earliest;
        }
    }

    /**
     * The checks run in order: recent explicit request, in-memory window or boot period, live
     * screen state, and then the persisted screen edge. Any exception lets the request through.
     */
    static boolean suppressImplicitRequest(Context context) {
        // A recent explicit request is never suppressed.
        if (explicitRequestWasRecent()) return false;

        long now = SystemClock.elapsedRealtime();
        // Example: at elapsedRealtime 30_000 the request is suppressed because that is under
        // 45_000 since boot, even when suppressImplicitUntil has passed.
        if (now < suppressImplicitUntil || now < BOOT_SUPPRESSION_MS) return true;
        try {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (power != null && !power.isInteractive()) return true;
            // Fall back to the persisted screen state from the last wake/sleep edge.
            SharedPreferences preferences = context
                    .createDeviceProtectedStorageContext()
                    .getSharedPreferences("state", Context.MODE_PRIVATE);
            boolean interactive = preferences.getBoolean(
                    "quick_menu_screen_interactive",
                    true
            );
            // This is wall-clock time, compared with currentTimeMillis. The default 0 means no
            // edge was recorded, and that case is not suppressed.
            long stateAt = preferences.getLong("quick_menu_screen_state_at", 0);
            if (!interactive) return true;
            // Example: a screen-on edge stored at T suppresses requests until T+12_000. A check at
            // T+5_000 returns true and one at T+13_000 returns false.
            return stateAt > 0
                    && System.currentTimeMillis() - stateAt < WAKE_SUPPRESSION_MS;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Classifies a trigger source string as user-initiated. Accessibility keys match by prefix,
     * two sources by exact name, and three actions anywhere in the string. Null is not explicit.
     */
    static boolean explicitSource(String source) {
        if (source == null) return false;
        return source.startsWith("accessibility-key:")
                || "button-remapper".equals(source)
                || "scenario".equals(source)
                || source.contains("com.jamdeo.tv.policy.FAVOURATE")
                || source.contains("com.zalmevik.quickmenu.laser_start")
                || source.contains("com.zalmevik.quickmenu.tob_laser_start");
    }

    /**
     * Unlike the other preference reads, this one has no try/catch, so exceptions reach the
     * caller.
     */
    static boolean translationEnabled(Context context) {
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE)
                .getBoolean("translation_enabled", true);
    }

    /**
     * Keeps only the latest trigger, overwriting the previous one. details is cut to 2_000
     * characters.
     */
    static void recordTrigger(
            Context context,
            String source,
            boolean handled,
            String details
    ) {
        try {
            Context storage = context.createDeviceProtectedStorageContext();
            storage.getSharedPreferences("state", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("quick_menu_last_trigger_at", System.currentTimeMillis())
                    .putString(
                            "quick_menu_last_trigger_source",
                            source == null ? "" : source
                    )
                    .putBoolean("quick_menu_last_trigger_success", handled)
                    .putString(
                            "quick_menu_last_trigger_details",
                            limit(details == null ? "" : details, 2_000)
                    )
                    .commit();
        } catch (Exception ignored) {
            // Diagnostics must never interfere with response to the TV remote.
        }
    }

    /**
     * Puts back the route saved by apply, then removes the backup so that a later apply takes a
     * fresh snapshot.
     */
    static Result restore(AdbClient adb) {
        try {
            String backup = adb.shell("settings get global " + BACKUP_SETTING).trim();
            // The marker, an empty backup, or a printed "null" all mean there was no original
            // route, so the setting is deleted instead of written.
            if (NULL_VALUE.equals(backup) || backup.length() == 0 || "null".equals(backup)) {
                adb.shell("settings delete global " + ROUTE_SETTING);
            } else {
                adb.shell("settings put global " + ROUTE_SETTING + " " + shellQuote(backup));
            }
            adb.shell("settings delete global " + BACKUP_SETTING);
            // Re-enables the three stock components and force-stops the stock package. The echo
            // marker only shows that the script ran to the end.
            String component = adb.shell(
                    "su root,shell sh -c '"
                            + "pm enable --user 0 " + STOCK_RECEIVER + "; "
                            + "pm enable --user 0 " + STOCK_SERVICE + "; "
                            + "pm enable --user 0 " + STOCK_ACTIVITY + "; "
                            + "am force-stop " + STOCK_PACKAGE + "; "
                            + "echo __QUICK_MENU_RESTORED'"
            );
            String current = adb.shell("settings get global " + ROUTE_SETTING).trim();
            // Success needs the marker and a route setting that no longer names the bridge
            // receiver.
            boolean restored = component.contains("__QUICK_MENU_RESTORED")
                    && !current.contains(BRIDGE_RECEIVER);
            return new Result(restored, limit(component + "\n" + current, 3000));
        } catch (Exception e) {
            return new Result(false, e.toString());
        }
    }

    /**
     * Mirrors restore, but it keeps the backup setting, so a later apply does not snapshot again.
     * Exceptions go to the caller.
     */
    private static void rollbackFailedApply(AdbClient adb) throws Exception {
        String backup = adb.shell("settings get global " + BACKUP_SETTING).trim();
        if (NULL_VALUE.equals(backup) || backup.length() == 0 || "null".equals(backup)) {
            adb.shell("settings delete global " + ROUTE_SETTING);
        } else {
            adb.shell("settings put global " + ROUTE_SETTING + " " + shellQuote(backup));
        }
        adb.shell(
                "su root,shell sh -c '"
                        + "pm enable --user 0 " + STOCK_RECEIVER + "; "
                        + "pm enable --user 0 " + STOCK_SERVICE + "; "
                        + "pm enable --user 0 " + STOCK_ACTIVITY + "; "
                        + "am force-stop " + STOCK_PACKAGE + "; "
                        + "echo __QUICK_MENU_ROLLED_BACK'"
        );
    }

    /**
     * Prints labelled sections so each command's output can be told apart. 2>&1 keeps command
     * errors inline, and an exception is returned as text instead of being thrown.
     */
    static String describe(AdbClient adb) {
        try {
            return adb.shell(
                    "echo '[FAVOURITE KEY ROUTE]'; "
                            + "settings get global " + ROUTE_SETTING + "; "
                            + "echo '[STOCK RECEIVER STATE]'; "
                            + "dumpsys package " + STOCK_PACKAGE
                            + " | grep -A 5 -F 'QuickMenuReceiver'; "
                            + "echo '[REGISTERED QUICK MENU RECEIVERS]'; "
                            + "cmd package query-receivers --brief --user 0 "
                            + "-a com.jamdeo.tv.policy.FAVOURATE 2>&1; "
                            + "echo '[STOCK WINDOW TAKEOVER RECEIVERS]'; "
                            + "cmd package query-receivers --brief --user 0 "
                            + "-a com.zalmevik.quickmenu.action.SHOW 2>&1; "
                            + "echo '[STOCK INPUT TAKEOVER RECEIVERS]'; "
                            + "cmd package query-receivers --brief --user 0 "
                            + "-a com.zalmevik.quickmenu.intent.INPUT_EVENT 2>&1; "
                            + "echo '[PANEL ACTIVITY RESOLUTION]'; "
                            + "cmd package resolve-activity --brief --user 0 "
                            + "-a android.intent.action.ACTION_PANEL_ON "
                            + "-c android.intent.category.DEFAULT 2>&1; "
                            + "echo '[LASER ACTIVITY RESOLUTION]'; "
                            + "cmd package resolve-activity --brief --user 0 "
                            + "-a com.zalmevik.quickmenu.laser_start "
                            + "-c android.intent.category.DEFAULT 2>&1"
            );
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Keeps the first maximum characters. Shorter strings come back unchanged.
     */
    private static String limit(String value, int maximum) {
        return value.length() <= maximum ? value : value.substring(0, maximum);
    }

    /**
     * Wraps the value in single quotes and turns each ' into '\'' so it stays one shell word.
     * Example: it's becomes 'it'\''s', and null becomes ''.
     */
    private static String shellQuote(String value) {
        return "'" + (value == null ? "" : value.replace("'", "'\\''")) + "'";
    }

    /**
     * Static-only holder, so it cannot be instantiated.
     */
    private QuickMenuRouter() {
    }
}
