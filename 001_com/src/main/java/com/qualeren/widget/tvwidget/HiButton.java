/*
 * Builds a TV button whose colors, corner radius, border and elevation are read in layers, each
 * overriding only what it sets: first the theme's gradient colors, then the theme's default button
 * style, then the XML attributes. After loading, setView installs a StateListDrawable background
 * and a ColorStateList text color. It also hooks focus, click, key and touch listeners, which run
 * scale animations through ButtonAnimatorUtils and then pass the event on to optional custom
 * listeners. Each public setter changes one field and rebuilds the whole background or text color
 * list from the current fields.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.qualeren.widget.tvwidget.utils.ButtonAnimatorUtils;
import com.qualeren.widget.tvwidget.utils.StyleController;
import com.vt.psychic.widget.XButton;

public class HiButton extends XButton {
    private static final String TAG = "HiButton";
    /**
     * 点击动画时间
     */
    private static final int CLICK_ANIMATOR_DURATION = 140;

    /**
     * 失去焦点缩回时间
     */
    private static final int NO_FOCUS_SCALE_ANIMATOR_DURATION = 100;

    /**
     * State specs for the drawable and color lists. The empty array matches any state, so it has
     * to be the last entry of a list. The negated enabled attribute matches only a disabled view.
     */
    private static int[] mNormalState = new int[0];
    private static int[] mDisableState = {-android.R.attr.state_enabled};
    private static int[] mFocusState = {android.R.attr.state_focused};
    private static int[] mHoverState = {android.R.attr.state_hovered};
    private static int[] mPressState = {android.R.attr.state_pressed};

    /**
     * 获得焦点的起始颜色
     */
    private int mFocusStartBackgroundColor = getResources().getColor(R.color.cb_focus_start_background_color);

    /**
     * 获得焦点的中间颜色
     */
    private int mFocusCenterBackgroundColor;

    /**
     * 获得焦点的结束颜色
     */
    private int mFocusEndBackgroundColor = getResources().getColor(R.color.cb_focus_end_background_color);

    /**
     * Field initializers like these run after the superclass constructor returns and before the
     * constructor body, so these resource defaults are already set when the style layers are read
     * over them.
     */
    private int mRadius = getResources().getDimensionPixelSize(R.dimen.hi_button_default_radius);
    private int mBackgroundColor = getResources().getColor(R.color.cb_background_color);
    private int mBackgroundColorPress = getResources().getColor(R.color.cb_background_color_press);
    private int mBackgroundColorDisable = getResources().getColor(R.color.cb_background_color_disable);
    private int mTextColorFocus = getResources().getColor(R.color.cb_text_color_focus);
    private int mTextColorPress = getResources().getColor(R.color.cb_text_color_press);
    private int mTextColor = getResources().getColor(R.color.cb_text_color);
    private int mTextColorDisable = getResources().getColor(R.color.cb_text_color_disable);
    /**
     * Border width and border colors have no resource default; they stay 0 unless a style or XML
     * attribute sets them.
     */
    private int mBorder;
    private int mBorderColor;
    private int mBorderColorDisable;
    private int mBorderColorPress;
    /**
     * Set to false by a D-pad center ACTION_DOWN and back to true on ACTION_UP, so repeated DOWN
     * events while the key is held start the press animation only once.
     */
    private boolean flag = true;
    private int mElevation = getResources().getDimensionPixelSize(R.dimen.hi_button_default_elevation);

    public HiButton(Context context) {
        this(context, null);
    }

    public HiButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // First layer: gradient start and end colors from the theme style that StyleController
        // supplies, falling back to the resource colors set by the field initializers.
        TypedArray background = getContext().obtainStyledAttributes(StyleController.getThemeStyleId(), R.styleable.CommonWidgetTheme);
        mFocusStartBackgroundColor = background.getColor(R.styleable.CommonWidgetTheme_start_color, mFocusStartBackgroundColor);
        mFocusEndBackgroundColor = background.getColor(R.styleable.CommonWidgetTheme_end_color, mFocusEndBackgroundColor);

        /****************默认样式处理**************/
        TypedValue typedValue = new TypedValue();
        // Second layer: the style named by the theme's buttonStyle attribute. initFromArray uses
        // each current field as its default, so only attributes present in that style change
        // anything.
        Context themeContext = StyleController.getThemeContext(context);
        themeContext.getTheme().resolveAttribute(R.attr.buttonStyle, typedValue, true);

        int defaultStyleId = typedValue.resourceId;
        TypedArray typedArray = context.obtainStyledAttributes(defaultStyleId, R.styleable.HiButton);
        initFromArray(typedArray);
        typedArray.recycle();
        background.recycle();
        /****************属性样式处理**************/
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.HiButton);
        initFromArray(attrArray);
        attrArray.recycle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The style's elevation is applied only when the view has none yet, so a non-zero
            // elevation already set by the superclass constructor is kept.
            if (getElevation() == 0) {
                Log.i(TAG, "mElevation: " + mElevation);
                setElevation(mElevation);
            }
        }
        // Has to run last, because the background and text colors are built from the fields loaded
        // above.
        setView();
    }

    /**
     * 设置View设置了CbButton所有的初始化信息
     */
    private void setView() {
        //默认是居中显示的
        this.setGravity(Gravity.CENTER);
        //初始化背景颜色
        setCbBackground();
        //初始化文本颜色
        setCbTextColor();
        //设置监听
        setListener();
        //单行显示
        setSingleLine(true);
        //移动需要
        setMarqueeRepeatLimit(-1);
    }

    /**
     * Installs the view's own listeners. Outside code calling setOnFocusChangeListener,
     * setOnClickListener, setOnKeyListener or setOnTouchListener replaces them and loses the
     * animations and forwarding, so callers register through the setCustomButton methods instead.
     */
    private void setListener() {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the text color list is replaced by the single focus color, and the
                // ellipsis becomes a marquee that scrolls overlong text without end, given the
                // single line and -1 repeat limit set in setView. On blur the full color list is
                // rebuilt and long text is cut with an ellipsis.
                if (hasFocus) {
                    setTextColor(mTextColorFocus);
                    setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else {
                    //否则置为最初时的
                    setCbTextColor();
                    setEllipsize(TextUtils.TruncateAt.END);
                }
                //焦点动画
                ButtonAnimatorUtils.viewAnimateScale(HiButton.this, hasFocus);
                // The custom listener is called after the built-in handling; it returns nothing,
                // so it can't change what this view does with the event.
                if (mCbFocusChangeListener != null) {
                    mCbFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCbClickListener != null) {
                    mCbClickListener.onclick(v);
                }
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the D-pad center key animates, but every key, this one included, is still
                // forwarded to the custom key listener.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && flag) {
                        flag = false;
                        ButtonAnimatorUtils.animatorForClickDown(HiButton.this);
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        flag = true;
                        ButtonAnimatorUtils.animatorForClickUp(HiButton.this);
                    }
                }
                if (mCbkeyListener != null) {
                    mCbkeyListener.onKey(view, keyCode, event);
                }
                //一定返回false，兼容走遥控器事件监听
                return false;
            }
        });

        setOnTouchListener(new OnTouchListener() {

            // Time of the last ACTION_DOWN, kept in the listener instance so the matching UP or
            // CANCEL can measure the hold.
            private long startTime;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ButtonAnimatorUtils.animatorForTouchDown(HiButton.this);
                    startTime = System.currentTimeMillis();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Gives the press animation at least CLICK_ANIMATOR_DURATION ms before the
                    // release animation. For example, a tap lifted after 50 ms posts the release
                    // 140 - 50 = 90 ms later, while a 200 ms hold releases at once. ACTION_CANCEL
                    // takes the same path, so a cancelled gesture also springs back.
                    long offset = System.currentTimeMillis() - startTime;
                    if (offset > CLICK_ANIMATOR_DURATION) {
                        ButtonAnimatorUtils.animatorForTouchUp(HiButton.this);
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ButtonAnimatorUtils.animatorForTouchUp(HiButton.this);
                            }
                        }, CLICK_ANIMATOR_DURATION - offset);
                    }
                }
                if (mCbTouchListener != null) {
                    mCbTouchListener.onTouch(view, motionEvent);
                }
                //不消耗事件，让事件继续传播，不然就吃掉了
                return false;
            }
        });
    }

    /**
     * 设置背景
     */
    private void setCbBackground() {
        // StateListDrawable entries are matched in the order added and the first match wins, so
        // focus outranks press and disable. A view that is focused and pressed, or focused and
        // disabled, shows the gradient, and the empty normal spec added last catches every other
        // state.
        StateListDrawable stateListDrawable = new StateListDrawable();

        //获得焦点的背景
        int[] mGradientColors = new int[]{mFocusStartBackgroundColor, mFocusEndBackgroundColor};
        GradientDrawable focusDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mGradientColors);
        focusDrawable.setCornerRadius(mRadius);
        focusDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        stateListDrawable.addState(mFocusState, focusDrawable);
        // When getHoverPsychicEnabled() is false, hovering shows the same gradient as focus.
        // Otherwise no hover entry exists, and a hovered view falls through to the later entries.
        if (!getHoverPsychicEnabled()) {
            stateListDrawable.addState(mHoverState, focusDrawable);
        }

        //按下时的背景
        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setCornerRadius(mRadius);
        pressDrawable.setColor(mBackgroundColorPress);
        pressDrawable.setStroke(mBorder, mBorderColorPress);
        stateListDrawable.addState(mPressState, pressDrawable);

        //失效时的背景
        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setCornerRadius(mRadius);
        disableDrawable.setColor(mBackgroundColorDisable);
        disableDrawable.setStroke(mBorder, mBorderColorDisable);
        stateListDrawable.addState(mDisableState, disableDrawable);

        //正常时的背景
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(mRadius);
        normalDrawable.setColor(mBackgroundColor);
        normalDrawable.setStroke(mBorder, mBorderColor);
        stateListDrawable.addState(mNormalState, normalDrawable);

        // setBackground exists from API 16; below that the drawable is built but not installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        }
    }

    /**
     * 设置文字的颜色
     */
    private void setCbTextColor() {
        // Follows the same first-match rule as the background: focus, press, then hover (only when
        // getHoverPsychicEnabled() is false, reusing the focus color), disable, and the empty
        // normal spec last. States and colors must stay index-aligned; in the five-entry list, for
        // example, index 2 is hover and is paired with mTextColorFocus.
        int[][] states = getHoverPsychicEnabled() ? new int[][]{mFocusState, mPressState, mDisableState, mNormalState}
                : new int[][]{mFocusState, mPressState, mHoverState, mDisableState, mNormalState};
        int[] colors = getHoverPsychicEnabled() ? new int[]{mTextColorFocus, mTextColorPress, mTextColorDisable, mTextColor}
                : new int[]{mTextColorFocus, mTextColorPress, mTextColorFocus, mTextColorDisable, mTextColor};
        ColorStateList colorStateList = new ColorStateList(
                states, colors
        );

        setTextColor(colorStateList);
    }

    /**
     * 设置正常的背景颜色
     */
    public void setCbBackgroundColor(int mBackgroundColor) {
        // Stores one value and rebuilds the whole StateListDrawable from all current fields; the
        // other background setters below work the same way.
        this.mBackgroundColor = mBackgroundColor;
        setCbBackground();
    }

    /**
     * 设置失效时的背景颜色
     *
     * @param mBackgroundColorDisble
     */
    public void setCbBackgroundColorDisable(int mBackgroundColorDisble) {
        this.mBackgroundColorDisable = mBackgroundColorDisble;
        setCbBackground();
    }

    /**
     * 设置正常的文字颜色
     *
     * @param textColor
     */
    public void setCbTextColor(int textColor) {
        // If the view is focused when this runs, the rebuilt list still starts with the focus
        // color, so the visible color doesn't change until focus leaves.
        this.mTextColor = textColor;
        setCbTextColor();
    }

    /**
     * 设置失效的文字颜色
     *
     * @param textColorDisable
     */
    public void setCbTextColorDisable(int textColorDisable) {
        this.mTextColorDisable = textColorDisable;
        setCbTextColor();
    }

    /**
     * 设置圆角半径
     *
     * @param cbRadius
     */
    public void setCbRadius(int cbRadius) {
        this.mRadius = cbRadius;
        setCbBackground();
    }

    /**
     * 设置边框宽度
     *
     * @param cbBorder
     */
    public void setCbBorder(int cbBorder) {
        mBorder = cbBorder;
        setCbBackground();
    }

    /**
     * 设置边框颜色
     *
     * @param cbBorderColor
     */
    public void setCbBorderColor(int cbBorderColor) {
        mBorderColor = cbBorderColor;
        setCbBackground();
    }

    /**
     * 设置失效的边框颜色
     *
     * @param cbBorderColorDisable
     */
    public void setCbBorderColorDisable(int cbBorderColorDisable) {
        mBorderColorDisable = cbBorderColorDisable;
        setCbBackground();
    }

    /**
     * 设置按下的边框颜色
     *
     * @param cbBorderColorPress
     */
    public void setCbBorderColorPress(int cbBorderColorPress) {
        mBorderColorPress = cbBorderColorPress;
        setCbBackground();
    }

    /**
     * Optional callbacks, each null until its setCustomButton method is called; the built-in
     * listeners check for null before forwarding.
     */
    OnCbkeyListener mCbkeyListener;
    OnCbFocusChangeListener mCbFocusChangeListener;
    OnCbClickListener mCbClickListener;
    OnCbTouchListener mCbTouchListener;

    public interface OnCbkeyListener {
        void onKey(View view, int keycode, KeyEvent event);
    }

    public interface OnCbFocusChangeListener {
        void onFocusChange(View context, boolean hasFocus);
    }

    @Deprecated
    public interface OnCbClickListener {
        void onclick(View view);
    }

    public interface OnCbTouchListener {
        void onTouch(View view, MotionEvent event);
    }

    /**
     * 监听键盘事件
     *
     * @param cbkeyListener
     */
    public void setCustomButtonKeyListener(OnCbkeyListener cbkeyListener) {
        this.mCbkeyListener = cbkeyListener;
    }

    /**
     * 自定义焦点变化事件
     *
     * @param cfcListener
     */
    public void setCustomButtonFocusChangeListener(OnCbFocusChangeListener cfcListener) {
        this.mCbFocusChangeListener = cfcListener;
    }

    /**
     * 自定义点击事件
     *
     * @param cbClickListener
     * @Deprecated 不要用setOnClickListener(OnClickListener)  该事件不能处理触屏事件，点击方法也不推荐使用,onKey()方法完全可以代替这个方法实现
     * 遥控器点击和触屏点击是分开的,触屏走的是Touch事件,并且每一个View都Touch事件，再执行点击事件.
     */
    @Deprecated
    public void setCustomButtonClickListener(OnCbClickListener cbClickListener) {
        this.mCbClickListener = cbClickListener;
    }

    /**
     * 触屏点击事件
     *
     * @param cbTouchListener
     */
    public void setCustomButtonTouchListener(OnCbTouchListener cbTouchListener) {
        this.mCbTouchListener = cbTouchListener;
    }

    /**
     * Reads every HiButton attribute from the given array, passing the current field as the
     * default so that an absent attribute leaves its field as it was. It is called once per style
     * layer, so the calling order decides which layer wins.
     */
    private void initFromArray(TypedArray typedArray) {
        mRadius = typedArray.getDimensionPixelSize(R.styleable.HiButton_cb_radius, mRadius);
        mBackgroundColor = typedArray.getColor(R.styleable.HiButton_cb_background_color, mBackgroundColor);
        mBackgroundColorPress = typedArray.getColor(R.styleable.HiButton_cb_background_color_press, mBackgroundColorPress);
        mBackgroundColorDisable = typedArray.getColor(R.styleable.HiButton_cb_background_color_disable, mBackgroundColorDisable);
        mTextColorFocus = typedArray.getColor(R.styleable.HiButton_cb_text_color_focus, mTextColorFocus);
        mTextColorPress = typedArray.getColor(R.styleable.HiButton_cb_text_color_press, mTextColorPress);
        mTextColor = typedArray.getColor(R.styleable.HiButton_cb_text_color, mTextColor);
        mTextColorDisable = typedArray.getColor(R.styleable.HiButton_cb_text_color_disable, mTextColorDisable);
        mBorder = typedArray.getDimensionPixelSize(R.styleable.HiButton_cb_border, mBorder);
        mBorderColor = typedArray.getColor(R.styleable.HiButton_cb_border_color, mBorderColor);
        mBorderColorPress = typedArray.getColor(R.styleable.HiButton_cb_border_color_press, mBorderColorPress);
        mBorderColorDisable = typedArray.getColor(R.styleable.HiButton_cb_border_color_disable, mBorderColorDisable);
        // Elevation is only read here; the constructor applies it once after both layers, and only
        // on API 21 and up.
        mElevation = typedArray.getDimensionPixelSize(R.styleable.HiButton_cb_shadow_height, mElevation);

        // These gradient colors override the ones taken from the theme's CommonWidgetTheme style,
        // because initFromArray runs after that read.
        mFocusStartBackgroundColor = typedArray.getColor(R.styleable.HiButton_cb_start_background_color, mFocusStartBackgroundColor);
        mFocusCenterBackgroundColor = typedArray.getColor(R.styleable.HiButton_cb_center_background_color, mFocusCenterBackgroundColor);
        mFocusEndBackgroundColor = typedArray.getColor(R.styleable.HiButton_cb_end_background_color, mFocusEndBackgroundColor);

    }
}
