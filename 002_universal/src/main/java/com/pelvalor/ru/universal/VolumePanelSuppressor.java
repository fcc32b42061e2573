/*
 * Keeps a runtime resource overlay on the TV service package in the requested state over an adb
 * shell, and records the outcome in device-protected shared preferences. reconcile checks stored
 * state with needsMaintenance and probes whether the target is installed. It then either disables
 * the overlay, or pushes the helper jar and overlay XML, re-registers through the helper,
 * re-enables the overlay and verifies both the OverlayManager listing and a lookup of the text
 * colour resource. A failed or unconfirmed step after the probe disables the overlay before
 * returning. unregister removes the current and legacy overlays, and appendState, markPending and
 * clearState write or reset the stored keys.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Runtime-resource overlay для панели громкости TVService.
 *
 * <p>Overlay регистрируется helper-ом через adb и делает ресурс
 * {@code color/tv_volume_panel_text_color} прозрачным; результат проверяется
 * через {@code cmd overlay lookup}. При любой неподтверждённой операции
 * overlay выключается.
 */
final class VolumePanelSuppressor {

    /**
     * Package the overlay targets; the same name is also given to pidof in the diagnostic command.
     */
    static final String TARGET_PACKAGE = "com.jamdeo.tv.service";

    /** Ревизия сохранённого состояния overlay. */
    static final int REVISION = 2;

    /**
     * Compared against trimmed lines of the overlay listing, each prefixed with a state marker
     * such as "[x] ".
     */
    static final String OVERLAY_ID = "android:PelvalorRuVolumePanelSuppress";
    /**
     * Name given to the helper's register and unregister commands, always paired with owner
     * "android" and the target package.
     */
    static final String OVERLAY_NAME = "PelvalorRuVolumePanelSuppress";

    /** Устаревшие overlay, которые снимаются при удалении. */
    private static final String LEGACY_OVERLAY_ID = "android:PelvalorRuTvServiceVolume";
    private static final String LEGACY_OVERLAY_NAME = "PelvalorRuTvServiceVolume";
    /**
     * Ids go to cmd overlay disable and the listing checks, while names go to the helper
     * unregister command.
     */
    private static final String LEGACY_ZH_OVERLAY_ID = "android:PelvalorRuTvServiceVolumeZhCN";
    private static final String LEGACY_ZH_OVERLAY_NAME = "PelvalorRuTvServiceVolumeZhCN";

    /**
     * Asset inside the APK that is pushed to HELPER_REMOTE before any helper command runs.
     */
    static final String HELPER_ASSET = "overlays/helper.jar";
    private static final String OVERLAY_ASSET = "overlays/volume-panel-suppress.xml";
    /**
     * helperPrefix puts this path on CLASSPATH, so the jar must already be pushed here when a
     * helper command runs.
     */
    static final String HELPER_REMOTE = "/data/local/tmp/pelvalor-fabricated-overlay.jar";
    /**
     * The overlay XML is pushed here only for register, and the finally blocks of reconcile and
     * unregister delete it.
     */
    private static final String OVERLAY_REMOTE = "/data/local/tmp/pelvalor-volume-panel-suppress.xml";
    /**
     * Shell exit statuses are echoed after this and the next two markers, so success is read as
     * the marker immediately followed by "0".
     */
    private static final String RC_MARKER = "__PELVALOR_VOLUME_OVERLAY_RC:";
    private static final String LIST_RC_MARKER = "__PELVALOR_VOLUME_LIST_RC:";
    private static final String LOOKUP_RC_MARKER = "__PELVALOR_VOLUME_LOOKUP_RC:";
    /**
     * reconcile treats output containing this marker with applied=0 as a target whose resources
     * cannot be overlaid.
     */
    private static final String RESULT_MARKER = "PELVALOR_OVERLAY_RESULT";
    private static final String UNSUPPORTED_MARKER = "PELVALOR_OVERLAY_UNSUPPORTED";
    /**
     * The overlay counts as effective only when a lookup of this resource resolves to an all-zero
     * colour.
     */
    private static final String LOOKUP_RESOURCE =
            TARGET_PACKAGE + ":color/tv_volume_panel_text_color";

