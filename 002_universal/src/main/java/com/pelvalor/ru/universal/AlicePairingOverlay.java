/*
 * Builds a transparent full-screen layer with a centered card that shows a pairing code, setup
 * steps and a dismiss hint for remote-controlled displays. Every size is scaled from a 1920×1080
 * design by px, and the colours come from ThemeController's quick-menu palette. The overlay takes
 * focus and consumes the arrow keys so focus cannot leave it. OK, Enter or Back runs the dismiss
 * callback once, on key release. updateCode lets the owner replace the shown code in place.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AlicePairingOverlay extends FrameLayout {
    private final TextView codeView;
    private final Runnable dismiss;
    /**
     * Guards the callback so that repeated key releases dismiss only once.
     */
    private boolean dismissed;

    AlicePairingOverlay(Context context, String code, Runnable dismiss) {
        super(context);
        this.dismiss = dismiss;
        ThemeController.Palette palette = ThemeController.quickMenuPalette(context);
        // Focusable in both modes so that key events arrive through dispatchKeyEvent.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        setBackgroundColor(Color.TRANSPARENT);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(px(62), px(48), px(62), px(44));
        card.setBackground(rounded(palette.panel, px(24)));
        card.addView(text("Подключение к Алисе", 42, palette.text, Gravity.CENTER),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView subtitle = text("Код создан автоматически", 22, palette.muted, Gravity.CENTER);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.setMargins(0, px(8), 0, px(30));
        card.addView(subtitle, subtitleParams);

        // formatCode splits an eight-character code into two groups of four so it is easier to
        // read.
        codeView = text(formatCode(code), 62, palette.text, Gravity.CENTER);
        codeView.setSingleLine(true);
        codeView.setLetterSpacing(0.08F);
        codeView.setBackground(rounded(palette.badge, px(16)));
        codeView.setPadding(px(28), px(18), px(28), px(18));
        card.addView(codeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px(112)));

        TextView steps = text("1. «Дом с Алисой» → «+»\n"
                + "2. «Устройство умного дома» → PELVALOR Nova\n"
                + "3. «Привязать к Яндексу» → введите код", 24, palette.text, Gravity.LEFT);
        steps.setLineSpacing(px(7), 1f);
        LinearLayout.LayoutParams stepsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stepsParams.setMargins(px(10), px(28), px(10), px(26));
        card.addView(steps, stepsParams);

        TextView action = text("ПОНЯТНО  ·  OK / НАЗАД", 23, palette.text, Gravity.CENTER);
        action.setBackground(ThemeController.roundedBackground(palette, palette.focus, px(14)));
        card.addView(action, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, px(70)));

        TextView note = text("Код действует 10 минут и останется в уведомлении. После истечения новый код создастся автоматически.", 18,
                palette.muted, Gravity.CENTER);
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noteParams.setMargins(0, px(18), 0, 0);
        card.addView(note, noteParams);

        // The card width is the screen width minus 96 design px, clamped between 720 and 1040
        // design px. At scale 1 on a 1920-wide screen, 1824 is clamped down to 1040.
        LayoutParams cardParams = new LayoutParams(Math.min(px(1040), Math.max(px(720),
                screenWidth() - px(96))), LayoutParams.WRAP_CONTENT);
        cardParams.gravity = Gravity.CENTER;
        addView(card, cardParams);
    }

    void updateCode(String code) {
        codeView.setText(formatCode(code));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Consumes the dismiss keys and the four arrow keys, and returns false for any other key so it
     * is handled normally. The callback fires only on ACTION_UP, so a key-down never dismisses,
     * and held-key repeats cause at most one call.
     */
    boolean handleKeyEvent(KeyEvent event) {
        if (event == null) return false;
        int keyCode = event.getKeyCode();
        boolean dismissKey = keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
        if (!dismissKey
                && keyCode != KeyEvent.KEYCODE_DPAD_LEFT
                && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT
                && keyCode != KeyEvent.KEYCODE_DPAD_UP
                && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        }
        if (dismissKey && event.getAction() == KeyEvent.ACTION_UP && !dismissed) {
            dismissed = true;
            if (dismiss != null) dismiss.run();
        }
        return true;
    }

    private TextView text(String value, int size, int color, int gravity) {
        TextView result = new TextView(getContext());
        result.setText(value);
        result.setTextColor(color);
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(size));
        result.setGravity(gravity | Gravity.CENTER_VERTICAL);
        return result;
    }

    private GradientDrawable rounded(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Scales a design value by the smaller of the width and height ratios against 1920×1080, never
     * going below 1. On a 1280×720 screen the scale is about 0.667, so 62 becomes 41.
     */
    private int px(int value) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = Math.min(metrics.widthPixels / 1920f, metrics.heightPixels / 1080f);
        return Math.max(1, Math.round(value * scale));
    }

    private int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Only letters and digits count toward the length check. For example, "12-34-56-78" becomes
     * "1234  5678" with two spaces. Any other count returns the trimmed input unchanged, and null
     * or blank input shows a dash.
     */
    static String formatCode(String raw) {
        String trimmed = raw == null ? "" : raw.trim();
        if (trimmed.length() == 0) return "—";
        StringBuilder clean = new StringBuilder(8);
        for (int i = 0; i < trimmed.length(); i++) {
            char value = trimmed.charAt(i);
            if (Character.isLetterOrDigit(value)) clean.append(value);
        }
        if (clean.length() == 8) {
            return clean.substring(0, 4) + "  " + clean.substring(4);
        }
        return trimmed;
    }
}
