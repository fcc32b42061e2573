/*
 * Builds a full-screen settings page for the video buffer size, driven by D-pad keys, and pushes
 * changes to the device through VideoBufferManager. Each edit is first stored in preferences.
 * refresh then redraws the views from a fresh snapshot, and scheduleApply runs a delayed apply on
 * a worker thread. A generation counter, used only on the main thread, cancels pending posts and
 * discards results from applies that a newer edit has replaced. Leaving the page with onPause
 * forces one last silent apply.
 */
package com.pelvalor.ru.universal;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public final class VideoBufferActivity extends PelvalorActivity {
    /**
     * Main-thread handler used only for delayed applies. scheduleApply clears all of its
     * callbacks, so any other work posted here would be cancelled too.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout autoRow, sliderRow;
    private SeekBar slider;
    private Switch automatic;
    private TextView value, recommendation, status;
    /**
     * Incremented by each scheduleApply and compared when an apply finishes, so a result whose
     * number no longer matches is discarded.
     */
    private int applyGeneration;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Seeds the requested size and automatic flag on first launch so later reads find stored
        // values. refresh needs the views from buildUi, which fixes this order.
        VideoBufferManager.ensureDefaults(this);
        buildUi();
        refresh();
        autoRow.requestFocus();
    }

    @Override protected void onPause() {
        super.onPause();
        // A zero delay still goes through the handler and cancels any apply waiting on its delay,
        // so the latest edit is applied once, silently, when the page is left.
        scheduleApply(0, false);
    }

    private void buildUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(PANEL);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(px(64), px(54), px(64), px(42));
        page.setBackgroundColor(PANEL);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT in the layout params used throughout.
        page.addView(text("Видеобуфер", 42, TEXT), new LinearLayout.LayoutParams(-1, -2));
        TextView sub = text("Буфер чтения видеофайлов и системного медиаконвейера", 23, MUTED);
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(-1, -2);
        subLp.setMargins(0, px(6), 0, px(30)); page.addView(sub, subLp);

        autoRow = focusRow();
        autoRow.addView(badge("A"), new LinearLayout.LayoutParams(px(64), px(64)));
        LinearLayout autoText = labels("Автоматическое ограничение", "Снижает объём, если системе не хватает свободной памяти");
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, -2, 1); textLp.setMargins(px(20), 0, px(12), 0);
        autoRow.addView(autoText, textLp);
        // The switch only mirrors the stored state. It takes neither clicks nor focus, so the
        // whole row is the single focus and click target.
        automatic = new Switch(this); automatic.setClickable(false); automatic.setFocusable(false);
        ColorStateList itemColors = new ColorStateList(new int[][]{{android.R.attr.state_checked},{-android.R.attr.state_checked}},
                new int[]{TEXT, SWITCH_THUMB_OFF});
        ColorStateList trackColors = new ColorStateList(new int[][]{{android.R.attr.state_checked},{-android.R.attr.state_checked}},
                new int[]{SWITCH_TRACK_ON, SWITCH_TRACK_OFF});
        automatic.setThumbTintList(itemColors); automatic.setTrackTintList(trackColors);
        autoRow.addView(automatic, new LinearLayout.LayoutParams(px(96), -2));
        autoRow.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // Inverts the flag as currently shown, stores it, redraws, then applies after 350 ms
            // with a toast. Quick repeated toggles collapse into one apply because each call
            // cancels the previous post.
            VideoBufferManager.setAutomatic(VideoBufferActivity.this, !automatic.isChecked()); refresh(); scheduleApply(350, true);
        }});
        page.addView(autoRow, new LinearLayout.LayoutParams(-1, px(112)));

        sliderRow = focusRow(); sliderRow.setOrientation(LinearLayout.VERTICAL); sliderRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout header = new LinearLayout(this); header.setOrientation(LinearLayout.HORIZONTAL); header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(text("Размер буфера", 29, TEXT), new LinearLayout.LayoutParams(0, -2, 1));
        value = text("", 29, TEXT); value.setGravity(Gravity.RIGHT);
        header.addView(value, new LinearLayout.LayoutParams(px(240), -2));
        sliderRow.addView(header, new LinearLayout.LayoutParams(-1, -2));
        // Progress counts steps above the minimum: (2048 - 32) / 16 gives 126 steps, so progress p
        // means 32 + 16p MB.
        slider = new SeekBar(this); slider.setMax((VideoBufferManager.MAX_MB - VideoBufferManager.MIN_MB) / VideoBufferManager.STEP_MB);
        slider.setFocusable(false); slider.setClickable(false);
        LinearLayout.LayoutParams seekLp = new LinearLayout.LayoutParams(-1, px(48)); seekLp.setMargins(0, px(8), 0, 0);
        sliderRow.addView(slider, seekLp);
        TextView hint = text("← / → — изменить, ОК — применить", 18, MUTED);
        sliderRow.addView(hint, new LinearLayout.LayoutParams(-1, -2));
        sliderRow.setOnKeyListener(new View.OnKeyListener() { @Override public boolean onKey(View v, int key, KeyEvent e) {
            // Only key presses are handled. Releases and other keys return false, so up and down
            // still move focus normally.
            if (e.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (key == KeyEvent.KEYCODE_DPAD_LEFT) { changeProgress(-1); return true; }
            if (key == KeyEvent.KEYCODE_DPAD_RIGHT) { changeProgress(1); return true; }
            return false;
        }});
        // OK on this row applies at once and reports the outcome in a toast.
        sliderRow.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { scheduleApply(0, true); }});
        LinearLayout.LayoutParams sliderRowLp = new LinearLayout.LayoutParams(-1, px(176));
        sliderRowLp.setMargins(0, px(8), 0, px(18)); page.addView(sliderRow, sliderRowLp);

        recommendation = text("", 23, TEXT); page.addView(recommendation, new LinearLayout.LayoutParams(-1, -2));
        status = text("", 20, MUTED);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(-1, -2); statusLp.setMargins(0, px(10), 0, 0);
        page.addView(status, statusLp);
        root.addView(page, new FrameLayout.LayoutParams(-1, -1)); setContentView(root);
    }

    private void changeProgress(int delta) {
        // Clamps to the range 0 to 126 and returns at either end, so pressing past the end writes
        // nothing.
        int next = Math.max(0, Math.min(slider.getMax(), slider.getProgress() + delta));
        if (next == slider.getProgress()) return;
        slider.setProgress(next);
        // Converts back to megabytes, for example progress 10 gives 10 * 16 + 32 = 192 MB. The
        // silent 500 ms delay lets repeated presses settle into one apply.
        VideoBufferManager.setRequested(this, next * VideoBufferManager.STEP_MB + VideoBufferManager.MIN_MB);
        refresh(); scheduleApply(500, false);
    }

    private void refresh() {
        VideoBufferManager.Snapshot s = VideoBufferManager.snapshot(this);
        automatic.setChecked(s.automatic);
        // Stored sizes are normalized to the 16 MB grid, so this division is exact, for example
        // 192 MB gives progress 10.
        slider.setProgress((s.requestedMb - VideoBufferManager.MIN_MB) / VideoBufferManager.STEP_MB);
        value.setText(s.requestedMb + " МБ");
        recommendation.setText("Рекомендуется сейчас: " + s.recommendedMb + " МБ  •  свободно: " + s.availableMb + " МБ");
        // Effective differs from requested only when the snapshot's cap is lower: the
        // recommendation in automatic mode, the safety limit otherwise.
        String applied = s.effectiveMb == s.requestedMb ? "Будет использовано " + s.effectiveMb + " МБ"
                : "Автоматически снижено до " + s.effectiveMb + " МБ";
        status.setText(applied + ". Новое значение применяется к следующему открытому видео.");
    }

    private void scheduleApply(long delay, final boolean notify) {
        // A null token removes every pending callback, dropping any apply still waiting on its
        // delay. An apply whose thread has already started is not stopped and is filtered by the
        // generation check instead.
        final int generation = ++applyGeneration; handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() { @Override public void run() {
            // The apply runs off the main thread. All view and toast work returns to the main
            // thread through runOnUiThread.
            new Thread(new Runnable() { @Override public void run() {
                final VideoBufferManager.ApplyResult r;
                try { r = VideoBufferManager.apply(VideoBufferActivity.this, new AdbClient(VideoBufferActivity.this, null)); }
                catch (Exception ignored) { runOnUiThread(new Runnable() { @Override public void run() {
                    if (notify) Toast.makeText(VideoBufferActivity.this, "Не удалось применить видеобуфер", Toast.LENGTH_SHORT).show();
                }}); return; }
                runOnUiThread(new Runnable() { @Override public void run() {
                    // applyGeneration is also written on the main thread, so this comparison
                    // reliably drops results from applies that a newer edit has replaced.
                    if (generation != applyGeneration) return; refresh();
                    // r.ok reflects only whether the config file was written. A rejected system
                    // property alone still shows the success toast.
                    if (notify) Toast.makeText(VideoBufferActivity.this, r.ok ? "Видеобуфер применён" : "Не удалось применить видеобуфер", Toast.LENGTH_SHORT).show();
                }});
            }}, "pelvalor-video-buffer-apply").start();
        }}, delay);
    }

    private LinearLayout focusRow() {
        final LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        // Rows are focusable and clickable themselves, and their background changes as focus
        // enters or leaves.
        row.setPadding(px(20), px(12), px(16), px(12)); row.setFocusable(true); row.setClickable(true);
        row.setBackground(background(Color.TRANSPARENT));
        row.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View v, boolean hasFocus) {
            row.setBackground(background(hasFocus ? FOCUS : Color.TRANSPARENT));
        }});
        return row;
    }
    private TextView badge(String label) { TextView t = text(label, 24, TEXT); t.setGravity(Gravity.CENTER); t.setBackground(background(BADGE)); return t; }
    private LinearLayout labels(String title, String subtitle) {
        LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); TextView a = text(title, 29, TEXT); col.addView(a, new LinearLayout.LayoutParams(-1, -2));
        TextView b = text(subtitle, 18, MUTED); col.addView(b, new LinearLayout.LayoutParams(-1, -2)); return col;
    }
}
