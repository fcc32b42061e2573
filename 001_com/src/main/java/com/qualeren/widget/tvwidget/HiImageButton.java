/*
 * Builds a focusable TV button as a horizontal LinearLayout that holds an optional icon and a text
 * label, styled from theme and XML attributes. The constructor reads colors, sizes, text and icon
 * into fields. setView then creates the children, installs a state-list background and a text
 * ColorStateList, and wires up focus, click, key and touch listeners. Those listeners run scale
 * and press animations through ButtonAnimatorUtils and pass events on to the optional OnCib*
 * callbacks. Each public setCib* setter changes one field and rebuilds only the part of the view
 * that depends on it.
 */
package com.qualeren.widget.tvwidget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeren.widget.tvwidget.utils.ButtonAnimatorUtils;
import com.qualeren.widget.tvwidget.utils.StyleController;
import com.vt.psychic.widget.IView;
import com.vt.psychic.widget.XLinearLayout;

/**
 * Customized Image Button, a Linearlayout
 */
public class HiImageButton extends XLinearLayout {
    private static final String TAG = "HiImageButton";
    /**
     * Minimum time in milliseconds that the touch-down animation runs before the touch-up
     * animation starts, as enforced by the touch listener in setListener.
     */
    private static final int CLICK_ANIMATOR_DURATION = 140;
    private static final int NO_FOCUS_SCALE_ANIMATOR_DURATION = 100;
    /**
     * Icon alpha levels for the disabled, focused and enabled-but-unfocused states; the label
     * reacts to state through its color list instead.
     */
    private static final float IMAGEVIEW_DISABLE_ALPHA = 0.2f;
    private static final float IMAGEVIEW_FOCUS_ALPHA = 1f;
    private static final float IMAGEVIEW_NO_FOCUS_ALPHA = 0.8f;

    /**
     * State specs shared by every instance for the StateListDrawable and the ColorStateList. The
     * empty spec matches any state, so it is always added last. The negated enabled attribute
     * matches only while the view is disabled.
     */
    private static int[] mNormalState = new int[0];
    private static int[] mDisableState = new int[] {-android.R.attr.state_enabled};
    private static int[] mFocusState = new int[] {android.R.attr.state_focused};
    private static int[] mHoverState = new int[] {android.R.attr.state_hovered};
    private static int[] mPressState = new int[] {android.R.attr.state_pressed};

    // image button text size
    private float mImageButtonTextSize = getResources()
            .getDimension(R.dimen.image_button_default_text_size);
    /**
     * Field initializers run after the superclass constructor, so getResources() is usable here;
     * these resource values are only defaults, and the constructor may overwrite each one from
     * attributes.
     */
    private int mImageTextViewMargin = getResources()
            .getDimensionPixelSize(R.dimen.image_textview_default_margin);
    /**
     * Drawable resource id for the icon; 0 means no icon, and setImageViewResource then hides the
     * image view.
     */
    private int mImageSource;
    private int mImageIconHeight = getResources()
            .getDimensionPixelSize(R.dimen.image_icon_default_height);
    private int mImageIconWidth = getResources().getDimensionPixelSize(R.dimen.image_icon_default_width);

    /**
     * Stays null when the text attribute is absent, which TextView shows as an empty label.
     */
    private String mImageText;
    private int mBackgroundColorPress = getResources().getColor(R.color.cb_background_color_press);

    // focus start and end color
    private int mFocusStartBackgroundColor = getResources()
            .getColor(R.color.cb_focus_start_background_color);
    private int mFocusCenterBackgroundColor;
    private int mFocusEndBackgroundColor = getResources()
            .getColor(R.color.cb_focus_end_background_color);

    private int mRadius = getResources().getDimensionPixelSize(R.dimen.custom_image_button_default_radius);
    private int mBackgroundColor = getResources().getColor(R.color.cb_background_color);
    private int mBackgroundColorDisable = getResources().getColor(R.color.cb_background_color_disable);

    private int mTextColorFocus = getResources().getColor(R.color.cb_text_color_focus);
    private int mTextColorPress = getResources().getColor(R.color.cb_text_color_press);
    private int mTextColor = getResources().getColor(R.color.cb_text_color);
    private int mTextColorDisable = getResources().getColor(R.color.cb_text_color_disable);
    /**
     * Stroke width in pixels for the press, disable and normal shapes; it defaults to 0, and the
     * focus gradient never gets a stroke.
     */
    private int mBorder;
    private int mBorderColor;
    private int mBorderColorPress;
    private int mBorderColorDisable;

