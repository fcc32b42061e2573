package com.jamdeo.tv;

import android.content.Context;

/**
 * Stand-in for the TV maker's TvManager (com.jamdeo.tv), for tests only: the members that
 * com.pelvalor.ru.universal reaches by reflection (ScenarioExecutor.setVolume, VendorAudioBridge,
 * InternalSourceGuard), holding volume, mute and input source in memory. With {@link #installed}
 * false getInstance() fails as on a TV without the maker's service, so the app's fall-back path
 * runs.
 */
public final class TvManager {
    public static volatile boolean installed = true;
    private static final TvManager INSTANCE = new TvManager();
    private final Audio audio = new Audio();
    private final Source source = new Source();

    public static TvManager getInstance() {
        if (!installed) throw new IllegalStateException("TV service not installed");
        return INSTANCE;
    }

    /** Back to a freshly booted TV: volume 20, not muted, the Android source, the service installed. */
    public static void reset() {
        installed = true;
        synchronized (INSTANCE) {
            INSTANCE.audio.volume = 20;
            INSTANCE.audio.muted = false;
            INSTANCE.source.current = 2562;
        }
    }

    public Audio getAudioManager(Context context) { return audio; }

    public Source getSourceManager(Context context) { return source; }

    public static final class Audio {
        private int volume = 20;
        private boolean muted;

        public boolean isConnected() { return true; }

        public synchronized boolean setVolume(int percent) {
            if (percent < 0 || percent > 100) return false;
            volume = percent;
            return true;
        }

        public synchronized int getVolume() { return volume; }

        public synchronized boolean setMute(boolean mute) { muted = mute; return true; }

        public synchronized boolean isMute() { return muted; }
    }

    public static final class Source {
        private int current = 2562;

        public boolean isConnected() { return true; }

        /** Accepts the sources this TV has: its Android source and HDMI 1..3. */
        public synchronized boolean setInputSource(int id) {
            if (id != 2562 && (id < 1281 || id > 1283)) return false;
            current = id;
            return true;
        }

        public synchronized int getInputSource() { return current; }
    }
}
