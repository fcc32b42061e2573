/*
 * A radio button whose background drawable comes from a themed style and can be overridden on each
 * view by the rb_background layout attribute, with the standard check indicator removed.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.qualeren.widget.tvwidget.utils.StyleController;

public class HiRadioButton extends AppCompatRadioButton {
    private static final String TAG = "HiRadioButton";

    public HiRadioButton(Context context) {
        super(context);
        initView(context, null);
    }

    public HiRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HiRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedValue typedValue = new TypedValue();
        Context wrapper = StyleController.getThemeContext(getContext());
        // Resolves radioButtonStyle in the StyleController theme to a style resource id, and the
        // rb_background default is read from that style, with the built-in selector as fallback.
        wrapper.getTheme().resolveAttribute(R.attr.radioButtonStyle, typedValue, true);
        TypedArray a = getContext().obtainStyledAttributes(typedValue.resourceId, R.styleable.HiRadioButton);
        int background = a.getResourceId(R.styleable.HiRadioButton_rb_background,
                R.drawable.hi_radiobutton_bg_selector_60);
        a.recycle();

        if (attrs != null) {
            TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.HiRadioButton);
            // A value set in the layout wins over the style value; when built in code without
            // attrs, the style or fallback drawable is kept.
            background = b.getResourceId(R.styleable.HiRadioButton_rb_background, background);

            b.recycle();
        }
        setBackgroundResource(background);
        // A null button drawable hides the radio circle, so the background selector is the only
        // visual state.
        setButtonDrawable(null);
    }
}
