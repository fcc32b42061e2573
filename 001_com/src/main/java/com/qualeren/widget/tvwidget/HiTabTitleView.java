/*
 * Draws a tab title whose paint depends on view state at draw time: the focus color when hovered,
 * selected or pressed, a left-to-right gradient when activated, and the normal color otherwise.
 * The gradient spans from x 0 to the measured text width, so it is rebuilt when the text width or
 * the activated color pair changes.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * hitv_tab 标签中的TextView ,设置文字的颜色等样式
 *
 */
public class HiTabTitleView extends TextView {

    /**
     * All four color fields hold color resource ids, resolved through getResources on each use.
     */
    private int mTextFocusColor = R.color.color_ffffffff;
    private int mTextNormalColor = R.color.color_ffffffff;

    private int mTextActivatedStartColor = R.color.color_ff4141;
    private int mTextActivatedEndColor = R.color.color_ff5d7e;
    private LinearGradient mActivatedGradient;
    private float mTextWidth = 0;

    public HiTabTitleView(Context context) {
        super(context);
        init();
    }

    public HiTabTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HiTabTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after field initializers, so the default color ids are set; measures whatever text the
     * base constructor already applied.
     */
    private void init() {
        mTextWidth = getPaint().measureText(getText().toString());
        mActivatedGradient = generateActivatedGradient(mTextActivatedStartColor, mTextActivatedEndColor, mTextWidth);
    }

    /**
     * true switches to the normal typeface and drops the gradient; false puts the shader back to
     * match selected or activated and leaves it untouched in any other state.
     */
    public void setHoveredSytle(boolean isHoverStyle){
        if(isHoverStyle){
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            getPaint().setShader(null);
        }else {
            if (isSelected()){
                getPaint().setShader(null);
            }else if (isActivated()){
                getPaint().setShader(mActivatedGradient);
            }
        }

    }

    @Override
    public void setActivated(boolean activated) {
        // Keeps the paint shader in step with the new state.
        super.setActivated(activated);
        setHoveredSytle(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setHoveredSytle(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /*
         * PRIORITY:
         *  hover -> focus -> pressed -> activated -> (none-focus)
         */
        getPaint().setShader(null);
        // The shader was cleared above, so only the activated branch draws with the gradient; an
        // activated title with no gradient falls through to the normal color.
        if (isHovered()) {
            getPaint().setColor(getResources().getColor(mTextFocusColor));
        } else if (isSelected()) {
            getPaint().setColor(getResources().getColor(mTextFocusColor));
        } else if (isPressed()) {
            getPaint().setColor(getResources().getColor(mTextFocusColor));
        } else if (isActivated() && null != mActivatedGradient){
            getPaint().setShader(mActivatedGradient);
        }else {
            getPaint().setColor(getResources().getColor(mTextNormalColor));
        }
        super.onDraw(canvas);
    }

    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Rebuilds only when the width changed, so new text of equal width keeps the old gradient.
        float textWidth = getPaint().measureText(getText().toString());
        if (textWidth != mTextWidth) {
            mTextWidth = textWidth;
            // The color IDs are still unset while the base constructor runs; init() builds the gradient then.
            if (mTextActivatedStartColor != 0 && mTextActivatedEndColor != 0) {
                mActivatedGradient = generateActivatedGradient(mTextActivatedStartColor, mTextActivatedEndColor, mTextWidth);
            }
        }
    }

    public void setTextNormalColor(int textNormalColor) {
        this.mTextNormalColor = textNormalColor;
    }


    public void setTextFocusColor(int textFocusColor) {
        this.mTextFocusColor = textFocusColor;
    }

    public void setTextActivatedColor(int textActivatedStartColor, int textActivatedEndColor) {
        // bind calls this on every bind, so an unchanged pair skips building a new gradient.
        if ((this.mTextActivatedStartColor != textActivatedStartColor)
                || (this.mTextActivatedEndColor != textActivatedEndColor)) {
            this.mTextActivatedStartColor = textActivatedStartColor;
            this.mTextActivatedEndColor = textActivatedEndColor;
            mActivatedGradient = generateActivatedGradient(mTextActivatedStartColor, mTextActivatedEndColor, mTextWidth);
        }
    }

    private LinearGradient generateActivatedGradient(int colorStart, int colorEnd, float width) {
        // CLAMP paints anything past width in the end color; with width from measureText the
        // gradient spans the text once.
        return new LinearGradient(0, 0, width, 0, getResources().getColor(colorStart), getResources().getColor(colorEnd), Shader.TileMode.CLAMP);
    }

}
