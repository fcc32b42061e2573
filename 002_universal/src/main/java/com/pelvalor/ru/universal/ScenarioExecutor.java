/*
 * Runs user scenarios, which are ordered lists of device actions, on one background thread and
 * records each outcome through ScenarioStore.recordRun. run queues a copy of the scenario.
 * runToggle does the same unless the scenario has brightness, picture mode or volume actions; then
 * one call snapshots those settings into device-protected preferences and applies the scenario,
 * and the next call puts the snapshot back. execute dispatches each action by its type string to
 * helpers. Most helpers try a reflectively loaded device API first and fall back to Android
 * settings, AudioManager or a root shell sent through AdbClient.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ScenarioExecutor {
    private static final String PREFS = "scenario_preferences";
    private static final String KEY_SHOW_RUN_NOTIFICATION = "show_run_notification";
    /**
     * A single thread, so queued runs and restores execute one at a time in submission order and
     * never overlap.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /**
     * Guards the read-modify-write of the per-scenario toggle state, so two quick presses cannot
     * both read the same active flag.
     */
    private static final Object TOGGLE_LOCK = new Object();

    private ScenarioExecutor() {}

    /**
     * A missing id gives a null scenario, which the overload below turns into false.
     */
    static boolean run(Context context, String id, boolean openerConfirmed) {
        ScenarioModel scenario = ScenarioStore.find(context, id);
        return run(context, scenario, openerConfirmed);
    }

    /**
     * Returns true as soon as the run is queued, not when it finishes, and false for a null or
     * action-less scenario.
     */
    static boolean run(Context context, ScenarioModel scenario, boolean openerConfirmed) {
        if (scenario == null || scenario.actions.isEmpty()) return false;
        final Context app = context.getApplicationContext();
        // The worker gets its own deep copy, so edits made to the caller's model after this call
        // do not change the queued run.
        final ScenarioModel copy = scenario.copy();
        // The toast needs both the caller's confirmation and the user setting, which is on by
        // default.
        if (openerConfirmed && showRunNotification(app)) {
            Toast.makeText(app, "Сценарий «" + copy.name + "» запущен", Toast.LENGTH_SHORT).show();
        }
        WORKER.execute(new Runnable() { public void run() {
            runBlocking(app, copy, "manual");
        } });
        return true;
    }

    /** Scenarios with brightness, picture mode or volume actions alternate between applying and restoring; others just run. */
    static boolean runToggle(Context context, String id, boolean openerConfirmed) {
        final ScenarioModel scenario = ScenarioStore.find(context, id);
        if (scenario == null || scenario.actions.isEmpty()) return false;
        if (!hasReversibleAction(scenario)) return run(context, scenario, openerConfirmed);
        final Context app = context.getApplicationContext();
        final boolean restore;
        final int previousBrightness;
        final int previousPictureMode;
        final int previousVolume;
        synchronized (TOGGLE_LOCK) {
            SharedPreferences state = app.createDeviceProtectedStorageContext()
                    .getSharedPreferences("scenario_toggle_state", Context.MODE_PRIVATE);
            String prefix = "scenario_" + scenario.id + "_";
            // A true flag means the previous press applied the scenario and saved a snapshot, so
            // this press restores instead.
            boolean active = state.getBoolean(prefix + "active", false);
            restore = active;
            // The value -1 marks a setting that was not captured; the restore step skips negative
            // values.
            int savedBrightness = -1;
            int savedPicture = -1;
            int savedVolume = -1;
            if (active) {
                savedBrightness = state.getInt(prefix + "brightness", -1);
                savedPicture = state.getInt(prefix + "picture_mode", -1);
                savedVolume = state.getInt(prefix + "volume", -1);
                // commit writes synchronously while the lock is held, so the next press already
                // reads the cleared flag.
                state.edit().putBoolean(prefix + "active", false).commit();
            } else {
                // Only settings the scenario changes are read. For example, a volume-only scenario
                // stores -1 for brightness and picture mode.
                if (hasAction(scenario, ScenarioModel.ScenarioAction.BRIGHTNESS)) {
                    savedBrightness = readBrightnessLevel();
                }
                if (hasAction(scenario, ScenarioModel.ScenarioAction.PICTURE_MODE)) {
                    // This is the same vendor key that setPictureMode writes, so the restore step
                    // can write the value straight back.
                    savedPicture = readVendorOption(50331654);
                }
                if (hasAction(scenario, ScenarioModel.ScenarioAction.VOLUME)) savedVolume = readVolumePercent(app);
                state.edit()
                        .putInt(prefix + "brightness", savedBrightness)
                        .putInt(prefix + "picture_mode", savedPicture)
                        .putInt(prefix + "volume", savedVolume)
                        .putBoolean(prefix + "active", true)
                        .commit();
            }
            // Copied into final locals so the worker runnable can capture them after the lock is
            // released.
            previousBrightness = savedBrightness;
            previousPictureMode = savedPicture;
            previousVolume = savedVolume;
        }
        if (openerConfirmed && showRunNotification(app)) {
            Toast.makeText(app, "Сценарий «" + scenario.name + "» " + (restore ? "выключен" : "включён"),
                    Toast.LENGTH_SHORT).show();
        }
        WORKER.execute(new Runnable() { public void run() {
            // On the applying press the actions run normally. On the restoring press only the
            // snapshot is written back, and none of the scenario's other actions run.
            if (!restore) { runBlocking(app, scenario, "button"); return; }
            int count = 0;
            if (previousBrightness >= 0 && setBrightness(app, previousBrightness)) count++;
            if (previousPictureMode >= 0 && setVendorOption(50331654, previousPictureMode)) count++;
            if (previousVolume >= 0 && setVolume(app, previousVolume)) count++;
            // Records how many settings came back. For example, "button_restore:2" means two of
            // the saved settings were set successfully.
            ScenarioStore.recordRun(app, scenario.id, "button_restore:" + count);
        } });
        return true;
    }

    /**
     * Runs at most the first 24 actions, in order, on the calling thread, and one failure does not
     * stop the rest. Only the last failure's detail is kept, giving a record such as
     * "manual:2/3:action_1_rejected".
     */
    static void runBlocking(Context context, ScenarioModel scenario, String trigger) {
        if (scenario == null) return;
        int ok = 0;
        int total = Math.min(24, scenario.actions.size());
        String detail = "";
        for (int i = 0; i < total; i++) {
            try {
                if (execute(context, scenario.actions.get(i))) ok++;
                else detail = "action_" + i + "_rejected";
            } catch (Exception e) {
                detail = "action_" + i + "_" + e.getClass().getSimpleName();
            }
        }
        ScenarioStore.recordRun(context, scenario.id, trigger + ":" + ok + "/" + total
                + (detail.length() == 0 ? "" : ":" + detail));
    }

    static boolean showRunNotification(Context context) {
        return preferences(context).getBoolean(KEY_SHOW_RUN_NOTIFICATION, true);
    }

    static void setShowRunNotification(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_SHOW_RUN_NOTIFICATION, enabled).apply();
    }

    /**
     * On API 24 and above the file lives in device-protected storage, so it can be read before the
     * user first unlocks the device.
     */
    private static SharedPreferences preferences(Context context) {
        Context app = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 24) app = app.createDeviceProtectedStorageContext();
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * An empty type, which is what normalize produces for unknown types, falls through every
     * branch to false.
     */
    private static boolean execute(Context context, ScenarioModel.ScenarioAction action) throws Exception {
        String type = action.type;
        // bounded parses the value and clamps it to 0..100, with 3 as the default for missing or
        // non-numeric text; setBrightness then clamps the result to 0..10.
        if (ScenarioModel.ScenarioAction.BRIGHTNESS.equals(type)) return setBrightness(context, bounded(action.value, 3));
        if (ScenarioModel.ScenarioAction.PICTURE_MODE.equals(type)) return setPictureMode(action.value);
        // A missing or non-numeric value gives 20 percent.
        if (ScenarioModel.ScenarioAction.VOLUME.equals(type)) return setVolume(context, bounded(action.value, 20));
        if (ScenarioModel.ScenarioAction.LAUNCH_APP.equals(type)) return launchApp(context, action.value);
        if (ScenarioModel.ScenarioAction.SCREEN_SLEEP.equals(type)) {
            // The broadcast is fire-and-forget, so true only means that it was sent.
            context.sendBroadcast(new Intent("com.jamdeo.intent.SCREEN_SHUTDOWN")
                    .putExtra("screen_shutdown_audio_on", true)
                    .putExtra("screen_shutdown_screen_on", false));
            return true;
        }
        if (ScenarioModel.ScenarioAction.HIBERNATE.equals(type)) return shell(context, "input keyevent 223");
        if (ScenarioModel.ScenarioAction.QUICK_MENU.equals(type)) {
            return VideoRecoveryAccessibilityService.requestQuickMenu("scenario", false);
        }
        if (ScenarioModel.ScenarioAction.SCREENSHOT.equals(type)) {
            return ScreenCaptureActions.execute(context, "screenshot");
        }
        if (ScenarioModel.ScenarioAction.RECORD_TOGGLE.equals(type)) {
            return ScreenCaptureActions.execute(context, "screen_record_toggle");
        }
        if (ScenarioModel.ScenarioAction.TRANSLATION.equals(type)) {
            // Any value except "off", including an empty one, enables translation.
            return setTranslation(context, !"off".equals(action.value));
        }
        if (ScenarioModel.ScenarioAction.SETTINGS.equals(type)) {
            context.startActivity(new Intent(context, SettingsHubActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        }
        if (ScenarioModel.ScenarioAction.ADB.equals(type)) return setAdb(context, !"off".equals(action.value));
        return false;
    }

    /**
     * Tries the vendor brightness key with the 0..10 level. If that fails it writes the system
     * setting scaled to 1..255, so level 7 gives round(178.5) = 179 and level 0 gives 1. If that
     * also fails it runs a shell command.
     */
    static boolean setBrightness(Context context, int level) {
        int l = Math.max(0, Math.min(10, level));
        if (setVendorOption(50331671, l)) return true;
        int value = Math.max(1, Math.round((255f * l) / 10f));
        try {
            if (Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value)) return true;
        } catch (Exception ignored) {}
        return shell(context, "settings put system screen_brightness " + value);
    }

    static boolean setPictureMode(String mode) {
        // Any unknown mode maps to option 0.
        int option = "cinema".equals(mode) ? 3 : "dynamic".equals(mode) ? 7 : "sports".equals(mode) ? 8
                : "game".equals(mode) ? 2 : "auto".equals(mode) ? 23 : 0;
        return setVendorOption(50331654, option);
    }

    /**
     * Calls a static method by reflection. A Boolean result decides success; any other result,
     * including null from a void method, counts as success. Any Throwable, such as a missing
     * class, gives false.
     */
    private static boolean setVendorOption(int key, int value) {
        try {
            Class<?> manager = Class.forName("com.jamdeo.tv.common.ConfigOptionManager");
            Object result = manager.getMethod("setConfigurationIntValue", int.class, int.class)
                    .invoke(null, key, value);
            return !(result instanceof Boolean) || Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns -1 on any failure or non-numeric result, and callers treat -1 as not captured.
     */
    private static int readVendorOption(int key) {
        try {
            Class<?> manager = Class.forName("com.jamdeo.tv.common.ConfigOptionManager");
            Object result = manager.getMethod("getConfigurationIntValue", int.class)
                    .invoke(null, key);
            return result instanceof Number ? ((Number) result).intValue() : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static int readBrightnessLevel() {
        int value = readVendorOption(50331671);
        return value < 0 ? -1 : Math.max(0, Math.min(10, value));
    }

    /**
     * Prefers VendorAudioBridge's reading. Otherwise it scales the music stream to a percent, so a
     * stream volume of 7 out of 15 gives 47.
     */
    private static int readVolumePercent(Context context) {
        VendorAudioBridge.Result vendor = VendorAudioBridge.read(context, 100L);
        if (vendor.available && vendor.vendorVolumeAfter >= 0) {
            return Math.max(0, Math.min(100, vendor.vendorVolumeAfter));
        }
        try {
            android.media.AudioManager audio = (android.media.AudioManager)
                    context.getSystemService(Context.AUDIO_SERVICE);
            if (audio == null) return -1;
            // The Math.max floor of 1 avoids division by zero when the stream reports no levels.
            int max = Math.max(1, audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC));
            return Math.max(0, Math.min(100, Math.round(
                    audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) * 100f / max)));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static boolean hasReversibleAction(ScenarioModel scenario) {
        return hasAction(scenario, ScenarioModel.ScenarioAction.BRIGHTNESS)
                || hasAction(scenario, ScenarioModel.ScenarioAction.PICTURE_MODE)
                || hasAction(scenario, ScenarioModel.ScenarioAction.VOLUME);
    }

    private static boolean hasAction(ScenarioModel scenario, String type) {
        for (ScenarioModel.ScenarioAction action : scenario.actions) if (type.equals(action.type)) return true;
        return false;
    }

    static boolean setVolume(Context context, int percent) {
        try {
            Class<?> tvManagerClass = Class.forName("com.jamdeo.tv.TvManager");
            Object tvManager = tvManagerClass.getMethod("getInstance").invoke(null);
            Object audio = tvManagerClass.getMethod("getAudioManager", Context.class)
                    .invoke(tvManager, context.getApplicationContext());
            // Polls isConnected every 25 ms for up to 1.2 s, then calls setVolume even if the
            // manager is still not connected.
            long deadline = SystemClock.elapsedRealtime() + 1200L;
            while (!Boolean.TRUE.equals(audio.getClass().getMethod("isConnected").invoke(audio))
                    && SystemClock.elapsedRealtime() < deadline) SystemClock.sleep(25L);
            Object result = audio.getClass().getMethod("setVolume", int.class).invoke(audio, percent);
            // A false result or any exception falls through to the AudioManager path below.
            if (!(result instanceof Boolean) || Boolean.TRUE.equals(result)) return true;
        } catch (Throwable ignored) {}
        try {
            android.media.AudioManager audio = (android.media.AudioManager)
                    context.getSystemService(Context.AUDIO_SERVICE);
            if (audio == null) return false;
            int max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
            // Converts the percent back to stream steps; for example, 47 percent of a maximum of
            // 15 gives 7.
            audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,
                    Math.round(max * percent / 100f), 0);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean launchApp(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) return false;
        try {
            // The leanback launcher intent is tried first, and the regular launcher intent only
            // when the package has none.
            Intent intent = context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
            if (intent == null) intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) return false;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception ignored) {
            // This line is reached only when starting the activity throws. safePackage passes only
            // letters, digits, underscores and dots into the command, and anything else becomes
            // "invalid".
            return shell(context, "monkey -p " + safePackage(packageName)
                    + " -c android.intent.category.LEANBACK_LAUNCHER 1 >/dev/null 2>&1");
        }
    }

    static boolean setTranslation(Context context, boolean enabled) {
        // Builds one shell loop in which each active overlay item adds two names, its own and its
        // forcedChineseName; every name is then enabled or disabled as android:$n.
        StringBuilder command = new StringBuilder("for n in");
        for (OverlayCatalog.Item item : OverlayCatalog.activeItems(DeviceProfile.detectLocal(context).sModel)) {
            command.append(' ').append(item.name).append(' ').append(item.forcedChineseName());
        }
        command.append("; do cmd overlay ").append(enabled ? "enable" : "disable")
                .append(" --user 0 android:$n >/dev/null 2>&1; done");
        boolean ok = shell(context, command.toString());
        // The state is written only after the shell confirmed success. It records the choice as
        // made by a scenario and removes keeper_boot.
        if (ok) context.createDeviceProtectedStorageContext().getSharedPreferences("state", Context.MODE_PRIVATE).edit()
                .putBoolean("translation_enabled", enabled)
                .putBoolean("translation_user_choice", true)
                .putString("translation_state_source", "scenario")
                .putLong("translation_state_changed_at", System.currentTimeMillis())
                .remove("keeper_boot")
                .commit();
        return ok;
    }

    private static boolean setAdb(Context context, boolean enabled) {
        return AdbRuntimeController.setUserEnabled(context, enabled).ok;
    }

    /**
     * Wraps the command in sh -c '...' and echoes a marker afterwards, and success means only that
     * the marker came back. Single quotes are stripped because they would end the quoted argument.
     */
    private static boolean shell(Context context, String command) {
        try {
            String response = new AdbClient(context, null).shellQuick("su root,shell sh -c '"
                    + command.replace("'", "") + "; echo __SCENARIO_OK'", 15000);
            return response != null && response.contains("__SCENARIO_OK");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * For example, "150" gives 100, "-5" gives 0, and "abc" with fallback 20 gives 20.
     */
    private static int bounded(String value, int fallback) {
        try { fallback = Integer.parseInt(value); } catch (Exception ignored) {}
        return Math.max(0, Math.min(100, fallback));
    }

    private static String safePackage(String packageName) {
        return packageName == null || !packageName.matches("[A-Za-z0-9_.]+") ? "invalid" : packageName;
    }
}