    /**
     * Outcome of reconcile or unregister that appendState stores field by field; a resource count
     * of -1 means it is unknown, because a step threw or the helper printed no count.
     */
    static final class Result {
        final boolean ok;
        final boolean targetPresent;
        final boolean supported;
        final boolean enabled;
        final int appliedResources;
        final int skippedResources;
        final String details;

        Result(boolean ok, boolean targetPresent, boolean supported, boolean enabled,
               int appliedResources, int skippedResources, String details) {
            this.ok = ok;
            this.targetPresent = targetPresent;
            this.supported = supported;
            this.enabled = enabled;
            this.appliedResources = appliedResources;
            this.skippedResources = skippedResources;
            // A null detail becomes empty and long text is cut to 5000 characters before it is
            // stored.
            this.details = limit(details == null ? "" : details, 5000);
        }
    }

    /**
     * desired asks for the overlay enabled or disabled; force skips the stored-state shortcut and
     * always re-pushes and re-registers when enabling.
     */
    static Result reconcile(Context context, AdbClient adb, boolean desired, boolean force) {
        SharedPreferences state = state(context);
        // Fast path with no adb calls: the result is rebuilt from preferences, and counts read
        // back as -1 if they were never stored.
        if (!force && !needsMaintenance(state, desired)) {
            return new Result(true,
                    state.getBoolean("volume_suppress_target_present", false),
                    state.getBoolean("volume_suppress_supported", false),
                    state.getBoolean("volume_suppress_enabled", false),
                    state.getInt("volume_suppress_applied_resources", -1),
                    state.getInt("volume_suppress_skipped_resources", -1),
                    "состояние актуально; системные процессы не затрагивались");
        }
        String targetPath;
        try {
            // pm path prints "package:" lines for an installed package; 2>&1 puts error text in
            // the same output.
            targetPath = adb.shell("pm path " + TARGET_PACKAGE + " 2>&1");
        } catch (Exception e) {
            // When the probe throws, presence is unknown, so the result reports present and
            // supported with ok false, and appendState then marks state pending for a retry.
            try { failOpen(adb); } catch (Exception ignored) {}
            recordLookup(context, false, "target probe failed: " + e);
            return new Result(false, true, true, false, -1, -1,
                    "Не удалось проверить target: " + e);
        }
        // A missing target counts as success with supported false; the disable is best effort
        // because the overlay may not exist.
        if (!targetPath.contains("package:")) {
            String details = "target отсутствует: " + limit(targetPath.trim(), 1_000);
            try {
                adb.shell("cmd overlay disable --user 0 " + OVERLAY_ID + " >/dev/null 2>&1");
            } catch (Exception ignored) {}
            return new Result(true, false, false, false, 0, 0, details);
        }

        try {
            // overlayList throws unless the listing command exits 0, and the catch below turns
            // that into a failed result.
            boolean currentlyInstalled = containsOverlay(overlayList(adb));
            boolean sameRevision =
                    state.getInt("volume_suppress_revision", 0) == REVISION;
            // Counts from the previous registration, reused when this call does not register
            // again.
            int applied = state.getInt("volume_suppress_applied_resources", -1);
            int skipped = state.getInt("volume_suppress_skipped_resources", -1);

            // Disabling succeeds only when the listing no longer shows the id as "[x]", so a
            // disabled entry or no entry both pass.
            if (!desired) {
                if (currentlyInstalled) {
                    adb.shell("cmd overlay disable --user 0 " + OVERLAY_ID
                            + " >/dev/null 2>&1");
                }
                String listing = overlayList(adb);
                boolean left = !isEnabled(listing);
                return new Result(left, true, true, false, applied, skipped,
                        left ? "overlay выключена" :
                                "OverlayManager оставил overlay включённой: "
                                        + limit(listing, 2_000));
            }

            StringBuilder out = new StringBuilder();
            // Registration reruns when forced, when the id is absent from the listing, or when the
            // stored revision differs, for example stored 1 against REVISION 2.
            if (force || !currentlyInstalled || !sameRevision) {
                adb.push(HELPER_REMOTE, readAsset(context, HELPER_ASSET));
                adb.push(OVERLAY_REMOTE, readAsset(context, OVERLAY_ASSET));
                // Disable and unregister first so register does not run against a copy that is
                // already registered under the same name.
                adb.shell("cmd overlay disable --user 0 " + OVERLAY_ID
                        + " >/dev/null 2>&1");
                adb.shell(helperPrefix() + " unregister android "
                        + OVERLAY_NAME + " " + TARGET_PACKAGE + " >/dev/null 2>&1");
                // The echo appends the helper's exit status after its output, for example
                // "__PELVALOR_VOLUME_OVERLAY_RC:0".
                String register = adb.shell(helperPrefix() + " register android "
                        + OVERLAY_NAME + " " + TARGET_PACKAGE + " @default "
                        + OVERLAY_REMOTE + " 2>&1; echo " + RC_MARKER + "$?");
                out.append(limit(register, 4_000));
                // Missing tokens give -1; output "applied=3 skipped=1" yields 3 and 1.
                applied = markerInt(register, "applied=");
                skipped = markerInt(register, "skipped=");
                // An unsupported target returns ok true with supported false, so needsMaintenance
                // stays false and later non-forced calls with desired true do not retry.
                if (register.contains(UNSUPPORTED_MARKER)
                        || (register.contains(RESULT_MARKER) && applied == 0)) {
                    adb.shell("cmd overlay disable --user 0 " + OVERLAY_ID
                            + " >/dev/null 2>&1");
                    adb.shell(helperPrefix() + " unregister android "
                            + OVERLAY_NAME + " " + TARGET_PACKAGE + " >/dev/null 2>&1");
                    recordLookup(context, false, "target resources unsupported");
                    // Clamps an unknown -1 count to 0 for this case.
                    return new Result(true, true, false, false,
                            Math.max(0, applied), Math.max(0, skipped), out.toString());
                }
                // The helper's exit status, not only its printed result, must confirm
                // registration.
                if (!register.contains(RC_MARKER + "0")) {
                    failOpen(adb);
                    return new Result(false, true, true, false, applied, skipped,
                            "Регистрация overlay не подтверждена: " + out);
                }
            }

            // Выключение и повторное включение overlay с проверкой по списку OverlayManager.
            adb.shell("cmd overlay disable --user 0 " + OVERLAY_ID
                    + " >/dev/null 2>&1; cmd overlay enable --user 0 "
                    + OVERLAY_ID + " >/dev/null 2>&1");
            // Re-enabling is confirmed only when the listing shows "[x] " plus the id.
            String listing = overlayList(adb);
            if (!isEnabled(listing)) {
                failOpen(adb);
                return new Result(false, true, true, false, applied, skipped,
                        "OverlayManager не подтвердил включение: " + limit(listing, 2_000)
                                + (out.length() == 0 ? "" : "\n" + out));
            }
            LookupResult lookup = transparentLookup(adb);
            // The lookup outcome is stored whether or not it passed, so diagnostics see the latest
            // check.
            recordLookup(context, lookup.ok, lookup.details);
            if (!lookup.ok) {
                failOpen(adb);
                return new Result(false, true, true, false, applied, skipped,
                        "Overlay lookup не подтвердил прозрачный ресурс: "
                                + lookup.details);
            }
            // Activation stops no process; the restart keys record a safe activation instead.
            String restart = recordSafeActivation(context);
            return new Result(true, true, true, true, applied, skipped,
                    (out.length() == 0 ? "overlay переподключена" : out.toString())
                            + "\nTVServices: " + restart);
        } catch (Exception e) {
            // Best-effort disable; counts become -1 because the failing step is unknown.
            try { failOpen(adb); } catch (Exception ignored) {}
            return new Result(false, true, true, false, -1, -1, e.toString());
        } finally {
            // Deletes the pushed XML on every exit from the block above; the helper jar stays on
            // the device.
            try { adb.shell("rm -f " + OVERLAY_REMOTE); } catch (Exception ignored) {}
        }
    }

