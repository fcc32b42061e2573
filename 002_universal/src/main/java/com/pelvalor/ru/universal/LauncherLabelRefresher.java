package com.pelvalor.ru.universal;

final class LauncherLabelRefresher {
    private static final String PROJECTIVY = "com.spocky.projengmenu";

    /**
     * Best effort only: shell failures are ignored and the echoed markers are never checked.
     */
    static void refreshAfterInstall(AdbClient client) {
        try {
            // Stops the launcher only if it is running, so it reloads labels on next start.
            client.shell("if pidof " + PROJECTIVY + " >/dev/null 2>&1; then " +
                    "am force-stop " + PROJECTIVY + "; echo __LABELS_REFRESHED; " +
                    "else echo __LABELS_NOT_RUNNING; fi");
        } catch (Exception ignored) {
        }
    }

    private LauncherLabelRefresher() {}
}
