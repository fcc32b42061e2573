package com.pelvalor.ru.universal;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/** Colours of the app's code-built screens and overlays, and the rounded shapes drawn with them. */
final class ThemeController {
    /** Dark TV palette: light text on a near-black panel, the focus a clearly brighter blue. */
    static final class Palette {
        int panel, text, muted, badge, focus;
    }

    private ThemeController() {}

    static Palette quickMenuPalette(Context context) {
        Palette palette = new Palette();
        palette.panel = 0xF0181C22;
        palette.text = 0xFFF2F4F7;
        palette.muted = 0xFFA3ABB8;
        palette.badge = 0xFF2E3542;
        palette.focus = 0xFF2F6FD6;
        return palette;
    }

    static GradientDrawable roundedBackground(Palette palette, int colour, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(colour);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
