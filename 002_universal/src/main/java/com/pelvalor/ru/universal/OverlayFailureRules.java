package com.pelvalor.ru.universal;

/**
 * Rules OverlayFailureStore applies to optional overlays that failed.
 */
final class OverlayFailureRules {
    private OverlayFailureRules() {
    }

    /**
     * An optional overlay stays blocked while the epoch it failed in is still the current one.
     * Required overlays and overlays with nothing stored are never blocked.
     */
    static boolean blocked(boolean required, String epoch, String stored) {
        return !required && stored != null && stored.length() > 0 && stored.equals(epoch);
    }

    /**
     * Any change of the system build, the target package, this app or the catalog revision gives
     * a new epoch.
     */
    static String epoch(String fingerprint, int versionCode, long lastUpdate, long ours,
                        int revision) {
        return fingerprint + "|" + versionCode + "|" + lastUpdate + "|" + ours + "|" + revision;
    }
}
