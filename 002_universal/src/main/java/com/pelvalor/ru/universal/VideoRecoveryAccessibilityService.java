package com.pelvalor.ru.universal;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Filters the remote's keys for ButtonRemapEngine, tracks the foreground package from window-state
 * events and opens the quick menu for the bridge and the remapper. Its flags and event types are in
 * res/xml/accessibility_service.xml.
 */
public final class VideoRecoveryAccessibilityService extends AccessibilityService {
    private static final String FAVOURATE = "com.jamdeo.tv.policy.FAVOURATE";
    // A mapped key's own stock quick-menu broadcast arrives right after the key; it is dropped
    // for this long.
    private static final long STOCK_SUPPRESSION_MS = 1_500L;

    private static volatile VideoRecoveryAccessibilityService connected;
    private static volatile String activePackage = "";

    private ButtonRemapEngine remapEngine;
    private volatile long stockSuppressedUntil;
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            boolean interactive = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            QuickMenuRouter.noteScreenState(context, interactive);
            if (!interactive) ButtonRemapEngine.configurationChanged();
        }
    };

    /** True while the system has the service bound and connected. */
    static boolean hasBoundCallback() { return connected != null; }

    /** The package of the last window that came to the front; "" until one is seen. */
    static String activePackageForStartup() { return activePackage; }

    /**
     * Opens or toggles CloneQuickMenuActivity from the connected service. A stock favourite-key
     * request that follows a remapped key is dropped, since the key has its own action.
     */
    static boolean requestQuickMenu(String source, boolean takeover) {
        VideoRecoveryAccessibilityService service = connected;
        if (service == null) return false;
        if (source != null && source.contains(FAVOURATE)
                && SystemClock.uptimeMillis() < service.stockSuppressedUntil) {
            QuickMenuRouter.recordTrigger(service, source, false, "mapped_key_suppressed");
            return false;
        }
        boolean explicit = QuickMenuRouter.explicitSource(source);
        if (explicit) QuickMenuRouter.noteExplicitRequest();
        boolean handled = QuickMenuRouter.launchActivityFallback(service, FAVOURATE, explicit, takeover);
        QuickMenuRouter.recordTrigger(service, source, handled, takeover ? "takeover" : "toggle");
        return handled;
    }

    void armMappedStockSuppression(int keyCode, int scanCode) {
        stockSuppressedUntil = SystemClock.uptimeMillis() + STOCK_SUPPRESSION_MS;
    }

    @Override protected void onServiceConnected() {
        super.onServiceConnected();
        if (remapEngine != null) remapEngine.destroy();
        remapEngine = new ButtonRemapEngine(this);
        connected = this;
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        try { unregisterReceiver(screenReceiver); } catch (Exception ignored) {}
        registerReceiver(screenReceiver, screen);
        QuickMenuRouter.noteAccessibilityConnected(this);
        StartupAppsService.retryAfterAccessibilityBound(this);
    }

    @Override public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return;
        CharSequence packageName = event.getPackageName();
        if (packageName != null && packageName.length() > 0) activePackage = packageName.toString();
    }

    @Override protected boolean onKeyEvent(KeyEvent event) {
        QuickMenuRouter.noteFilteredHardwareKey();
        ButtonRemapEngine engine = remapEngine;
        return engine != null && engine.handle(event);
    }

    @Override public void onInterrupt() {
        if (remapEngine != null) remapEngine.reset();
    }

    @Override public boolean onUnbind(Intent intent) {
        disconnect();
        return super.onUnbind(intent);
    }

    @Override public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    private void disconnect() {
        if (connected == this) connected = null;
        if (remapEngine != null) remapEngine.destroy();
        remapEngine = null;
        try { unregisterReceiver(screenReceiver); } catch (Exception ignored) {}
    }
}
