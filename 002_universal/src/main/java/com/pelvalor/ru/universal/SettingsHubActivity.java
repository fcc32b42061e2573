package com.pelvalor.ru.universal;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The launcher screen: one D-pad row per settings group, each calling the existing class that does
 * the work.
 */
public final class SettingsHubActivity extends PelvalorActivity {
    private LinearLayout list;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        buildUi();
    }

    private void buildUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(PANEL);
        DpadScrollView scroll = new DpadScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(px(64), px(54), px(64), px(42));
        list.addView(text("PELVALOR Nova", 42, TEXT), new LinearLayout.LayoutParams(-1, -2));
        TextView sub = text("Настройки", 23, MUTED);
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(-1, -2);
        subLp.setMargins(0, px(6), 0, px(30)); list.addView(sub, subLp);

        row("В", "Видеобуфер", "Буфер чтения видеофайлов", new Runnable() { @Override public void run() {
            startActivity(new Intent(SettingsHubActivity.this, VideoBufferActivity.class));
        }}).requestFocus();

        scroll.addView(list, new FrameLayout.LayoutParams(-1, -2));
        root.addView(scroll, new FrameLayout.LayoutParams(-1, -1)); setContentView(root);
    }

    /** A focusable row; returns it with its subtitle view as tag, so a group can show its state there. */
    private LinearLayout row(String badge, String title, String subtitle, final Runnable action) {
        final LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(px(20), px(12), px(16), px(12)); row.setFocusable(true); row.setClickable(true);
        row.setBackground(background(Color.TRANSPARENT));
        row.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View v, boolean hasFocus) {
            row.setBackground(background(hasFocus ? FOCUS : Color.TRANSPARENT));
        }});
        TextView mark = text(badge, 24, TEXT); mark.setGravity(Gravity.CENTER); mark.setBackground(background(BADGE));
        row.addView(mark, new LinearLayout.LayoutParams(px(64), px(64)));
        LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL);
        col.addView(text(title, 29, TEXT), new LinearLayout.LayoutParams(-1, -2));
        TextView second = text(subtitle, 18, MUTED); col.addView(second, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams colLp = new LinearLayout.LayoutParams(0, -2, 1); colLp.setMargins(px(20), 0, px(12), 0);
        row.addView(col, colLp);
        row.setTag(second);
        row.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { action.run(); }});
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, px(112)); rowLp.setMargins(0, 0, 0, px(8));
        list.addView(row, rowLp);
        return row;
    }

    private TextView text(String s, int sp, int color) { TextView t = new TextView(this); t.setText(s); t.setTextColor(color); t.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(sp)); return t; }
    private GradientDrawable background(int color) { return ThemeController.roundedBackground(themePalette, color, px(12)); }
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            View focused = getCurrentFocus(); if (focused != null && focused.performClick()) return true;
        }
        return super.dispatchKeyEvent(event);
    }
    private int px(int dp) {
        float scale = Math.min(getResources().getDisplayMetrics().widthPixels / 1920f,
                getResources().getDisplayMetrics().heightPixels / 1080f);
        return Math.max(1, Math.round(dp * scale));
    }
}
