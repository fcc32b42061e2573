/*
 * Styles an XEditText by building its colors, border and corner radius at construction. Each value
 * is resolved in three steps: resource defaults first, then the active widget theme, then the
 * view's own XML attributes, with each later source overriding the earlier one. The resolved
 * values are kept in instance fields. setView turns them into a background drawable and a text
 * color list that both change with the view's state. Each public setter updates one field and
 * rebuilds only the affected piece, so changes made after inflation take effect at once.
 */
package com.qualeren.widget.tvwidget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;

import com.qualeren.widget.tvwidget.utils.StyleController;
import com.vt.psychic.widget.XEditText;

public class HiEditText extends XEditText {

    private static final String TAG = "HiEditText";

    /**
     * State specs shared by the background and text-color lists; the empty spec matches every
     * state, so it must be the last entry wherever it is added.
     */
    public static int[] mNormalState = {};
    /**
     * A negative attribute id matches when the view is not enabled.
     */
    public static int[] mDisableState = {-android.R.attr.state_enabled};
    public static int[] mFocusState = {android.R.attr.state_focused};
    public static int[] mHoverState = {android.R.attr.state_hovered};
    public static int[] mPressState = {android.R.attr.state_pressed};

    /**
     * Stays 0 unless et_border is set, which gives a zero-width stroke; the three border colors
     * likewise default to 0, which is fully transparent.
     */
    private int mEtBorder;
    private int mEtBorderColor;
    private int mEtBorderColorPress;
    private int mEtBorderColorDisable;
    private int mEtFocusCenterBackgroundColor ;
    /**
     * These initializers run after the super constructor returns but before initAttrs, so they are
     * the fallback values the theme and XML lookups start from.
     */
    private int mEtFocusStartBackgroundColor  = getResources().getColor(R.color.cb_focus_start_background_color);
    private int mEtFocusEndBackgroundColor = getResources().getColor(R.color.cb_focus_end_background_color);


    private int mEtRadius = getResources().getDimensionPixelSize(R.dimen.edit_text_default_radius);
    /**
     * Padding comes only from these dimensions; setView applies it in the constructor, replacing
     * any padding given in the layout XML.
     */
    private int mLeftRightPadding = getResources().getDimensionPixelSize(R.dimen.edit_text_default_leftright_padding);
    private int mTopBottomPadding = getResources().getDimensionPixelSize(R.dimen.edit_text_default_topbottom_padding);

    private int mEtBackgroundColor = getResources().getColor(R.color.cb_background_color);
    private int mEtBackgroundColorDisable = getResources().getColor(R.color.cb_background_color_disable);
    private int mEtBackgroundColorPress = getResources().getColor(R.color.edit_text_background_color_press);
    private int mEtTextColor = getResources().getColor(R.color.cb_text_color_focus);
    private int mEtTextColorHint = getResources().getColor(R.color.cb_text_color_hint);
    private int mEtTextColorFocus = getResources().getColor(R.color.cb_text_color_focus);
    private int mEtTextColorDisable = getResources().getColor(R.color.edit_text_text_color_disable);

    public HiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public HiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public HiEditText(Context context) {
        // Passing null attrs makes obtainStyledAttributes return only defaults, so this widget
        // uses the theme and resource colors.
        this(context, null);
    }

    private void initAttrs(Context context, AttributeSet attrs) {

        // Theme start and end colors are read first so that et_start_background_color and
        // et_end_background_color from the layout, read below, can override them.
        TypedArray themesArray = getContext().obtainStyledAttributes(StyleController.getThemeStyleId(),R.styleable.CommonWidgetTheme);
        mEtFocusStartBackgroundColor = themesArray.getColor(R.styleable.CommonWidgetTheme_start_color, mEtFocusStartBackgroundColor);
        mEtFocusEndBackgroundColor = themesArray.getColor(R.styleable.CommonWidgetTheme_end_color, mEtFocusEndBackgroundColor);
        themesArray.recycle();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiEditText);
        mEtRadius = a.getDimensionPixelSize(R.styleable.HiEditText_et_radius, mEtRadius);
        mEtBackgroundColor = a.getColor(R.styleable.HiEditText_et_background_color, mEtBackgroundColor);
        mEtBackgroundColorDisable = a.getColor(R.styleable.HiEditText_et_background_color_disable, mEtBackgroundColorDisable);
        mEtBackgroundColorPress = a.getColor(R.styleable.HiEditText_et_background_color_press, mEtBackgroundColorPress);

        mEtTextColorFocus = a.getColor(R.styleable.HiEditText_et_text_color_focus, mEtTextColorFocus);
        mEtTextColor = a.getColor(R.styleable.HiEditText_et_text_color, mEtTextColor);
        mEtTextColorDisable = a.getColor(R.styleable.HiEditText_et_text_color_disable, mEtTextColorDisable);

