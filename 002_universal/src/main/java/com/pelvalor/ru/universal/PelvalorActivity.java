/*
 * Builds each settings screen's colours from the quick-menu palette in onCreate, so subclasses
 * must call super.onCreate before using the colour fields or helpers. px scales sizes from a
 * 1920x1080 design to the real display, and text and background build views at that scale. Centre
 * and Enter keys become a click on the focused view when the key is released.
 */
package com.pelvalor.ru.universal;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's full-screen settings screens: the shared palette as plain colour ints, the
 * design-pixel helpers and the centre key that clicks the focused row.
 */
public class PelvalorActivity extends Activity {
    protected ThemeController.Palette themePalette;
    protected int PANEL, TEXT, MUTED, FOCUS, BADGE;
    protected int SWITCH_THUMB_OFF, SWITCH_TRACK_ON, SWITCH_TRACK_OFF;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        themePalette = ThemeController.quickMenuPalette(this);
        // OR-ing in full alpha makes the panel opaque, even though the palette's panel colour is
        // translucent (alpha 0xF0).
        PANEL = themePalette.panel | 0xFF000000;
        TEXT = themePalette.text;
        MUTED = themePalette.muted;
        FOCUS = themePalette.focus;
        BADGE = themePalette.badge;
        SWITCH_THUMB_OFF = themePalette.muted;
        SWITCH_TRACK_ON = themePalette.focus;
        SWITCH_TRACK_OFF = themePalette.badge;
    }

    protected TextView text(String s, int sp, int color) { TextView t = new TextView(this); t.setText(s); t.setTextColor(color); t.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(sp)); return t; }
    protected GradientDrawable background(int color) { return ThemeController.roundedBackground(themePalette, color, px(12)); }
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            // The key is consumed only if the focused view has a click listener; otherwise it goes
            // on to default dispatch.
            View focused = getCurrentFocus(); if (focused != null && focused.performClick()) return true;
        }
        return super.dispatchKeyEvent(event);
    }
    protected int px(int dp) {
        // The smaller ratio keeps layouts within both edges; on 1280x720 both ratios are 0.667, so
        // px(12) gives 8.
        float scale = Math.min(getResources().getDisplayMetrics().widthPixels / 1920f,
                getResources().getDisplayMetrics().heightPixels / 1080f);
        // The floor of 1 keeps small sizes from rounding to nothing on small displays.
        return Math.max(1, Math.round(dp * scale));
    }
}
