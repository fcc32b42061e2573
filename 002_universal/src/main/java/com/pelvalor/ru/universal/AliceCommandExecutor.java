/*
 * Carries out device commands received as JSON and reports device state back. execute dispatches
 * on the command's type to backlight, volume, brightness, mute, media pause/play, input source or
 * a scenario run, and maps each outcome to a Result with a short error code. snapshot builds the
 * state object that AliceApiClient.poll sends. Backlight and pause states are remembered in
 * device-protected shared preferences when set, and snapshot reads them back from there.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import org.json.JSONObject;

final class AliceCommandExecutor {
    /**
     * Outcome sent back in an acknowledgement; error is empty on success.
     */
    static final class Result {
        final boolean ok;
        final String error;
        private Result(boolean ok, String error) {
            this.ok = ok;
            this.error = error;
        }
        static Result success() { return new Result(true, ""); }
        static Result failure(String error) { return new Result(false, error); }
    }

    static Result execute(Context context, JSONObject command) {
        // An exception from any handler becomes "local_" plus its simple class name. An unknown or
        // missing type falls through to unsupported_command.
        if (context == null || command == null) return Result.failure("invalid_command");
        String type = command.optString("type", "");
        try {
            if ("on_off".equals(type) || "backlight".equals(type)) {
                return result(setBacklight(context, command.optBoolean("value", false)), "backlight_failed");
            }
            if ("volume".equals(type)) {
                // A missing or non-numeric value yields NaN and is rejected. A relative value is
                // added to the current level, so -10 with a current level of 35 sets 25, and the
                // result is clamped to 0..100.
                double raw = command.optDouble("value", Double.NaN);
                if (Double.isNaN(raw)) return Result.failure("invalid_volume");
                int value = (int) Math.round(raw);
                if (command.optBoolean("relative", false)) value += readVolume(context);
                return result(ScenarioExecutor.setVolume(context, clamp(value)), "volume_failed");
            }
            if ("brightness".equals(type)) {
                double raw = command.optDouble("value", Double.NaN);
                if (Double.isNaN(raw)) return Result.failure("invalid_brightness");
                // The percent maps to a 0..10 step by rounding to the nearest tenth: 57 gives step
                // 6, 4 gives 0 and 100 gives 10.
                int percent = clamp((int) Math.round(raw));
                int step = Math.max(0, Math.min(10, Math.round(percent / 10f)));
                return result(ScenarioExecutor.setBrightness(context, step), "brightness_failed");
            }
            if ("mute".equals(type)) {
                return result(VendorAudioBridge.setMuted(context, command.optBoolean("value", false), 1200L), "mute_failed");
            }
            if ("pause".equals(type)) {
                boolean paused = command.optBoolean("value", false);
                boolean ok = media(context, paused ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY);
                // The paused state is stored only when the key dispatch succeeded, and snapshot
                // later reports that stored value.
                if (ok) prefs(context).edit().putBoolean(KEY_PAUSED, paused).apply();
                return result(ok, "media_command_failed");
            }
            if ("input_source".equals(type)) {
                int source = sourceId(command.optString("value", ""));
                if (source < 0) return Result.failure("unsupported_input_source");
                return result(InternalSourceGuard.setInputSource(context, source), "source_failed");
            }
            if ("scenario".equals(type)) {
                // scenario_id takes priority and value is the fallback. Only scenarios passing the
                // same check used when listing them to the server may run.
                String id = command.optString("scenario_id", "");
                if (id.length() == 0) id = command.optString("value", "");
                if (!AliceApiClient.isCloudScenario(context, id)) return Result.failure("scenario_not_allowed");
                return result(ScenarioExecutor.run(context, id, false), "scenario_rejected");
            }
        } catch (Throwable t) {
            return Result.failure("local_" + t.getClass().getSimpleName());
        }
        return Result.failure("unsupported_command");
    }

    static JSONObject snapshot(Context context) {
        JSONObject state = new JSONObject();
        try {
            state.put("online", true);
            // Both on and backlight report the stored backlight state, which is true when it was
            // never set.
            state.put("on", prefs(context).getBoolean(KEY_SCREEN, true));
            state.put("backlight", prefs(context).getBoolean(KEY_SCREEN, true));
            state.put("volume", readVolume(context));
            int brightness = readBrightness(context);
            // Brightness and mute are left out when they cannot be read, rather than sent as
            // placeholders.
            if (brightness >= 0) state.put("brightness", brightness);
            Boolean muted = VendorAudioBridge.readMuted(context, 100L);
            if (muted != null) state.put("mute", muted.booleanValue());
            state.put("pause", prefs(context).getBoolean(KEY_PAUSED, false));
            state.put("input_source", sourceName(InternalSourceGuard.readInputSource(context)));
            state.put("updated_at", System.currentTimeMillis());
        } catch (Exception ignored) {}
        return state;
    }

    private AliceCommandExecutor() {}

    private static final String PREFS = "alice_runtime_state";
    private static final String KEY_SCREEN = "screen_on";
    private static final String KEY_PAUSED = "paused";

    /**
     * Returns true once the broadcast is sent, without waiting for any confirmation. Audio is kept
     * on in both states, and commit writes the stored state synchronously.
     */
    private static boolean setBacklight(Context context, boolean on) {
        context.sendBroadcast(new Intent("com.jamdeo.intent.SCREEN_SHUTDOWN")
                .putExtra("screen_shutdown_audio_on", true)
                .putExtra("screen_shutdown_screen_on", on)
                .putExtra("pelvalor_nova_alice", true));
        prefs(context).edit().putBoolean(KEY_SCREEN, on).commit();
        return true;
    }

    /**
     * Sends a press and a release of the key with the same timestamps. A missing audio service or
     * any failure returns false.
     */
    private static boolean media(Context context, int keyCode) {
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audio == null) return false;
            long now = SystemClock.uptimeMillis();
            audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
            audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int readVolume(Context context) {
        // Prefers the vendor bridge level when it is available and non-negative. Otherwise the
        // music stream is scaled to a percent, e.g. 7 of 15 gives 47; the maximum is forced to at
        // least 1 to avoid dividing by zero.
        VendorAudioBridge.Result vendor = VendorAudioBridge.read(context, 120L);
        if (vendor.available && vendor.vendorVolumeAfter >= 0) return clamp(vendor.vendorVolumeAfter);
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audio == null) return 0;
            int maximum = Math.max(1, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            return clamp(Math.round(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / maximum));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    // Returns brightness as a percentage, or -1 when it cannot be read.
    private static int readBrightness(Context context) {
        try {
            // Vendor option holds a 0..10 level.
            Class<?> cls = Class.forName("com.jamdeo.tv.common.ConfigOptionManager");
            Object value = cls.getMethod("getConfigurationIntValue", int.class).invoke(null, 50331671);
            // The vendor level is clamped to 0..10 and multiplied by ten, so 6 gives 60. If that
            // lookup fails, the 0..255 system setting is scaled instead, so 128 gives 50.
            if (value instanceof Number) return Math.max(0, Math.min(10, ((Number) value).intValue())) * 10;
        } catch (Throwable ignored) {}
        try {
            int raw = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            return clamp(Math.round(raw * 100f / 255f));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    // Maps command source names to vendor input source ids.
    private static int sourceId(String value) {
        // Accepts both the numbered and the named aliases. Anything else returns -1, which execute
        // reports as unsupported.
        if ("one".equals(value) || "android".equals(value)) return 2562;
        if ("two".equals(value) || "hdmi1".equals(value)) return 1281;
        if ("three".equals(value) || "hdmi2".equals(value)) return 1282;
        if ("four".equals(value) || "hdmi3".equals(value)) return 1283;
        return -1;
    }

    /**
     * Reverse of sourceId using the numbered names. Any id other than the three listed, including
     * the first source's id, reports as "one".
     */
    private static String sourceName(int source) {
        if (source == 1281) return "two";
        if (source == 1282) return "three";
        if (source == 1283) return "four";
        return "one";
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * Uses device-protected storage where available so the state can be read before the user
     * unlocks, and otherwise falls back to the application context's storage.
     */
    private static SharedPreferences prefs(Context context) {
        Context storage = context.getApplicationContext();
        try { storage = storage.createDeviceProtectedStorageContext(); } catch (Throwable ignored) {}
        return storage.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Result result(boolean ok, String error) {
        return ok ? Result.success() : Result.failure(error);
    }
}
