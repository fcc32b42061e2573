/*
 * Draws a volume card that cannot take focus or touches in the top-right corner and hides it three
 * seconds after the last update. Volume broadcasts reach it through the static running instance,
 * or start the service with ACTION_SHOW when no instance is alive. onCreate hands the receiver its
 * host and registers it, and onDestroy removes it. Overlay upkeep runs on one background thread,
 * so reconcile and unregister calls never overlap and run in the order they were queued.
 */
package com.pelvalor.ru.universal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the custom volume panel while VolumePanelMode is active, in place of the stock panel that
 * VolumePanelSuppressor's overlay hides. start also keeps that overlay in line with the mode:
 * reconcile when wanted, unregister when not, reported back through VolumePanelMode.
 */
public final class VolumePanelBridgeService extends Service {
    static final String ACTION_SHOW = "com.pelvalor.ru.universal.action.SHOW_VOLUME_PANEL";
    private static final long PANEL_TIMEOUT_MS = 3_000L;
    /**
     * One thread runs maintain jobs one at a time, in the order they were submitted, so a disable
     * queued after an enable runs after it.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance;
     * volatile, so showPanel sees the latest value from any thread.
     */
    private static volatile VolumePanelBridgeService running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable object, so removeCallbacks can cancel the pending timeout before a new one is
     * posted.
     */
    private final Runnable hide = new Runnable() { @Override public void run() { hidePanel(); } };
    private LinearLayout panel;
    private TextView level;
    private ProgressBar bar;

    /**
     * Starts the panel host when the mode is active and runs any overlay upkeep that is due; call
     * it after each VolumePanelMode change (prepareEnable, deactivateImmediately).
     */
    static void start(Context context) {
        final Context app = context.getApplicationContext();
        if (VolumePanelMode.isActive(app)) {
            // A failed start is ignored; maintain below still runs, so overlay upkeep does not
            // depend on the service starting.
            try { app.startService(new Intent(app, VolumePanelBridgeService.class)); } catch (Exception ignored) {}
        }
        // Runs whether or not the mode is active, so turning the mode off also takes the overlay
        // down.
        maintain(app);
    }

    static void showPanel(Context context) {
        VolumePanelBridgeService service = running;
        if (service != null) { service.show(); return; }
        try {
            // With no live instance, the service is started; onCreate registers the receiver and
            // onStartCommand then sees ACTION_SHOW and calls show.
            context.startService(new Intent(context, VolumePanelBridgeService.class).setAction(ACTION_SHOW));
        } catch (Exception ignored) {}
    }

    /**
     * Overlay work runs once per change: reconcile and appendState clear the pending flag, so the
     * syncRuntime that the result triggers finds nothing left to do.
     */
    private static void maintain(final Context app) {
        WORKER.execute(new Runnable() { @Override public void run() {
            // Read on the worker thread when the job runs, not when it is queued, so a job that
            // runs late acts on the latest wish.
            boolean desired = VolumePanelMode.isDesired(app);
            SharedPreferences state = app.createDeviceProtectedStorageContext()
                    .getSharedPreferences("state", Context.MODE_PRIVATE);
            if (!VolumePanelSuppressor.needsMaintenance(state, desired)) return;
            VolumePanelSuppressor.Result result;
            try {
                AdbClient adb = new AdbClient(app, null);
                result = desired ? VolumePanelSuppressor.reconcile(app, adb, true, false)
                        : VolumePanelSuppressor.unregister(app, adb);
            } catch (Exception e) {
                // A thrown exception becomes a failed Result that carries its text, so the state
                // and VolumePanelMode still get a report.
                result = new VolumePanelSuppressor.Result(false, true, true, false, -1, -1, e.toString());
            }
            // commit writes on this thread before VolumePanelMode is told, so the cleared pending
            // flag is already stored when the follow-up reads it.
            VolumePanelSuppressor.appendState(state.edit(), result, desired).commit();
            if (desired) VolumePanelMode.applyOverlayResult(app, true, result);
            else VolumePanelMode.recordDisableResult(app, result);
        }});
    }

    @Override public void onCreate() {
        super.onCreate();
        running = this;
        // host must be set before the call below; with a null host,
        // setDynamicInterceptorRegistered(true) registers nothing.
        VolumePanelBridgeReceiver.host = getApplicationContext();
        VolumePanelBridgeReceiver.setDynamicInterceptorRegistered(true);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SHOW.equals(intent.getAction())) show();
        // After a kill, the system restarts a sticky service with a null intent, which is why the
        // intent is checked for null first.
        return START_STICKY;
    }

    @Override public void onDestroy() {
        // The receiver is dropped before the panel is hidden, so no broadcast can call show during
        // teardown.
        VolumePanelBridgeReceiver.setDynamicInterceptorRegistered(false);
        hidePanel();
        if (running == this) running = null;
        // Leaving the mode takes the overlay down as well.
        if (!VolumePanelMode.isDesired(this)) maintain(getApplicationContext());
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    /**
     * Builds the window on the first call and keeps it; later calls only update the text and bar
     * and restart the timeout. If addView fails, panel goes back to null, so the next call builds
     * it again.
     */
    void show() {
        int percent = volumePercent();
        if (panel == null) {
            ThemeController.Palette palette = ThemeController.quickMenuPalette(this);
            panel = new LinearLayout(this);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setPadding(px(28), px(20), px(28), px(22));
            panel.setBackground(ThemeController.roundedBackground(palette, palette.panel, px(20)));
            level = new TextView(this);
            level.setTextColor(palette.text);
            level.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(30));
            panel.addView(level, new LinearLayout.LayoutParams(-1, -2));
            bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, px(16));
            barParams.setMargins(0, px(14), 0, 0);
            panel.addView(bar, barParams);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(px(520),
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            params.x = px(48);
            params.y = px(48);
            try {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(panel, params);
            } catch (Exception e) {
                panel = null;
                return;
            }
        }
        level.setText("Громкость  " + percent);
        bar.setProgress(percent);
        // Each call pushes the hide back, so a run of volume changes keeps the card up until 3 s
        // after the last one.
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, PANEL_TIMEOUT_MS);
    }

    private void hidePanel() {
        handler.removeCallbacks(hide);
        if (panel == null) return;
        try { ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(panel); } catch (Exception ignored) {}
        panel = null;
    }

    /** The vendor value wins; otherwise the music stream scaled to 0..100. */
    private int volumePercent() {
        VendorAudioBridge.Result vendor = VendorAudioBridge.read(this, 100L);
        // Clamps the vendor value, so 120 shows as 100 and a negative value as 0.
        if (vendor.available && vendor.vendorVolumeAfter >= 0) return Math.max(0, Math.min(100, vendor.vendorVolumeAfter));
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audio == null) return 0;
        // A maximum of at least 1 keeps the division below from dividing by zero. For example,
        // level 7 of 15 gives 7 × 100 / 15 = 46.67, which rounds to 47.
        int max = Math.max(1, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        return Math.round(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max);
    }

    private int px(int value) {
        // Scales from a 1920×1080 layout using the smaller ratio. At 1280×720 the scale is 0.667
        // and px(48) = 32; at 3840×2160 it is 2 and px(28) = 56. The result is never below 1.
        float scale = Math.min(getResources().getDisplayMetrics().widthPixels / 1920f,
                getResources().getDisplayMetrics().heightPixels / 1080f);
        return Math.max(1, Math.round(value * scale));
    }
}
