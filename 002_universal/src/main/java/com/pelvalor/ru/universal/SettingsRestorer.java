/*
 * Builds shell scripts that re-enable the system settings packages and check whether they are
 * active, and reads their output. command() grants the app WRITE_SECURE_SETTINGS and enables the
 * TV settings package. If com.android.settings is listed as disabled, it reinstalls that package
 * for user 0 from its existing APK path. It ends with the same check that checkCommand() runs
 * alone, and isEnabled() reads either script's output through the shared marker.
 */
package com.pelvalor.ru.universal;

final class SettingsRestorer {
    static final String ENABLED_MARKER = "__PELVALOR_SETTINGS_READY";

    static String command() {
        return "pkg=com.android.settings; "
                + "pm grant com.pelvalor.ru.universal "
                + "android.permission.WRITE_SECURE_SETTINGS >/dev/null 2>&1; "
                + "pm enable --user 0 com.android.tv.settings >/dev/null 2>&1; "
                + "if cmd package list packages -d $pkg | grep -q '^package:'; then "
                + "p=$(pm path $pkg | sed -n '1s/^package://p'); "
                + "if [ -n \"$p\" ]; then pm install -r --user 0 \"$p\" >/dev/null 2>&1; fi; "
                + "fi; "
                + "if pm list packages --user 0 | grep -q '^package:com.android.tv.settings$' "
                + "&& pm list packages --user 0 | grep -q '^package:com.android.settings$'; "
                + "then echo " + ENABLED_MARKER + "; "
                + "else echo __PELVALOR_SETTINGS_DISABLED; fi";
    }

    static String checkCommand() {
        return "if pm list packages --user 0 | grep -q '^package:com.android.tv.settings$' "
                + "&& pm list packages --user 0 | grep -q '^package:com.android.settings$'; "
                + "then echo " + ENABLED_MARKER + "; "
                + "else echo __PELVALOR_SETTINGS_DISABLED; fi";
    }

    /**
     * A null result, such as an absent shell response, counts as not enabled.
     */
    static boolean isEnabled(String output) {
        return output != null && output.contains(ENABLED_MARKER);
    }

    private SettingsRestorer() {}
}