    /**
     * Снимает и удаляет текущий и устаревшие overlay. {@code pm path} определяет
     * только, присутствует ли target, для полей результата.
     */
    static Result unregister(Context context, AdbClient adb) {
        // Starts empty so a failed probe reports the target as absent.
        String targetPath = "";
        try { targetPath = adb.shell("pm path " + TARGET_PACKAGE + " 2>&1"); }
        catch (Exception ignored) { /* удаление не зависит от доступности target. */ }
        // The result reports supported equal to presence, because removal does not check
        // resources.
        boolean targetPresent = targetPath.contains("package:");
        try {
            // The three disables run in one shell call, and ";" lets each run even when an earlier
            // id does not exist.
            adb.shell("cmd overlay disable --user 0 " + OVERLAY_ID
                    + " >/dev/null 2>&1; cmd overlay disable --user 0 "
                    + LEGACY_OVERLAY_ID + " >/dev/null 2>&1; cmd overlay disable --user 0 "
                    + LEGACY_ZH_OVERLAY_ID + " >/dev/null 2>&1");
            // The helper jar is pushed again because the unregister commands run it; no overlay
            // XML is needed here.
            adb.push(HELPER_REMOTE, readAsset(context, HELPER_ASSET));
            // The echoed status covers only the last unregister, so success is judged from the
            // listing below instead.
            String out = adb.shell(helperPrefix() + " unregister android "
                    + OVERLAY_NAME + " " + TARGET_PACKAGE + " 2>&1; "
                    + helperPrefix() + " unregister android "
                    + LEGACY_OVERLAY_NAME + " " + TARGET_PACKAGE + " 2>&1; "
                    + helperPrefix() + " unregister android "
                    + LEGACY_ZH_OVERLAY_NAME + " " + TARGET_PACKAGE + " 2>&1; "
                    + "echo " + RC_MARKER + "$?");
            String listing = overlayList(adb);
            // Clean means none of the three ids appears in the listing in any state.
            boolean clean = !containsOverlay(listing)
                    && !containsOverlay(listing, LEGACY_OVERLAY_ID)
                    && !containsOverlay(listing, LEGACY_ZH_OVERLAY_ID);
            return new Result(clean, targetPresent, targetPresent, false, 0, 0,
                    clean ? "overlay снята и удалена" : limit(out + "\n" + listing, 4_000));
        } catch (Exception e) {
            return new Result(false, targetPresent, targetPresent, false, -1, -1,
                    e.toString());
        } finally {
            try { adb.shell("rm -f " + OVERLAY_REMOTE); } catch (Exception ignored) {}
        }
    }

