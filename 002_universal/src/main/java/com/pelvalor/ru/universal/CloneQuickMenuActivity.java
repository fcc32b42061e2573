/*
 * Shows a side panel at the end edge with fixed remap actions followed by one row per stored
 * scenario. Each row closes the panel and then runs its action through RemapActionExecutor.
 * onCreate builds the card with sizes scaled from a 1920x1080 design by px, and fill then adds the
 * rows and focuses the first one for D-pad use. onNewIntent closes the panel when a repeated
 * launch asks for a toggle.
 */
package com.pelvalor.ru.universal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The quick-settings panel the favourite key opens: the remap actions that make sense from a menu,
 * every scenario (as a toggle) and the hub. A second toggle request closes it.
 */
public final class CloneQuickMenuActivity extends Activity {
    /**
     * These fixed actions come first, in this order, ahead of the scenarios.
     */
    private static final String[] ACTIONS = {ButtonRemapStore.ACTION_SCREENSHOT,
            ButtonRemapStore.ACTION_SCREEN_RECORD_TOGGLE, ButtonRemapStore.ACTION_MEDIA_PLAY_PAUSE,
            ButtonRemapStore.ACTION_SETTINGS};
    /**
     * Read once in onCreate; the rows use it for text and focus colours.
     */
    private ThemeController.Palette palette;
    private LinearLayout list;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        palette = ThemeController.quickMenuPalette(this);
        FrameLayout root = new FrameLayout(this);
        // The root is transparent, so only the card covers what is behind the panel.
        root.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(px(36), px(36), px(36), px(36));
        card.setBackground(ThemeController.roundedBackground(palette, palette.panel, px(24)));
        card.addView(text("Быстрые настройки", 34, palette.text), new LinearLayout.LayoutParams(-1, -2));
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        DpadScrollView scroll = new DpadScrollView(this);
        scroll.addView(list, new FrameLayout.LayoutParams(-1, -2));
        // Height 0 with weight 1 lets the scroll area take the card's remaining height below the
        // title.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, 0, 1);
        scrollParams.setMargins(0, px(20), 0, 0);
        card.addView(scroll, scrollParams);
        // The card is 620 design pixels wide and full height minus its margins, placed at the end
        // side.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(px(620), -1);
        cardParams.gravity = Gravity.END;
        cardParams.setMargins(px(40), px(40), px(40), px(40));
        root.addView(card, cardParams);
        setContentView(root);
        fill();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The favourite key sends toggle=true: pressing it again while the panel shows closes it.
        if (intent.getBooleanExtra("toggle", false)) finish();
    }

    private void fill() {
        ArrayList<ButtonRemapStore.RemapAction> actions = new ArrayList<>();
        // Fixed actions carry an empty argument, while each scenario row carries its scenario id.
        for (String type : ACTIONS) actions.add(new ButtonRemapStore.RemapAction(type, ""));
        for (ScenarioModel scenario : ScenarioStore.list(this)) {
            actions.add(new ButtonRemapStore.RemapAction(ButtonRemapStore.ACTION_SCENARIO, scenario.id));
        }
        for (final ButtonRemapStore.RemapAction action : actions) {
            final TextView row = text(ButtonRemapStore.actionLabel(this, action), 26, palette.text);
            row.setPadding(px(22), px(16), px(22), px(16));
            row.setFocusable(true);
            row.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View view, boolean hasFocus) {
                    // The focused row is highlighted, because on a D-pad focus is the only sign of
                    // which row is selected.
                    row.setBackground(hasFocus ? rounded(palette.focus) : null);
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The panel closes first, so a screenshot shows what is under it.
                    finish();
                    // The application context is used because the activity is already finishing.
                    RemapActionExecutor.execute(getApplicationContext(), action);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(0, px(4), 0, px(4));
            list.addView(row, params);
        }
        // The first row takes focus so the D-pad works at once; when the panel has no rows,
        // nothing takes focus.
        if (list.getChildCount() > 0) list.getChildAt(0).requestFocus();
    }

    private TextView text(String value, int size, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(color);
        // Sizes are set in raw pixels through px, so text scales with the layout and not with the
        // font-size setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(size));
        view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        return view;
    }

    private GradientDrawable rounded(int color) {
        return ThemeController.roundedBackground(palette, color, px(14));
    }

    /** Design pixels for 1920x1080, scaled by the smaller axis ratio, at least 1. */
    private int px(int value) {
        float scale = Math.min(getResources().getDisplayMetrics().widthPixels / 1920f,
                getResources().getDisplayMetrics().heightPixels / 1080f);
        // At 1280x720 the scale is about 0.667, so px(36) gives 24; at 3840x2160 it gives 72. With
        // a scale of 0.4, px(1) rounds to 0 and is raised to 1.
        return Math.max(1, Math.round(value * scale));
    }
}
