package com.pelvalor.ru.universal;

import android.content.Context;

/**
 * The TV's input source through the maker's source service (com.jamdeo.tv.TvManager), reached by
 * reflection. Ids: 2562 the TV's own Android source, 1281..1283 HDMI 1..3.
 */
final class InternalSourceGuard {
    private static final long TIMEOUT_MS = 1200L;

    private InternalSourceGuard() {}

    /** False when the vendor service is absent or refuses the source. */
    static boolean setInputSource(Context context, int source) {
        try {
            Object sources = VendorAudioBridge.vendorManager(context, "getSourceManager", TIMEOUT_MS);
            Object result = sources.getClass().getMethod("setInputSource", int.class).invoke(sources, source);
            return !(result instanceof Boolean) || Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** -1 when the vendor service is absent. */
    static int readInputSource(Context context) {
        try {
            Object sources = VendorAudioBridge.vendorManager(context, "getSourceManager", TIMEOUT_MS);
            Object source = sources.getClass().getMethod("getInputSource").invoke(sources);
            return source instanceof Number ? ((Number) source).intValue() : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }
}