    /**
     * Matches a whole trimmed line against the id with the prefix "[x] ", "[ ] " or "--- ".
     */
    private static boolean containsOverlay(String list, String overlayId) {
        if (list == null || overlayId == null) return false;
        for (String line : list.split("\\r?\\n")) {
            String value = line.trim();
            if (value.equals("[x] " + overlayId)
                    || value.equals("[ ] " + overlayId)
                    || value.equals("--- " + overlayId)) return true;
        }
        return false;
    }

    /**
     * Returns true whenever stored state cannot be trusted for the requested setting.
     */
    static boolean needsMaintenance(SharedPreferences state, boolean desired) {
        if (state.getInt("volume_suppress_revision", 0) != REVISION) return true;
        if (state.getBoolean("volume_suppress_pending", false)) return true;
        // The default is !desired, so a missing key always differs and forces maintenance.
        if (state.getBoolean("volume_suppress_desired", !desired) != desired) return true;
        // Enabling was wanted and the target is supported but the overlay is not enabled, so
        // retry.
        return desired
                && state.getBoolean("volume_suppress_supported", false)
                && !state.getBoolean("volume_suppress_enabled", false);
    }

    /**
     * Only an ok result stores REVISION and clears pending; a failure stores revision 0, so
     * needsMaintenance returns true next time. The caller commits the editor.
     */
    static SharedPreferences.Editor appendState(
            SharedPreferences.Editor e, Result r, boolean desired) {
        return e.putInt("volume_suppress_revision", r.ok ? REVISION : 0)
                .putBoolean("volume_suppress_pending", !r.ok)
                .putBoolean("volume_suppress_target_present", r.targetPresent)
                .putBoolean("volume_suppress_supported", r.supported)
                .putBoolean("volume_suppress_enabled", r.enabled)
                .putBoolean("volume_suppress_desired", desired)
                .putInt("volume_suppress_applied_resources", r.appliedResources)
                .putInt("volume_suppress_skipped_resources", r.skippedResources)
                .putString("volume_suppress_error", r.ok ? "" : r.details)
                .putString("volume_suppress_details", r.details)
                .putLong("volume_suppress_checked_at", System.currentTimeMillis());
    }

