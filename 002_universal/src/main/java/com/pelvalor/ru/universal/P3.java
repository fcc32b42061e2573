package com.pelvalor.ru.universal;

import android.content.Context;

/**
 * Runs command entries through the device's own ADB.
 */
final class P3 {
    private static final String READY_MARKER = "__PELVALOR_STARTUP_READY";
    private static final String RC_MARKER = "__PELVALOR_STARTUP_RC:";

    private final AdbClient client;

    private P3(AdbClient client) {
        this.client = client;
    }

    /**
     * Throws when ADB does not answer, so the command counts as never dispatched. At boot no one
     * can confirm a pairing prompt, so only an already authorized key is used.
     */
    static P3 prepare(Context context) throws Exception {
        AdbClient client = new AdbClient(context, null, 60_000L, true);
        String probe = client.shellQuick("echo " + READY_MARKER, 10_000);
        if (probe == null || !probe.contains(READY_MARKER)) {
            throw new IllegalStateException("adb_not_ready");
        }
        return new P3(client);
    }

    /**
     * Exit status 0 gives "ok", any other or a missing status gives "failed"; the output is the
     * command's own, without the status marker.
     */
    M3.a_2 execute(Q3.a_2 entry, int boot) throws Exception {
        String output = client.shell(entry.value + " 2>&1; echo " + RC_MARKER + "$?");
        int at = output.lastIndexOf(RC_MARKER);
        String status = at >= 0 && output.substring(at + RC_MARKER.length()).trim().equals("0")
                ? "ok" : "failed";
        return new M3.a_2(status, (at >= 0 ? output.substring(0, at) : output).trim(), boot, "");
    }
}