    /**
     * Optional callbacks set through the setCustomImageButton*Listener methods; each may be null
     * and is checked before it is called.
     */
    OnCibClickListener mCibClickListener;
    OnCibTouchListener mCibTouchListener;
    OnCibkeyListener mCibkeyListener;
    OnCibFocusChangeListener mCibFocusChangeListener;

    private AnimatorSet mAnimatorSet;
    private final Context mContext;
    private ImageView mImageView;
    /**
     * Applied in the constructor only when the view's elevation is still 0.
     */
    private int mElevation = getResources().getDimensionPixelSize(R.dimen.hi_image_button_default_elevation);
    private boolean mEnable = true;
    private TextView mTextView;
    // true when the next DPAD_CENTER down may start the press animation
    private boolean flag = true;

    public HiImageButton(Context context) {
        this(context, null);
    }

    public HiImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters here. Theme colors are read first and XML attributes second, so a start or
     * end color set on the view overrides the theme, which in turn overrides the resource default.
     * setView runs last because it builds the drawables from the finished fields.
     */
    public HiImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Elevation exists only from Lollipop on; a nonzero elevation that is already set is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getElevation() == 0) {
            setElevation(mElevation);
        }
        mContext = context;
        TypedArray themeAttrs = getContext()
                .obtainStyledAttributes(StyleController.getThemeStyleId(), R.styleable.CommonWidgetTheme);
        mFocusStartBackgroundColor = themeAttrs
                .getColor(R.styleable.CommonWidgetTheme_start_color, mFocusStartBackgroundColor);
        mFocusEndBackgroundColor = themeAttrs
                .getColor(R.styleable.CommonWidgetTheme_end_color, mFocusEndBackgroundColor);
        themeAttrs.recycle();
        // The one-argument constructor passes a null attrs here; this still yields a TypedArray,
        // so every read below falls back to its default.
        TypedArray tp = context.obtainStyledAttributes(attrs,
                R.styleable.HiButton);
        mRadius = tp.getDimensionPixelSize(R.styleable.HiButton_cb_radius, mRadius);
        mBackgroundColor = tp.getColor(R.styleable.HiButton_cb_background_color,
                mBackgroundColor);
        mBackgroundColorDisable = tp.getColor(R.styleable.HiButton_cb_background_color_disable,
                mBackgroundColorDisable);
        mBackgroundColorPress = tp.getColor(R.styleable.HiButton_cb_background_color_press,
                mBackgroundColorPress);

        mTextColor = tp.getColor(R.styleable.HiButton_cb_text_color, mTextColor);
        mTextColorFocus = tp.getColor(R.styleable.HiButton_cb_text_color_focus,
                mTextColorFocus);
        mTextColorPress = tp.getColor(R.styleable.HiButton_cb_text_color_press,
                mTextColorPress);
        mTextColorDisable = tp.getColor(R.styleable.HiButton_cb_text_color_disable,
                mTextColorDisable);

        mBorder = tp.getDimensionPixelSize(R.styleable.HiButton_cb_border, mBorder);
        mBorderColor = tp.getColor(R.styleable.HiButton_cb_border_color, mBorderColor);
        mBorderColorPress = tp.getColor(R.styleable.HiButton_cb_border_color_press,
                mBorderColorPress);
        mBorderColorDisable = tp.getColor(R.styleable.HiButton_cb_border_color_disable,
                mBorderColorDisable);

        mFocusStartBackgroundColor = tp.getColor(R.styleable.HiButton_cb_start_background_color,
                mFocusStartBackgroundColor);
        mFocusCenterBackgroundColor = tp.getColor(R.styleable.HiButton_cb_center_background_color,
                mFocusCenterBackgroundColor);
        mFocusEndBackgroundColor = tp.getColor(R.styleable.HiButton_cb_end_background_color,
                mFocusEndBackgroundColor);

        mImageSource = tp.getResourceId(R.styleable.HiButton_cb_image_source, mImageSource);
        mImageText = tp.getString(R.styleable.HiButton_cb_image_button_text);
        mImageIconWidth = tp.getDimensionPixelSize(R.styleable.HiButton_cb_image_icon_width,
                mImageIconWidth);
        mImageIconHeight = tp.getDimensionPixelSize(R.styleable.HiButton_cb_image_icon_height,
                mImageIconHeight);
        mImageTextViewMargin = tp.getDimensionPixelSize(R.styleable.HiButton_cb_image_textview_margin,
                mImageTextViewMargin);
        mImageButtonTextSize = tp.getDimension(R.styleable.HiButton_cb_image_button_text_size,
                mImageButtonTextSize);
        // This is only the initial enabled state; it is applied through setCibEnable from
        // setCustomLayout.
        mEnable = tp.getBoolean(R.styleable.HiButton_cb_image_button_enable, mEnable);
        tp.recycle();
        setView();
    }

    // the View of custom_image_button
    private void setView() {
        // setCustomLayout must run before setCibTextColor and setListener, because both use
        // mTextView and mImageView, which it creates.
        setGravity(Gravity.CENTER);
        setCustomLayout();
        setCibBackground();
        setCibTextColor();
        setListener();
    }

    // focus, click, key and touch listeners
    private void setListener() {
        // When the view gains focus, the icon becomes fully opaque and the label is forced to the
        // focus color. When it loses focus, the state list is reapplied, and after
        // ACTION_EXIT_PRESS the icon keeps full opacity instead of dropping to 0.8. The scale
        // animation runs on every change, but the external callback hears only about ACTION_SYSTEM
        // changes.
        setOnFocusChangePsychicListener(new IView.OnFocusChangePsychicListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus, IView.FocusAction action) {
                if (hasFocus) {
                    mImageView.setAlpha(IMAGEVIEW_FOCUS_ALPHA);
                    mTextView.setTextColor(mTextColorFocus);
                } else {
                    if (action == IView.FocusAction.ACTION_EXIT_PRESS) {
                        mImageView.setAlpha(IMAGEVIEW_FOCUS_ALPHA);
                    } else {
                        mImageView.setAlpha(IMAGEVIEW_NO_FOCUS_ALPHA);
                    }
                    // Return Text Color in state list drawable
                    setCibTextColor();
                }
                ButtonAnimatorUtils.viewAnimateScale(HiImageButton.this, hasFocus);
                if (mCibFocusChangeListener != null && action == IView.FocusAction.ACTION_SYSTEM) {
                    mCibFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
        // Calls only the deprecated OnCibClickListener; a later call to setOnClickListener on this
        // view replaces this wrapper.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCibClickListener != null) {
                    mCibClickListener.onclick(v);
                }
            }
        });
        // Only DPAD_CENTER drives the press animation, but every key, this one included, is still
        // handed to the key callback.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // A held key sends repeated ACTION_DOWN events; flag lets only the first of
                    // them start animatorForClickDown, and ACTION_UP resets it.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && flag == true) {
                        flag = false;
                        ButtonAnimatorUtils.animatorForClickDown(HiImageButton.this);
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {

                        flag = true;
                        ButtonAnimatorUtils.animatorForClickUp(HiImageButton.this);
                    }
                }
                if (mCibkeyListener != null) {
                    mCibkeyListener.onKey(v, keyCode, event);
                }
                // Returning false leaves the event unconsumed, so the view's default key handling,
                // including the click on DPAD_CENTER, still runs.
                return false;
            }
        });

        setOnTouchListener(new OnTouchListener() {

            // Time of the last ACTION_DOWN in milliseconds, used to measure how long the press
            // lasted.
            private long startTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ButtonAnimatorUtils.animatorForTouchDown(HiImageButton.this);
                    startTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    long upTime = System.currentTimeMillis();

                    // For example, a tap released 40 ms after down gives costTime 40, so the
                    // touch-up animation is posted 100 ms later. A release after 300 ms animates
                    // at once, and a release at exactly 140 ms posts with zero delay.
                    // ACTION_CANCEL is timed the same way.
                    long costTime = upTime - startTime;
                    // let the press animation run for at least CLICK_ANIMATOR_DURATION
                    if (costTime > CLICK_ANIMATOR_DURATION) {
                        ButtonAnimatorUtils.animatorForTouchUp(HiImageButton.this);
                    } else {

                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ButtonAnimatorUtils.animatorForTouchUp(HiImageButton.this);
                            }
                        }, CLICK_ANIMATOR_DURATION - costTime);
                    }

                }
                if (mCibTouchListener != null) {
                    mCibTouchListener.onTouch(v, event);
                }
                // Returning false lets the view's own touch handling, such as pressed state and
                // click, continue.
                return false;
            }
        });
    }

    /**
     * Called once from setView. It creates the children if they are absent, adds the icon before
     * the label, and applies the enabled state, which needs both children to exist.
     */
    private void setCustomLayout() {
        if (mImageView == null) {
            mImageView = new ImageView(mContext);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        setImageViewWidthHeight();
        setImageViewResource();
        if (mTextView == null) {
            mTextView = new TextView(mContext);
        }
        setTextAndTextSize();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        addView(mImageView);
        addView(mTextView);
        // The label copies this layout's drawable state, so its ColorStateList follows the button
        // being focused, pressed or disabled, not the label's own state.
        mTextView.setDuplicateParentStateEnabled(true);
        setCibEnable(mEnable);
    }

    private void setTextAndTextSize() {
        if (mTextView != null) {
            mTextView.setText(mImageText);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageButtonTextSize);
        }
    }

    /**
     * Sizes the icon in pixels; the right margin is the gap between the icon and the label.
     */
    private void setImageViewWidthHeight() {
        if (mImageView != null) {
            LayoutParams params = new LayoutParams(mImageIconWidth, mImageIconHeight);
            params.setMargins(0, 0, mImageTextViewMargin, 0);
            mImageView.setLayoutParams(params);
        }
    }

    /**
     * A source of 0 sets the icon to GONE, so the label centers alone; any other id shows the
     * icon.
     */
    private void setImageViewResource() {
        if (mImageView != null) {
            if (mImageSource != 0) {
                mImageView.setImageResource(mImageSource);
                mImageView.setVisibility(View.VISIBLE);
            } else {
                mImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * StateListDrawable uses the first entry whose spec matches, so entries go in this order:
     * focus, optional hover, press, disable, and last the empty normal spec as a catch-all. A
     * focused and pressed button therefore shows the gradient, and a disabled button shows the
     * disable shape only when it is neither focused nor pressed.
     */
    private void setCibBackground() {
        StateListDrawable listDrawable = new StateListDrawable();
        // The focus background is a left-to-right gradient from the start to the end color with
        // the shared corner radius.
        int[] colors = new int[] {mFocusStartBackgroundColor, mFocusEndBackgroundColor};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setCornerRadius(mRadius);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        listDrawable.addState(mFocusState, gd);
        // Hover reuses the focus gradient only when getHoverPsychicEnabled() returns false.
        if (!getHoverPsychicEnabled()) {
            listDrawable.addState(mHoverState, gd);
        }
        GradientDrawable gbPress = new GradientDrawable();
        gbPress.setCornerRadius(mRadius);
        gbPress.setColor(mBackgroundColorPress);
        gbPress.setStroke(mBorder, mBorderColorPress);
        listDrawable.addState(mPressState, gbPress);

        GradientDrawable gbDisable = new GradientDrawable();
        gbDisable.setCornerRadius(mRadius);
        gbDisable.setColor(mBackgroundColorDisable);
        gbDisable.setStroke(mBorder, mBorderColorDisable);
        listDrawable.addState(mDisableState, gbDisable);

        GradientDrawable gb = new GradientDrawable();
        gb.setCornerRadius(mRadius);
        gb.setColor(mBackgroundColor);
        gb.setStroke(mBorder, mBorderColor);
        listDrawable.addState(mNormalState, gb);

        // setBackground needs API 16; on older versions this method sets no background.
        if (Build.VERSION.SDK_INT >= 16) {
            this.setBackground(listDrawable);
        }
    }

    /**
     * Stores the flag and enables or disables both this layout and the label. It needs the
     * children created in setCustomLayout, which is always true after construction.
     */
    public void setCibEnable(boolean enbale) {
        mEnable = enbale;
        setEnabled(enbale);
        mTextView.setEnabled(enbale);
        if (enbale) {
            mImageView.setAlpha(IMAGEVIEW_NO_FOCUS_ALPHA);//设置透明度为80%
        } else {
            mImageView.setAlpha(IMAGEVIEW_DISABLE_ALPHA);//设置透明度为20%
        }
    }

    // Customized Text Color
    private void setCibTextColor() {
        // Both branches pair each state spec with the color at the same index. ColorStateList
        // picks the first matching spec, so focus wins over press, and the empty normal spec must
        // stay last. When getHoverPsychicEnabled() returns false, a hovered button shows the focus
        // color.
        int[][] states;
        int[] colors;
        if (getHoverPsychicEnabled()) {
            states = new int[][] {
                    mFocusState,
                    mPressState,
                    mDisableState,
                    mNormalState
            };
            colors = new int[] {
                    mTextColorFocus,
                    mTextColorPress,
                    mTextColorDisable,
                    mTextColor
            };
        } else {
            states = new int[][] {
                    mFocusState,
                    mPressState,
                    mHoverState,
                    mDisableState,
                    mNormalState
            };
            colors = new int[] {
                    mTextColorFocus,
                    mTextColorPress,
                    mTextColorFocus,
                    mTextColorDisable,
                    mTextColor
            };
        }
        ColorStateList csl1 = new ColorStateList(states, colors);
        mTextView.setTextColor(csl1);
    }

    // Customized TextView Size
    public void setCibTextSize(float mImageButtonTextSize) {
        this.mImageButtonTextSize = mImageButtonTextSize;
        setTextAndTextSize();
    }

    // Customized TextView To Image ‘s margin
    public void setCibImageTextViewMargin(int mImageTextViewMargin) {
        this.mImageTextViewMargin = mImageTextViewMargin;
        setImageViewWidthHeight();
    }

    // Customized ImageView Height
    public void setCibImageIconHeight(int mImageIconHeight) {
        this.mImageIconHeight = mImageIconHeight;
        setImageViewWidthHeight();
    }

    // Customized ImageView Width
    public void setCibImageIconWidth(int mImageIconWidth) {
        this.mImageIconWidth = mImageIconWidth;
        setImageViewWidthHeight();
    }

    // Customized ImageSource
    public void setCibImageSource(int mImageSource) {
        this.mImageSource = mImageSource;
        setImageViewResource();
    }

    // Customized TextContent
    public void setCibText(String mImageText) {
        this.mImageText = mImageText;
        setTextAndTextSize();
    }

    // Customized Background Color
    public void setCibBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
        setCibBackground();
    }

    // Customized Background Color When Disable
    public void setCibBackgroundColorDisable(int mBackgroundColorDisable) {
        this.mBackgroundColorDisable = mBackgroundColorDisable;
        setCibBackground();
    }

    // Customized Text Color
    public void setCibTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        setCibTextColor();
    }

    // Customized Text Color When Disable
    public void setCibTextColorDisable(int mTextColorDisable) {
        this.mTextColorDisable = mTextColorDisable;
        setCibTextColor();
    }

    // Customized Raduis
    public void setCibRadius(int mRadius) {
        this.mRadius = mRadius;
        setCibBackground();
    }

    // Customized linestroke thickness
    public void setCibBorder(int mBorder) {
        this.mBorder = mBorder;
        setCibBackground();
    }

    // Customized lineColor
    public void setCibBorderColor(int mBorderColor) {
        this.mBorderColor = mBorderColor;
        setCibBackground();
    }

    // Customized lineColor When Disable
    public void setCibBorderColorDisable(int mBorderColorDisable) {
        this.mBorderColorDisable = mBorderColorDisable;
        setCibBackground();
    }

    // Customized Layout Focus Listener
    public void setCustomImageButtonFocusChangeListener(OnCibFocusChangeListener mCibFocusChangeListener) {
        this.mCibFocusChangeListener = mCibFocusChangeListener;
    }

    //Customized Layout Click Listener
    @Deprecated
    public void setCustomImageButtonClickListener(OnCibClickListener mCibClickListener) {
        this.mCibClickListener = mCibClickListener;
    }

    // Customized Layout Touch Listener
    public void setCustomImageButtonTouchListener(OnCibTouchListener mCibTouchListener) {
        this.mCibTouchListener = mCibTouchListener;
    }

    // Customized Layout key Listener
    public void setCustomImageButtonKeyListener(OnCibkeyListener mCibkeyListener) {
        this.mCibkeyListener = mCibkeyListener;
    }

    @Deprecated
    public interface OnCibClickListener {
        void onclick(View v);
    }

    public interface OnCibTouchListener {
        void onTouch(View v, MotionEvent event);
    }

    public interface OnCibkeyListener {
        void onKey(View v, int keyCode, KeyEvent event);
    }

    public interface OnCibFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
