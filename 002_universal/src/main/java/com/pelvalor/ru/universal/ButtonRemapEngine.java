/*
 * Turns hardware key events from the accessibility service into remapped single, double and long
 * press actions, and can instead capture one button for a caller that is choosing which button to
 * map. handle() first lets an active capture claim the event, then either continues a press
 * already tracked in active or starts one when the store has a mapping with actions. A single tap
 * that may still become a double tap waits in pending, keyed by mapping. Long press, deferred
 * single tap and release watchdog timers all run on a main-looper Handler. The static connected
 * field lets the static calls reach the most recently constructed engine until destroy clears it.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.util.HashMap;
import java.util.Map;

final class ButtonRemapEngine {
    interface CaptureListener { void onButtonCaptured(int keyCode, int scanCode); }

    /**
     * Holds the most recently constructed engine; volatile, so the static methods see the latest
     * assignment.
     */
    private static volatile ButtonRemapEngine connected;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoRecoveryAccessibilityService service;
    /**
     * Presses between a fresh down and their up, keyed by pressIdentity, so the same button on two
     * devices is tracked separately.
     */
    private final Map<String, PressState> active = new HashMap<>();
    /**
     * Deferred single taps keyed by mappingIdentity, so a second tap from any device on the same
     * mapping can turn the pair into a double tap.
     */
    private final Map<String, PendingTap> pending = new HashMap<>();

    private CaptureListener captureListener;
    private String captureIdentity;
    private int captureKeyCode;
    private int captureScanCode;

    ButtonRemapEngine(VideoRecoveryAccessibilityService service) {
        this.service = service;
        connected = this;
    }

    /**
     * Drops all timers and tracked presses first, so a press that began before capture cannot fire
     * an action during it; returns false when no engine is connected.
     */
    static boolean beginCapture(CaptureListener listener) {
        ButtonRemapEngine engine = connected;
        if (engine == null || listener == null) return false;
        engine.cancelPendingActions();
        engine.captureListener = listener;
        engine.captureIdentity = null;
        return true;
    }

    /**
     * A null listener ends any capture; otherwise only the listener that began it can end it, so
     * an older caller cannot cancel a newer capture.
     */
    static void endCapture(CaptureListener listener) {
        ButtonRemapEngine engine = connected;
        if (engine == null) return;
        if (listener == null || engine.captureListener == listener) {
            engine.captureListener = null;
            engine.captureIdentity = null;
        }
    }

    static boolean isConnected() { return connected != null; }

    static void configurationChanged() {
        ButtonRemapEngine engine = connected;
        if (engine != null) engine.cancelPendingActions();
    }

    boolean handle(KeyEvent event) {
        if (event == null) return false;
        if (handleCapture(event)) return true;

        String identity = pressIdentity(event);
        PressState state = active.get(identity);
        // Falls back to matching by codes, so an up whose device id differs from its down still
        // finds the press.
        if (state == null) state = findActivePress(event);
        if (state != null) {
            // A press is already in progress: keep suppressing the stock handling and continue the gesture.
            service.armMappedStockSuppression(event.getKeyCode(), event.getScanCode());
            return continuePress(event, state.pressId, state);
        }

        if (!ButtonRemapStore.isEnabled(service)) return false;
        if (ButtonRemapStore.isReserved(event.getKeyCode(), event.getScanCode())) return false;
        ButtonRemapStore.Mapping mapping = ButtonRemapStore.find(
                service, event.getKeyCode(), event.getScanCode());
        if (!ButtonRemapStore.hasAnyAction(mapping)) return false;

        service.armMappedStockSuppression(event.getKeyCode(), event.getScanCode());

        // Only a fresh down starts a press; repeats or ups with no tracked press reach the orphan
        // branch below and are still consumed, because the button is mapped.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            PressState press = new PressState(identity, mapping, mappingIdentity(mapping),
                    event.getKeyCode(), event.getScanCode());
            // Example: a tap released at t=0 schedules its single action after the double-tap
            // timeout (often 300 ms); a second down at t=200 removes that timer here, and its up
            // runs doubleAction.
            PendingTap first = pending.remove(press.mappingId);
            if (first != null) {
                handler.removeCallbacks(first.runnable);
                press.secondTap = true;
            }
            active.put(identity, press);
            scheduleReleaseWatchdog(identity, press);
            if (!ButtonRemapStore.isNone(mapping.longAction)) scheduleLong(identity, press);
            if (ButtonRemapStore.isVoiceKey(event.getKeyCode())) suppressStockVoice();
            record(event, "down", "");
            return true;
        }

        record(event, "consumed_orphan", "mapped");
        return true;
    }

    void destroy() {
        cancelPendingActions();
        active.clear();
        captureListener = null;
        captureIdentity = null;
        if (connected == this) connected = null;
    }

    void reset() { cancelPendingActions(); }

    private boolean handleCapture(KeyEvent event) {
        CaptureListener listener = captureListener;
        if (listener == null) return false;
        int keyCode = event.getKeyCode();
        int scanCode = event.getScanCode();
        if (ButtonRemapStore.isReserved(keyCode, scanCode)) return false;

        String identity = pressIdentity(event);
        // The first fresh down that is not reserved becomes the captured button; earlier ups or
        // repeats fall through because captureIdentity is still null.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
                && captureIdentity == null) {
            captureIdentity = identity;
            captureKeyCode = keyCode;
            captureScanCode = scanCode;
            service.armMappedStockSuppression(keyCode, scanCode);
            if (ButtonRemapStore.isVoiceKey(keyCode)) suppressStockVoice();
            return true;
        }

        // Example: the down came as key 24, scan 115 from device 3, and the up comes as key 24
        // from device 7; the identities differ but the key codes match, so it counts. For
        // KEYCODE_UNKNOWN the scan code must match too.
        boolean sameButton = identity.equals(captureIdentity)
                || (captureIdentity != null && keyCode == captureKeyCode
                && (scanCode == captureScanCode || keyCode != KeyEvent.KEYCODE_UNKNOWN));
        // Other buttons are swallowed while a capture press is underway and pass through before
        // one begins.
        if (!sameButton) return captureIdentity != null;
        // The listener is cleared before the callback, so a beginCapture made from inside the
        // callback is not undone.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            captureIdentity = null;
            captureListener = null;
            listener.onButtonCaptured(captureKeyCode, captureScanCode);
        }
        return true;
    }

    private boolean continuePress(KeyEvent event, String identity, PressState press) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A repeat flagged as a long press can fire the long action before the timer does;
            // fireLong ignores the second trigger.
            if (!press.longFired && !ButtonRemapStore.isNone(press.mapping.longAction)
                    && event.isLongPress()) fireLong(press);
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_UP) return true;

        active.remove(identity);
        if (press.longRunnable != null) handler.removeCallbacks(press.longRunnable);
        if (press.releaseRunnable != null) handler.removeCallbacks(press.releaseRunnable);
        if (ButtonRemapStore.isVoiceKey(event.getKeyCode())) suppressStockVoice();

        // A canceled up, a long press that already fired or a press the watchdog discarded runs no
        // tap action.
        boolean canceled = (event.getFlags() & KeyEvent.FLAG_CANCELED) != 0;
        if (canceled || press.longFired) return true;
        if (press.cancelled) return true;

        if (press.secondTap) {
            execute(press.mapping.doubleAction, event.getKeyCode(), event.getScanCode(), "double");
        } else if (!ButtonRemapStore.isNone(press.mapping.doubleAction)) {
            // With a double action configured, a lone tap must wait out the double-tap timeout
            // before its single action runs.
            scheduleSingle(press, event.getKeyCode(), event.getScanCode());
        } else {
            execute(press.mapping.singleAction, event.getKeyCode(), event.getScanCode(), "single");
        }
        return true;
    }

    /**
     * An exact key and scan match wins; otherwise the first key-code match in HashMap order is
     * used, and never for KEYCODE_UNKNOWN.
     */
    private PressState findActivePress(KeyEvent event) {
        PressState keyCodeMatch = null;
        for (PressState press : active.values()) {
            if (press.keyCode == event.getKeyCode() && press.scanCode == event.getScanCode()) return press;
            if (event.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN
                    && press.keyCode == event.getKeyCode() && keyCodeMatch == null) keyCodeMatch = press;
        }
        return keyCodeMatch;
    }

    private void scheduleLong(final String identity, final PressState press) {
        press.longRunnable = new Runnable() { @Override public void run() {
            // Runs only if this press is still the tracked one for its identity, so a timer left
            // from an earlier press does nothing.
            if (active.get(identity) == press) fireLong(press);
        }};
        handler.postDelayed(press.longRunnable, ViewConfiguration.getLongPressTimeout());
    }

    private void scheduleReleaseWatchdog(final String identity, final PressState press) {
        press.releaseRunnable = new Runnable() { @Override public void run() {
            PressState discarded = active.remove(identity);
            if (discarded != press) return;
            // The release never arrived in time: discard the press so a later one starts clean.
            press.cancelled = true;
            if (press.longRunnable != null) handler.removeCallbacks(press.longRunnable);
        }};
        // A press with no up within 2500 ms is dropped, so a lost release cannot leave the button
        // suppressed forever.
        handler.postDelayed(press.releaseRunnable, 2500L);
    }

    /**
     * Clears any pending single tap of the same mapping, so a tap followed by a long press runs
     * only the long action.
     */
    private void fireLong(PressState press) {
        if (press.longFired) return;
        press.longFired = true;
        PendingTap pendingSingle = pending.remove(press.mappingId);
        if (pendingSingle != null) handler.removeCallbacks(pendingSingle.runnable);
        execute(press.mapping.longAction, press.keyCode, press.scanCode, "long");
    }

    private void scheduleSingle(final PressState press, final int keyCode, final int scanCode) {
        final PendingTap tap = new PendingTap();
        tap.runnable = new Runnable() { @Override public void run() {
            // The tap must still be the one stored under its mapping; a cancelled or replaced tap
            // does nothing, and the enabled check is repeated because the setting may change
            // during the wait.
            if (pending.remove(press.mappingId) != tap) return;
            if (!ButtonRemapStore.isEnabled(service)) return;
            execute(press.mapping.singleAction, keyCode, scanCode, "single");
        }};
        pending.put(press.mappingId, tap);
        handler.postDelayed(tap.runnable, ViewConfiguration.getDoubleTapTimeout());
        recordValues(keyCode, scanCode, "waiting_double", "");
    }

    private void execute(ButtonRemapStore.RemapAction action, int keyCode, int scanCode, String gesture) {
        if (!ButtonRemapStore.isEnabled(service) || ButtonRemapStore.isNone(action)) return;
        boolean ok = RemapActionExecutor.execute(service, action);
        // The result reads as the action type plus ":ok" or ":failed".
        recordValues(keyCode, scanCode, gesture, action.type + (ok ? ":ok" : ":failed"));
    }

    /**
     * Sends two broadcasts and ignores any failure, so a voice-key press is not also handled by
     * the stock voice UI.
     */
    private void suppressStockVoice() {
        try { service.sendBroadcast(new Intent("com.keylab.speech.view.EXIT_UI")); } catch (Exception ignored) {}
        try { service.sendBroadcast(new Intent("com.zalmevik.speech.end")); } catch (Exception ignored) {}
    }

    /**
     * After this, later events of a cleared press find no state; its up lands on the orphan branch
     * and is consumed without running an action.
     */
    private void cancelPendingActions() {
        for (PendingTap tap : pending.values()) handler.removeCallbacks(tap.runnable);
        pending.clear();
        for (PressState press : active.values()) {
            if (press.longRunnable != null) handler.removeCallbacks(press.longRunnable);
        }
        for (PressState press : active.values()) press.cancelled = true;
        for (PressState press : active.values()) {
            if (press.releaseRunnable != null) handler.removeCallbacks(press.releaseRunnable);
        }
        active.clear();
    }

    private void record(KeyEvent event, String gesture, String result) {
        recordValues(event.getKeyCode(), event.getScanCode(), gesture, result);
    }

    /**
     * Stores the last key, gesture and result in device-protected storage, readable before the
     * user unlocks; apply() writes asynchronously and failures are ignored.
     */
    private void recordValues(int keyCode, int scanCode, String gesture, String result) {
        try {
            Context storage = service.createDeviceProtectedStorageContext();
            storage.getSharedPreferences("state", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("button_remapper_last_key_code", keyCode)
                    .putInt("button_remapper_last_scan_code", scanCode)
                    .putString("button_remapper_last_gesture", gesture)
                    .putString("button_remapper_last_result", result)
                    .putLong("button_remapper_last_time", System.currentTimeMillis())
                    .apply();
        } catch (Exception ignored) { }
    }

    private static String pressIdentity(KeyEvent event) {
        // Example: device 3, key 24, scan 115 gives "3:24:115".
        return event.getDeviceId() + ":" + event.getKeyCode() + ":" + event.getScanCode();
    }

    private static String mappingIdentity(ButtonRemapStore.Mapping mapping) {
        // Leaves out the device, so taps from different devices on the same mapping share one
        // pending entry.
        return mapping.keyCode + ":" + mapping.scanCode;
    }

    /**
     * Per-press flags: longFired blocks tap actions on release, secondTap makes the release run
     * the double action, and cancelled marks a press the watchdog or a cancel dropped.
     */
    private static final class PressState {
        final String pressId; final ButtonRemapStore.Mapping mapping; final String mappingId;
        final int keyCode; final int scanCode; Runnable longRunnable; Runnable releaseRunnable; boolean longFired; boolean secondTap; boolean cancelled;
        PressState(String identity, ButtonRemapStore.Mapping mapping, String mappingId, int keyCode, int scanCode) {
            this.pressId = identity; this.mapping = mapping; this.mappingId = mappingId;
            this.keyCode = keyCode; this.scanCode = scanCode;
        }
    }

    /**
     * A holder object, so a runnable can check that pending still contains this exact tap.
     */
    private static final class PendingTap { Runnable runnable; }
}
