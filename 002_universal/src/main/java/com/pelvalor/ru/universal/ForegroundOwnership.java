package com.pelvalor.ru.universal;

/**
 * Foreground ownership rule of the startup run.
 */
final class ForegroundOwnership {
    private ForegroundOwnership() {
    }

    /**
     * True only when a known package is the active one. An empty owner never owns the screen.
     */
    static boolean ownsForeground(String ownedPackage, String activePackage) {
        return ownedPackage != null && ownedPackage.length() > 0
                && ownedPackage.equals(activePackage);
    }
}