    /**
     * Forces the next reconcile to do work and also drops the "keeper_boot" key; commit writes
     * synchronously.
     */
    static void markPending(Context context, String reason) {
        state(context).edit()
                .putBoolean("volume_suppress_pending", true)
                .putInt("volume_suppress_revision", 0)
                .putString("volume_suppress_error", reason == null ? "" : reason)
                .remove("keeper_boot")
                .commit();
    }

    /**
     * Removes every stored key, including the lookup and restart keys, without committing; missing
     * keys then read as revision 0, so maintenance is needed.
     */
    static SharedPreferences.Editor clearState(SharedPreferences.Editor e) {
        return e.remove("volume_suppress_revision")
                .remove("volume_suppress_pending")
                .remove("volume_suppress_target_present")
                .remove("volume_suppress_supported")
                .remove("volume_suppress_enabled")
                .remove("volume_suppress_desired")
                .remove("volume_suppress_applied_resources")
                .remove("volume_suppress_skipped_resources")
                .remove("volume_suppress_error")
                .remove("volume_suppress_details")
                .remove("volume_suppress_checked_at")
                .remove("volume_suppress_lookup_ok")
                .remove("volume_suppress_lookup_details")
                .remove("volume_suppress_lookup_checked_at")
                .remove("volume_suppress_restart_boot")
                .remove("volume_suppress_restart_target_version")
                .remove("volume_suppress_restart_revision")
                .remove("volume_suppress_restart_attempted")
                .remove("volume_suppress_restart_ok")
                .remove("volume_suppress_restart_at")
                .remove("volume_suppress_restart_old_pid")
                .remove("volume_suppress_restart_new_pid")
                .remove("volume_suppress_restart_details");
    }

    /**
     * Builds one shell string with bracketed section headers and 2>&1 on each probe; nothing here
     * runs it.
     */
    static String diagnosticCommand() {
        return "echo '[TARGET PACKAGE]'; pm path " + TARGET_PACKAGE + " 2>&1; "
                + "dumpsys package " + TARGET_PACKAGE
                + " 2>&1 | grep -E 'versionCode=|versionName=' | head -n 12; "
                + "echo '[SUPPRESS OVERLAY]'; cmd overlay list --user 0 2>&1 | "
                + "grep -F 'android:PelvalorRuVolumePanelSuppress'; "
                + "echo '[SUPPRESS LOOKUP]'; cmd overlay lookup " + TARGET_PACKAGE + " "
                + LOOKUP_RESOURCE + " 2>&1; "
                + "echo '[TARGET PROCESS]'; pidof " + TARGET_PACKAGE + " 2>&1; "
                + "settings get global boot_count 2>&1";
    }

    /**
     * Pass or fail from transparentLookup, with its output cut to 2000 characters.
     */
    private static final class LookupResult {
        final boolean ok;
        final String details;

        LookupResult(boolean ok, String details) {
            this.ok = ok;
            this.details = limit(details == null ? "" : details, 2_000);
        }
    }

    /**
     * Device-protected storage keeps this "state" file readable before the user first unlocks the
     * device.
     */
    private static SharedPreferences state(Context context) {
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
    }

    /**
     * Disables the overlay but leaves it registered; adb errors propagate to the caller.
     */
    private static void failOpen(AdbClient adb) throws Exception {
        adb.shell("cmd overlay disable --user 0 " + OVERLAY_ID + " >/dev/null 2>&1");
    }

    /**
     * ok needs both exit status 0 and a line made only of "#" or "0x" followed by zeros, such as
     * "#00000000"; a line "#ff000000" does not count.
     */
    private static LookupResult transparentLookup(AdbClient adb) throws Exception {
        String output = adb.shell("cmd overlay lookup " + TARGET_PACKAGE + " "
                + LOOKUP_RESOURCE + " 2>&1; echo " + LOOKUP_RC_MARKER + "$?");
        boolean rcOk = output.contains(LOOKUP_RC_MARKER + "0");
        boolean transparentValue = false;
        for (String line : output.split("\\r?\\n")) {
            String value = line.trim().toLowerCase();
            // matches requires the whole lowercased line to fit, so a line with extra text around
            // the value fails.
            if (value.matches("#0+") || value.matches("0x0+")) {
                transparentValue = true;
                break;
            }
        }
        return new LookupResult(rcOk && transparentValue, limit(output, 2_000));
    }

