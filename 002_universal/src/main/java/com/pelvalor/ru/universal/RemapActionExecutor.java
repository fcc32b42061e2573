/*
 * Turns a stored button-remap action into its effect. execute compares the action's type with each
 * known type in turn and hands the work to the matching class. Navigation goes through the
 * accessibility service and media keys through AudioManager. Quick menu, settings, screen capture,
 * app launch and scenarios go to their own classes. An unknown type or any exception gives false.
 */
package com.pelvalor.ru.universal;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Runs one ButtonRemapStore action, each through the class that already does that job. Returns
 * false when the action could not be started.
 */
final class RemapActionExecutor {
    /**
     * The class is never instantiated; it has only static methods.
     */
    private RemapActionExecutor() {}

    static boolean execute(Context context, ButtonRemapStore.RemapAction action) {
        // A null context or the none action does nothing and reports failure.
        if (context == null || ButtonRemapStore.isNone(action)) return false;
        String type = action.type;
        try {
            if (ButtonRemapStore.ACTION_HOME.equals(type)) return global(context, AccessibilityService.GLOBAL_ACTION_HOME);
            if (ButtonRemapStore.ACTION_BACK.equals(type)) return global(context, AccessibilityService.GLOBAL_ACTION_BACK);
            if (ButtonRemapStore.ACTION_RECENTS.equals(type)) return global(context, AccessibilityService.GLOBAL_ACTION_RECENTS);
            // This request goes straight to the accessibility service, and the given context is
            // not used.
            if (ButtonRemapStore.ACTION_QUICK_MENU.equals(type)) {
                return VideoRecoveryAccessibilityService.requestQuickMenu("button-remapper", false);
            }
            if (ButtonRemapStore.ACTION_SETTINGS.equals(type)) {
                // NEW_TASK lets a non-activity context, such as a service, start the hub.
                // CLEAR_TOP brings an already open hub to the front instead of stacking another
                // one.
                context.startActivity(new Intent(context, SettingsHubActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            }
            if (ButtonRemapStore.ACTION_MEDIA_PLAY_PAUSE.equals(type)) return media(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            if (ButtonRemapStore.ACTION_MEDIA_NEXT.equals(type)) return media(context, KeyEvent.KEYCODE_MEDIA_NEXT);
            if (ButtonRemapStore.ACTION_MEDIA_PREVIOUS.equals(type)) return media(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            // The four capture types carry ScreenCaptureActions' own action names.
            if (ButtonRemapStore.ACTION_SCREENSHOT.equals(type)
                    || ButtonRemapStore.ACTION_SCREEN_RECORD_START.equals(type)
                    || ButtonRemapStore.ACTION_SCREEN_RECORD_STOP.equals(type)
                    || ButtonRemapStore.ACTION_SCREEN_RECORD_TOGGLE.equals(type)) {
                return ScreenCaptureActions.execute(context, type);
            }
            if (ButtonRemapStore.ACTION_APP.equals(type)) return launchApp(context, action.value);
            // For scenario actions, value holds the scenario id.
            if (ButtonRemapStore.ACTION_SCENARIO.equals(type)) return ScenarioExecutor.runToggle(context, action.value, true);
        } catch (Exception ignored) {
            // Any exception, including a null value reaching launchApp, is reported as failure.
            return false;
        }
        // mouse_toggle: no class of the app switches a pointer mode, so it reports failure.
        return false;
    }

    private static boolean global(Context context, int action) {
        // Global actions work only when the caller is itself an AccessibilityService; any other
        // context gives false.
        return context instanceof AccessibilityService
                && ((AccessibilityService) context).performGlobalAction(action);
    }

    private static boolean media(Context context, int keyCode) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) return false;
        // A down event and an up event with the same timestamp form one press. The method returns
        // true once both are dispatched, without knowing whether any player reacted.
        long now = SystemClock.uptimeMillis();
        audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        return true;
    }

    private static boolean launchApp(Context context, String packageName) {
        // An empty package name is refused.
        if (packageName.length() == 0) return false;
        // The TV launcher entry is tried first, then the ordinary launcher entry. If neither
        // exists, the method returns false.
        Intent intent = context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        return true;
    }
}
