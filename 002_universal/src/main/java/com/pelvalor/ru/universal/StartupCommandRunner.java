package com.pelvalor.ru.universal;

import android.content.Context;

/**
 * Runs command entries through the device's own ADB.
 */
final class StartupCommandRunner {
    private final AdbClient client;

    private StartupCommandRunner(AdbClient client) {
        this.client = client;
    }

    /**
     * At boot no one can confirm a pairing prompt, so only an already authorized key is used.
     */
    static StartupCommandRunner prepare(Context context) throws Exception {
        return new StartupCommandRunner(new AdbClient(context, null, 60_000L, true));
    }

    /**
     * The command counts as dispatched once the shell has run it and closed; its output is kept.
     */
    StartupEntryStore.Result execute(StartupEntries.Entry entry, int boot) throws Exception {
        return new StartupEntryStore.Result("dispatched", client.shell(entry.value).trim(), boot, "");
    }
}
