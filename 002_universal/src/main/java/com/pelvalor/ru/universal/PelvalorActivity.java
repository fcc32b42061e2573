package com.pelvalor.ru.universal;

import android.app.Activity;
import android.os.Bundle;

/** Base of the app's full-screen settings screens: the shared palette as plain colour ints. */
public class PelvalorActivity extends Activity {
    protected ThemeController.Palette themePalette;
    protected int PANEL, TEXT, MUTED, FOCUS, BADGE;
    protected int SWITCH_THUMB_OFF, SWITCH_TRACK_ON, SWITCH_TRACK_OFF;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        themePalette = ThemeController.quickMenuPalette(this);
        PANEL = themePalette.panel | 0xFF000000;
        TEXT = themePalette.text;
        MUTED = themePalette.muted;
        FOCUS = themePalette.focus;
        BADGE = themePalette.badge;
        SWITCH_THUMB_OFF = themePalette.muted;
        SWITCH_TRACK_ON = themePalette.focus;
        SWITCH_TRACK_OFF = themePalette.badge;
    }
}
