/*
 * Re-registers the app's overlays once per boot over ADB and switches them to the saved
 * translation state. onStartCommand runs recover on one worker thread, and a process-wide flag
 * makes overlapping starts share that run. recover picks the catalog items whose target package is
 * installed and passes them to register. It then stores the outcome in the device-protected
 * "state" preferences, keyed by the boot count. register pushes the helper and registers each item
 * under two names. It collects failures of required items, records optional ones in
 * OverlayFailureStore, and then enables or disables every registered name in one shell loop.
 */
package com.pelvalor.ru.universal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Per-boot recovery of the translation overlays: registers each catalog item whose target is
 * installed through the overlay helper over ADB (as VolumePanelSuppressor registers its own),
 * once under its name for the default configuration and once under its forced Chinese name for
 * zh-rCN, then switches them all on or off as translation_enabled says. The first run in which
 * every required overlay registers marks the app installed.
 */
public final class OverlayRecoveryService extends Service {
    /**
     * Each shell command echoes one of these markers followed by its exit code. None of the three
     * strings occurs inside another, so a check for one never matches another's output.
     */
    private static final String RC_MARKER = "__PELVALOR_OVERLAY_RC:";
    private static final String ZH_RC_MARKER = "__PELVALOR_OVERLAY_ZH_RC:";
    private static final String SWITCH_RC_MARKER = "__PELVALOR_OVERLAY_SWITCH_RC:";
    /**
     * Static, so every instance in the process shares it. Only the start that flips it from false
     * to true launches a worker.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);
    /**
     * Written on the main thread and read by the worker in its finally block, so it is volatile.
     */
    private volatile int latestStartId;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start during a run joins it; the run's end stops the service as of the newest start.
        latestStartId = startId;
        if (!RUNNING.compareAndSet(false, true)) {
            return START_NOT_STICKY;
        }
        Context app = getApplicationContext();
        // Runs on a worker thread because recover blocks on ADB calls.
        new Thread(() -> {
            try {
                recover(app, new AdbClient(app, null));
            } finally {
                // The flag is cleared before stopSelf, so a start that arrives from here on begins
                // a new run. stopSelf with the newest start id stops the service only if no later
                // start has been delivered.
                RUNNING.set(false);
                stopSelf(latestStartId);
            }
        }, "pelvalor-overlay-recovery").start();
        return START_NOT_STICKY;
    }

    /**
     * Does nothing when this boot already recovered successfully.
     */
    static boolean recover(Context context, AdbClient adb) {
        SharedPreferences state = state(context);
        int boot;
        // Reading BOOT_COUNT can throw. In that case -1 stands for an unknown boot.
        try {
            boot = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.BOOT_COUNT, -1);
        } catch (RuntimeException e) {
            boot = -1;
        }
        // The run is skipped only when the boot count is known, equals the boot stored by the last
        // completed run, and that run succeeded. An unknown boot (-1) or a failed run always runs
        // again, and the default -2 never equals a known count.
        if (boot >= 0 && state.getInt("overlay_recovery_completed_boot", -2) == boot
                && state.getBoolean("overlay_recovery_ok", false)) {
            return true;
        }
        boolean sModel = DeviceProfile.detectLocal(context).sModel;
        // The set keeps catalog order and holds each target only once, even when several items
        // share it. A target whose getPackageInfo throws is left out.
        LinkedHashSet<String> installedTargets = new LinkedHashSet<>();
        PackageManager packages = context.getPackageManager();
        for (OverlayCatalog.Item item : OverlayCatalog.activeItems(sModel)) {
            try {
                packages.getPackageInfo(item.target, 0);
                installedTargets.add(item.target);
            } catch (Exception ignored) {
            }
        }
        // Only selection.items are registered; selection.skippedTargets is just stored below.
        OverlayCatalog.TargetSelection selection =
                OverlayCatalog.selectInstalledTargets(sModel, installedTargets);
        // translation_enabled defaults to true, so overlays are switched on until translation is
        // turned off.
        String failures = register(context, adb, selection.items, sModel,
                state.getBoolean("translation_enabled", true));
        boolean ok = failures.length() == 0;
        // installed is set only by the first successful run; later runs leave it unchanged.
        boolean firstInstall = ok && !state.getBoolean("installed", false);
        // Every run that gets this far stores its boot, result, error text, skipped targets, item
        // count and the uptime at which it finished, whether it succeeded or not.
        SharedPreferences.Editor edit = state.edit()
                .putInt("overlay_recovery_completed_boot", boot)
                .putBoolean("overlay_recovery_ok", ok)
                .putString("overlay_recovery_error", failures)
                .putString("overlay_recovery_skipped_targets", selection.skippedTargets)
                .putInt("overlay_recovery_count", selection.items.length)
                .putLong("overlay_recovery_elapsed", SystemClock.elapsedRealtime());
        if (firstInstall) {
            edit.putBoolean("installed", true);
        }
        // commit writes synchronously, so this state is stored before the follow-up calls below
        // run.
        edit.commit();
        Log.i("PelvalorBoot", "overlays ok=" + ok + " count=" + selection.items.length);
        // The launcher label refresh happens only on that first successful run.
        if (firstInstall) {
            LauncherLabelRefresher.refreshAfterInstall(adb);
        }
        // These two follow-ups run after every run that passes the per-boot check, whether it
        // succeeded or failed.
        StartupAppsService.retryAfterDependenciesReady(context);
        BootRecoveryService.writeBootStatus(context);
        return ok;
    }

    /**
     * Returns "" when every required overlay registered and all were switched, else what failed
     * ("name=reason; ..."). A failing optional overlay is recorded through OverlayFailureStore and skipped in later
     * runs of the same epoch instead of failing the run.
     */
    static String register(Context context, AdbClient adb, OverlayCatalog.Item[] items,
                           boolean sModel, boolean enabled) {
        // failures collects the errors of required items.
        StringBuilder failures = new StringBuilder();
        // names collects both names of every overlay that registered, each preceded by a space.
        // For example, two items give " n1 z1 n2 z2".
        StringBuilder names = new StringBuilder();
        // Nothing can register without the helper, so if the push fails the method returns at once
        // with a non-empty result.
        try {
            adb.push(VolumePanelSuppressor.HELPER_REMOTE,
                    VolumePanelSuppressor.readAsset(context, VolumePanelSuppressor.HELPER_ASSET));
        } catch (Exception e) {
            return "helper=" + e;
        }
        String helper = VolumePanelSuppressor.helperPrefix();
        for (OverlayCatalog.Item item : items) {
            // A blocked optional overlay is skipped silently: it is not registered, not switched
            // and not counted as a failure.
            if (OverlayFailureStore.blocked(context, item)) {
                continue;
            }
            // Each item gets its own temporary file, which the same shell command removes.
            String remote = "/data/local/tmp/pelvalor-" + item.name + ".xml";
            String out;
            try {
                adb.push(remote, VolumePanelSuppressor.readAsset(context, "overlays/" + item.assetFor(sModel)));
                // Both names are unregistered first with their output discarded, so registration
                // starts from a clean state. Each register command then echoes its exit code after
                // its marker. For example, "…RC_MARKER0 … ZH_RC_MARKER1" means only the zh-rCN
                // registration failed.
                out = adb.shell(helper + " unregister android " + item.name + " "
                        + item.target + " >/dev/null 2>&1; "
                        + helper + " unregister android " + item.forcedChineseName() + " "
                        + item.target + " >/dev/null 2>&1; "
                        + helper + " register android " + item.name + " "
                        + item.target + " @default " + remote + " 2>&1; echo " + RC_MARKER + "$?; "
                        + helper + " register android " + item.forcedChineseName() + " "
                        + item.target + " zh-rCN " + remote + " 2>&1; echo " + ZH_RC_MARKER
                        + "$?; rm -f " + remote);
            } catch (Exception e) {
                // An exception's text carries no marker, so the item counts as failed below.
                out = e.toString();
            }
            // An item succeeds only when both registrations exited with 0.
            if (out.contains(RC_MARKER + "0") && out.contains(ZH_RC_MARKER + "0")) {
                names.append(' ').append(item.name).append(' ').append(item.forcedChineseName());
                continue;
            }
            // A failed optional item is stored for the current epoch and does not fail the run.
            if (!item.required) {
                OverlayFailureStore.record(context, item);
                continue;
            }
            // Entries are joined with "; ", for example "a=…; b=…".
            if (failures.length() > 0) {
                failures.append("; ");
            }
            failures.append(item.name).append('=').append(VolumePanelSuppressor.limit(out.trim(), 200));
        }
        // With nothing registered there is nothing to switch. The result then holds only required
        // failures, and it is "" when every item was blocked or was an optional failure.
        if (names.length() == 0) {
            return failures.toString();
        }
        // Switched like ScenarioExecutor's translation switch, so both agree on the ids.
        try {
            // A failing command sets rc to 1, but the loop continues, so a single echo reports
            // whether every name switched. For names " a b", the loop runs cmd overlay enable
            // --user 0 android:a and then android:b.
            String out = adb.shell("rc=0; for n in" + names + "; do cmd overlay "
                    + (enabled ? "enable" : "disable")
                    + " --user 0 android:$n >/dev/null 2>&1 || rc=1; done; echo " + SWITCH_RC_MARKER
                    + "$rc");
            // A missing or non-zero marker is turned into an exception carrying the output, so it
            // is reported like any other ADB error.
            if (!out.contains(SWITCH_RC_MARKER + "0")) {
                throw new IllegalStateException(VolumePanelSuppressor.limit(out.trim(), 200));
            }
        } catch (Exception e) {
            // The switch failure is appended after any item failures.
            if (failures.length() > 0) {
                failures.append("; ");
            }
            failures.append("switch=").append(e.getMessage());
        }
        return failures.toString();
    }

    private static SharedPreferences state(Context context) {
        // Device-protected storage can be read and written before the user unlocks after boot.
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("state", Context.MODE_PRIVATE);
    }
}
