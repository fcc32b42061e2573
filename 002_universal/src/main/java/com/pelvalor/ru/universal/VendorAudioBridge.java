package com.pelvalor.ru.universal;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

/**
 * Volume and mute through the TV maker's audio service (com.jamdeo.tv.TvManager), reached by
 * reflection as ScenarioExecutor.setVolume does. Where that service is absent, mute falls back to
 * the music stream.
 */
final class VendorAudioBridge {
    static final class Result {
        /** False when the vendor service is absent or did not answer. */
        boolean available;
        /** The vendor volume 0..100, or -1 when unavailable. */
        int vendorVolumeAfter = -1;
    }

    private VendorAudioBridge() {}

    /** Never null. */
    static Result read(Context context, long timeoutMs) {
        Result result = new Result();
        try {
            Object audio = vendorManager(context, "getAudioManager", timeoutMs);
            Object volume = audio.getClass().getMethod("getVolume").invoke(audio);
            if (volume instanceof Number) {
                result.vendorVolumeAfter = ((Number) volume).intValue();
                result.available = true;
            }
        } catch (Throwable ignored) {}
        return result;
    }

    /** Null when neither the vendor service nor the music stream can tell. */
    static Boolean readMuted(Context context, long timeoutMs) {
        try {
            Object audio = vendorManager(context, "getAudioManager", timeoutMs);
            Object muted = audio.getClass().getMethod("isMute").invoke(audio);
            if (muted instanceof Boolean) return (Boolean) muted;
        } catch (Throwable ignored) {}
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audio == null ? null : audio.isStreamMute(AudioManager.STREAM_MUSIC);
        } catch (Throwable ignored) {
            return null;
        }
    }

    static boolean setMuted(Context context, boolean muted, long timeoutMs) {
        try {
            Object audio = vendorManager(context, "getAudioManager", timeoutMs);
            Object result = audio.getClass().getMethod("setMute", boolean.class).invoke(audio, muted);
            // As in ScenarioExecutor.setVolume, only an explicit false falls through to the
            // AudioManager path.
            if (!(result instanceof Boolean) || Boolean.TRUE.equals(result)) return true;
        } catch (Throwable ignored) {}
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audio == null) return false;
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            return audio.isStreamMute(AudioManager.STREAM_MUSIC) == muted;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * TvManager.getInstance().getter(Context). Polls every 25 ms until it is connected or the
     * timeout ends, and is then used anyway, as ScenarioExecutor.setVolume does. Throws when the
     * vendor classes are absent.
     */
    static Object vendorManager(Context context, String getter, long timeoutMs) throws Exception {
        Class<?> tvManagerClass = Class.forName("com.jamdeo.tv.TvManager");
        Object tvManager = tvManagerClass.getMethod("getInstance").invoke(null);
        Object manager = tvManagerClass.getMethod(getter, Context.class)
                .invoke(tvManager, context.getApplicationContext());
        long deadline = SystemClock.elapsedRealtime() + Math.max(0L, timeoutMs);
        while (!Boolean.TRUE.equals(manager.getClass().getMethod("isConnected").invoke(manager))
                && SystemClock.elapsedRealtime() < deadline) SystemClock.sleep(25L);
        return manager;
    }
}
