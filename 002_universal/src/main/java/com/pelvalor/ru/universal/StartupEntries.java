package com.pelvalor.ru.universal;

import java.util.HashSet;
import java.util.Set;

/**
 * Startup entries and the per-run launch policy.
 */
final class StartupEntries {
    static final String APP = "app";
    static final String COMMAND = "command";

    private StartupEntries() {
    }

    /**
     * One startup entry: an app (value is its package) or an ADB shell command (value is the
     * command). Only apps can start in the background.
     */
    static final class Entry {
        final String id;
        final String type;
        final String value;
        final boolean enabled;
        final boolean background;

        Entry(String id, String type, String value, boolean enabled, boolean background) {
            this.id = id;
            this.type = type;
            this.value = value;
            this.enabled = enabled;
            this.background = background;
        }

        boolean isApp() {
            return APP.equals(type);
        }
    }

    /**
     * Decides one entry in one pass: 0 nothing to run, 1 launch, 2 wait up to 15 s for launch
     * eligibility, 3 defer to a later pass. One policy serves one run; each entry waits at most
     * once per run, later passes defer it.
     */
    static final class Policy {
        private final Set<String> waited = new HashSet<>();

        int decide(Entry entry, boolean completed, boolean eligible) {
            if (completed) {
                return 0;
            }
            if (eligible) {
                return 1;
            }
            return waited.add(entry.id) ? 2 : 3;
        }
    }
}