        mEtBorder = a.getDimensionPixelSize(R.styleable.HiEditText_et_border, mEtBorder);
        mEtBorderColor = a.getColor(R.styleable.HiEditText_et_border_color, mEtBorderColor);
        mEtBorderColorPress = a.getColor(R.styleable.HiEditText_et_border_color_press, mEtBorderColorPress);
        mEtBorderColorDisable = a.getColor(R.styleable.HiEditText_et_border_color_disable, mEtBorderColorDisable);

        mEtFocusStartBackgroundColor = a.getColor(R.styleable.HiEditText_et_start_background_color, mEtFocusStartBackgroundColor);
        mEtFocusEndBackgroundColor = a.getColor(R.styleable.HiEditText_et_end_background_color, mEtFocusEndBackgroundColor);

        a.recycle();
        // Runs after recycle because every resolved value is already copied into fields.
        setView();
    }

    private void setView() {
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        setPadding(mLeftRightPadding, mTopBottomPadding, mLeftRightPadding, mTopBottomPadding);
        setEtBackground();
        setEtTextColor();
        setListener();
    }

    private void setListener() {
    }

    /*
     * 获取焦点
     */
    private void showSoftinputFromWindow(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        InputMethodManager imm = (InputMethodManager)((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, 0);
    }

    /**
     * StateListDrawable returns the first entry whose spec matches, so the order sets priority: a
     * view that is both focused and disabled shows the focus gradient, and the catch-all normal
     * entry must stay last.
     */
    private void setEtBackground() {
        StateListDrawable bg = new StateListDrawable();
        // Focus, hover and press share one left-to-right gradient, whose stroke uses the press
        // border color rather than the normal one.
        GradientDrawable bgFocus = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {mEtFocusStartBackgroundColor, mEtFocusEndBackgroundColor});
        bgFocus.setCornerRadius(mEtRadius);
        bgFocus.setStroke(mEtBorder, mEtBorderColorPress);
        bgFocus.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bg.addState(mFocusState, bgFocus);
        bg.addState(mHoverState, bgFocus);
        bg.addState(mPressState, bgFocus);

        GradientDrawable bgDisable = new GradientDrawable();
        bgDisable.setCornerRadius(mEtRadius);
        bgDisable.setStroke(mEtBorder, mEtBorderColorDisable);
        bgDisable.setColor(mEtBackgroundColorDisable);
        bg.addState(mDisableState, bgDisable);

        GradientDrawable bgNormal = new GradientDrawable();
        bgNormal.setCornerRadius(mEtRadius);
        bgNormal.setStroke(mEtBorder, mEtBorderColor);
        bgNormal.setColor(mEtBackgroundColor);
        bg.addState(mNormalState, bgNormal);

        // On API levels below 16 no background is set, and the inherited one stays in place.
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(bg);
        }

    }

    private void setEtTextColor() {
        // The hint color is a single color, so it does not change with focus or enabled state.
        setHintTextColor(mEtTextColorHint);
        // ColorStateList also picks the first matching spec: focused wins over disabled, and the
        // empty spec at the end supplies the default text color.
        ColorStateList textColorList = new ColorStateList(
                new int[][]{mFocusState, mDisableState,
                        mNormalState,
                },
                new int[]{mEtTextColorFocus, mEtTextColorDisable,
                        mEtTextColor,
                }
        );
        setTextColor(textColorList);
    }

    /**
     * Each background setter rebuilds the whole drawable from all fields, so several calls in a
     * row are correct but each allocates new drawables.
     */
    public void setEtBackgroundColor(int color) {
        mEtBackgroundColor = color;
        setEtBackground();
    }


    public void setEtBackgroundColorDisable(int color) {
        mEtBackgroundColorDisable = color;
        setEtBackground();
    }

    /**
     * Rebuilds the full color list, keeping the current focus and disabled colors.
     */
    public void setEtTextColor(int color) {
        mEtTextColor = color;
        setEtTextColor();
    }

    public void setEtTextColorDisable(int color) {
        mEtTextColorDisable = color;
        setEtTextColor();
    }

    /**
     * The value goes straight to GradientDrawable.setCornerRadius, which takes pixels, so a dp
     * value must be converted before calling.
     */
    public void setEtRadius(int radiusDp) {
        mEtRadius = radiusDp;
        setEtBackground();
    }

    /**
     * Stroke width in pixels for every state's border; 0 draws no border.
     */
    public void setEtBorder(int border) {
        mEtBorder = border;
        setEtBackground();
    }

    public void setEtBorderColor(int color) {
        mEtBorderColor = color;
        setEtBackground();
    }

    public void setEtBorderColorDisable(int color) {
        mEtBorderColorDisable = color;
        setEtBackground();
    }

}