    /**
     * Commits at once so the lookup outcome is stored even if the caller then returns early.
     */
    private static void recordLookup(Context context, boolean ok, String details) {
        state(context).edit()
                .putBoolean("volume_suppress_lookup_ok", ok)
                .putString("volume_suppress_lookup_details", limit(details, 2_000))
                .putLong("volume_suppress_lookup_checked_at", System.currentTimeMillis())
                .commit();
    }

    /**
     * Records the restart as not attempted but ok, clears the boot and version keys, and leaves
     * the pids empty.
     */
    private static String recordSafeActivation(Context context) {
        String details = "безопасная активация без остановки системного процесса; "
                + "полное применение после естественного запуска TVServices";
        state(context).edit()
                .remove("volume_suppress_restart_boot")
                .remove("volume_suppress_restart_target_version")
                .putInt("volume_suppress_restart_revision", REVISION)
                .putBoolean("volume_suppress_restart_attempted", false)
                .putBoolean("volume_suppress_restart_ok", true)
                .putLong("volume_suppress_restart_at", System.currentTimeMillis())
                .putString("volume_suppress_restart_old_pid", "")
                .putString("volume_suppress_restart_new_pid", "")
                .putString("volume_suppress_restart_details", limit(details, 2_000))
                .commit();
        return details;
    }

    private VolumePanelSuppressor() {}

    /**
     * Throws IllegalStateException with the truncated output when the listing command does not
     * exit 0.
     */
    private static String overlayList(AdbClient adb) throws Exception {
        String listing = adb.shell("cmd overlay list --user 0 2>&1; echo "
                + LIST_RC_MARKER + "$?");
        if (!listing.contains(LIST_RC_MARKER + "0")) {
            throw new IllegalStateException("OverlayManager list недоступен: "
                    + limit(listing, 2_000));
        }
        return listing;
    }

    /**
     * Same matching as the two-argument form, fixed to the current OVERLAY_ID.
     */
    private static boolean containsOverlay(String list) {
        if (list == null) return false;
        for (String line : list.split("\\r?\\n")) {
            String value = line.trim();
            if (value.equals("[x] " + OVERLAY_ID)
                    || value.equals("[ ] " + OVERLAY_ID)
                    || value.equals("--- " + OVERLAY_ID)) return true;
        }
        return false;
    }

    /**
     * Only the "[x] " prefix counts as enabled.
     */
    private static boolean isEnabled(String list) {
        if (list == null) return false;
        for (String line : list.split("\\r?\\n")) {
            if (line.trim().equals("[x] " + OVERLAY_ID)) return true;
        }
        return false;
    }

    /**
     * Runs the pushed jar through app_process under su with hidden API checks disabled, starting
     * class PelvalorFabricatedOverlay; HELPER_REMOTE must be pushed first.
     */
    static String helperPrefix() {
        return "su root,shell env CLASSPATH=" + HELPER_REMOTE
                + " app_process --runtime-arg -Xhidden-api-policy:disabled /system/bin "
                + "PelvalorFabricatedOverlay";
    }

    /**
     * Parses digits right after the first occurrence of name: "applied=12;" gives 12, "applied=x"
     * gives -1, and a value too large for an int fails parseInt and gives -1.
     */
    private static int markerInt(String text, String name) {
        int at = text == null ? -1 : text.indexOf(name);
        if (at < 0) return -1;
        int i = at + name.length();
        int start = i;
        while (i < text.length() && Character.isDigit(text.charAt(i))) i++;
        if (i == start) return -1;
        try { return Integer.parseInt(text.substring(start, i)); }
        catch (Exception ignored) { return -1; }
    }

    /**
     * Reads the whole asset in 16 KiB chunks and closes the stream even when a read throws; errors
     * reach the caller.
     */
    static byte[] readAsset(Context context, String path) throws Exception {
        InputStream in = context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16_384];
            int n;
            while ((n = in.read(buffer)) >= 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally { in.close(); }
    }

    /**
     * Null becomes empty; longer text is cut to its first max characters.
     */
    static String limit(String value, int max) {
        if (value == null) return "";
        return value.length() > max ? value.substring(0, max) : value;
    }
}
