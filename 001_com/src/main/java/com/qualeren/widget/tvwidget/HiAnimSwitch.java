/*
 * Implements an on/off switch made of a background view and a thumb view inflated from a layout.
 * initView reads drawables and colours from the theme's switchStyle, then lets XML attributes
 * override them and set the starting checked and enabled state. setChecked moves the thumb by
 * translationX between 0 and mMoveToRight. It animates only when the switch is attached and laid
 * out, and AnimationUtils decides between plain and colour-and-alpha animations. One shared
 * listener follows the current AnimatorSet, and after each state change the HiCheckListener is
 * told and the drawable state is rebuilt.
 */
package com.qualeren.widget.tvwidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.qualeren.widget.tvwidget.utils.AnimationUtils;
import com.qualeren.widget.tvwidget.utils.StyleController;

public class HiAnimSwitch extends RelativeLayout implements Checkable {

    private static final String TAG = "HiAnimSwitch";
    //动画执行时间
    private static final int ANIMATION_TIME = 250;
    /**
     * Colour and alpha changes wait ANIMATION_DELAY_TIME and then run for this long, so 150 + 100
     * ends them at 250 ms, together with the thumb move.
     */
    private static final int ANIMATION_ALPHA_TIME = 100;
    private static final int ANIMATION_DELAY_TIME = 150;

    /**
     * Background alpha when on in the colour-and-alpha mode; switching off fades it back to
     * OPACITY_ALPHA.
     */
    private static final float VIRTUE_BACKGROUND_ALPHA = 0.9f;
    /**
     * Alpha given to both children while the switch is disabled.
     */
    private static final float DISABLE_ALPHA = 0.4f;
    private static final float OPACITY_ALPHA = 1.0f;
    private static final float VIRTUE_CIRCLE_ALPHA = 0.8f;

    // background and circle
    private HiCheckableImageView mImageBackground;
    private HiThumbView mImageCircle;
    /**
     * The most recently started AnimatorSet; each animation method replaces it, and setChecked
     * cancels it if it is still running.
     */
    private AnimatorSet mAnims;

    //Target Checked
    private boolean mCheckedState = false;
    /**
     * While false, setChecked ignores every change; setEnabled keeps it in step.
     */
    private boolean mEnableState = true;
    private boolean mIsAnimationCancelled = false;
    /**
     * Thumb off position; nothing here reassigns it, so it stays 0.
     */
    private float mMoveToLeft = 0;
    /**
     * Thumb on position in pixels, recomputed before each use as background width minus thumb size
     * minus mMargin; for example 80 - 30 - 10 gives 40.
     */
    private int mMoveToRight;

    // is working?
    private boolean mIsAnimationWoring = false;

    private int mBackgroudWidth;
    private int mCircleWidth;
    /**
     * Twice the margin dimension, as set in every constructor.
     */
    private int mMargin;

    //Callback
    private HiCheckListener mHiCheckListener;
    //Whether the initialization Checked state
    private boolean mHasinitialized;
    /**
     * These colours are the ends of the colour-and-alpha animations and are read from the theme
     * style in initView; the thumb has two on colours, one for its background and one for its end
     * colour.
     */
    private int mBgOpenColor;
    private int mBgCloseColor;
    private int mThumbCloseColor;
    private int mThumbOpenColor1;
    private int mThumbOpenColor2;

    /**
     * Each constructor reads the same sizes before initView, which needs them to place an
     * initially checked thumb.
     */
    public HiAnimSwitch(Context context) {
        super(context);
        mBackgroudWidth = getResources().getDimensionPixelSize(R.dimen.hitv_switch_background_width);
        mCircleWidth = getResources().getDimensionPixelSize(R.dimen.hitv_switch_circle_size);
        mMargin = getResources().getDimensionPixelSize(R.dimen.hitv_switch_circle_margin) * 2;
        initView(context, null);
    }

    public HiAnimSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroudWidth = getResources().getDimensionPixelSize(R.dimen.hitv_switch_background_width);
        mCircleWidth = getResources().getDimensionPixelSize(R.dimen.hitv_switch_circle_size);
        mMargin = getResources().getDimensionPixelSize(R.dimen.hitv_switch_circle_margin) * 2;
        initView(context, attrs);
    }

    public HiAnimSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroudWidth = getResources().getDimensionPixelSize(R.dimen.hitv_switch_background_width);
        mCircleWidth = getResources().getDimensionPixelSize(R.dimen.hitv_switch_circle_size);
        mMargin = getResources().getDimensionPixelSize(R.dimen.hitv_switch_circle_margin) * 2;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.hi_anim_switch_layout, this);
        mImageCircle = findViewById(R.id.image_circle_checkable);
        mImageBackground = findViewById(R.id.image_bg_checkable);
        // 从主题中获取默认的样式;
        int bgDrawable = R.drawable.hitv_red_switch_bg_selector;
        int circleDrawable = R.drawable.hitv_red_switch_circle_selector;
        TypedValue typedValue = new TypedValue();
        // The theme context's switchStyle attribute names a style resource; its HiAnimSwitch
        // values replace the red default drawables, and any colour the style lacks falls back to a
        // fixed colour resource.
        Context themeContext = StyleController.getThemeContext(context);
        themeContext.getTheme().resolveAttribute(R.attr.switchStyle, typedValue, true);
        TypedArray defaultTypedArray = getContext().obtainStyledAttributes(typedValue.resourceId, R.styleable.HiAnimSwitch);
        circleDrawable = defaultTypedArray.getResourceId(R.styleable.HiAnimSwitch_switch_item_circle, circleDrawable);
        bgDrawable = defaultTypedArray.getResourceId(R.styleable.HiAnimSwitch_switch_background, bgDrawable);
        int bgToColor = defaultTypedArray.getResourceId(R.styleable.HiAnimSwitch_switch_bg_color_to, R.color.color_FFFFFF);
        mBgOpenColor = getResources().getColor(bgToColor);
        int bgFromColor = defaultTypedArray.getResourceId(R.styleable.HiAnimSwitch_switch_bg_color_from, R.color.color_FF4A4F57);
        mBgCloseColor = getResources().getColor(bgFromColor);

        int thumbToColor1 = defaultTypedArray.getResourceId(R.styleable.HiAnimSwitch_switch_thumb_color_to1, R.color.color_FFBA3A4C);
        mThumbOpenColor1 = getResources().getColor(thumbToColor1);

        int thumbToColor2 = defaultTypedArray.getResourceId(R.styleable.HiAnimSwitch_switch_thumb_color_to2, R.color.color_FFD75254);
        mThumbOpenColor2 = getResources().getColor(thumbToColor2);

        int thumbFromColor = defaultTypedArray.getResourceId(R.styleable.HiAnimSwitch_switch_thumb_color_from, R.color.color_FFFFFF);
        mThumbCloseColor = getResources().getColor(thumbFromColor);
        defaultTypedArray.recycle();

        TypedArray typedArray;

        if (attrs != null) {
            // XML attributes win over the theme style; here the thumb drawable comes from
            // switch_circle, while the style used switch_item_circle, and the checked attribute
            // falls back to isChecked(), which is still false.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.HiAnimSwitch);
            circleDrawable = typedArray.getResourceId(R.styleable.HiAnimSwitch_switch_circle, circleDrawable);
            bgDrawable = typedArray.getResourceId(R.styleable.HiAnimSwitch_switch_background, bgDrawable);
            mImageCircle.setBackgroundResource(circleDrawable);
            mImageBackground.setBackgroundResource(bgDrawable);
            //set default status
            mCheckedState = typedArray.getBoolean(R.styleable.HiAnimSwitch_checked, isChecked());
            mImageCircle.setChecked(mCheckedState);
            mImageBackground.setChecked(mCheckedState);
            // android:enabled is read through a separate one-entry array, so index 0 is that
            // attribute; it defaults to true.
            TypedArray typedArrayEnabled = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.enabled});
            mEnableState = typedArrayEnabled.getBoolean(0, true);
            typedArrayEnabled.recycle();
            Log.i(TAG, "initialSwitchStatus: " + mCheckedState);
            mImageCircle.setChecked(mCheckedState);
            mImageBackground.setChecked(mCheckedState);
            mMoveToRight = mBackgroudWidth - mCircleWidth - mMargin;

            Log.i(TAG, "setChecked new >>>>>>>>>: " + mCheckedState);
            Log.i(TAG, "setChecked enable >>>>>>>>: " + mEnableState);

            // No animation at construction: the thumb is placed straight at its final offset.
            if (mCheckedState) {
                mImageCircle.setTranslationX(mMoveToRight);
            } else {
                mImageCircle.setTranslationX(0);
            }

            // Counts the XML state as the initial one, so a later setChecked animates instead of
            // going through initialSwitchStatus.
            mHasinitialized = true;
            setEnabled(mEnableState);
            typedArray.recycle();
        } else {
            // Without attributes mHasinitialized stays false, so the first setChecked only records
            // the start state, with no animation.
            mImageCircle.setBackgroundResource(circleDrawable);
            mImageBackground.setBackgroundResource(bgDrawable);
            mImageCircle.setChecked(false);
            mImageBackground.setChecked(false);
            mImageCircle.setEnabled(true);
            mImageBackground.setEnabled(true);
        }
    }

    @Override
    public boolean isChecked() {
        return mCheckedState;
    }


    @Override
    public void setChecked(boolean checked) {
        Log.i(TAG, "1.02.020 ready to setChecked: " + checked + "," + this.hashCode());
        // The first call on a switch built without attributes only records the state.
        if (!mHasinitialized) {
            initialSwitchStatus(checked);
            Log.i(TAG, "setChecked: return0");
            return;
        }

        // Same state or disabled: no change, no animation and no listener call.
        if (mCheckedState == checked || !mEnableState) {
            Log.i(TAG, "setChecked: return1" + mCheckedState + "," + mEnableState);
            return;
        }
        mCheckedState = checked;
        Log.i(TAG, "setChecked finish ===========: " + mCheckedState);

        // An animation is still running: stop it and snap the thumb to the target position
        if (mAnims != null && mAnims.isRunning()) {
            Log.i(TAG, "mIsAnimationWoring pause anim: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT));
            // cancel() fires onAnimationCancel, which sets both children to the opposite of the
            // already updated mCheckedState, that is, the state before this call.
            mAnims.cancel();
            mMoveToRight = mBackgroudWidth - mCircleWidth - mMargin;

            Log.i(TAG, "setChecked new >>>>: " + mCheckedState);

            if (mCheckedState) {
                mImageCircle.setTranslationX(mMoveToRight);

            } else {
                mImageCircle.setTranslationX(0);
            }
        }


        // In the plain mode the children switch their checked state at once; in the
        // colour-and-alpha mode this step is skipped and the colour animators change their look
        // instead.
        if (!getIsShowNewAnimator()) {
            Log.i(TAG, "setChecked>>>: " + mCheckedState + ", "
                    + (getParent() instanceof View && ((View) getParent()).hasFocus()));
            mImageCircle.setChecked(mCheckedState);
            mImageBackground.setChecked(mCheckedState);
        }
        //Regardless of Focus
        if (ViewCompat.isAttachedToWindow(this) &&
                ViewCompat.isLaidOut(this)) {
            animSwitch(mCheckedState);
        } else {
            // Detached or not yet laid out: the thumb jumps straight to its end offset, 0 or
            // mMoveToRight.
            mImageCircle.setTranslationX(getThumbPosition(mCheckedState));
        }
        //Callback
        if (mHiCheckListener != null) {
            // The listener hears the new state as soon as the animation starts, not when it ends.
            mHiCheckListener.notifyCheckedData(this, mCheckedState);
        }
        // Rebuilds the drawable state, so onCreateDrawableState adds or drops state_checked.
        refreshDrawableState();
    }


    /**
     * Off gives 0; on gives background width minus thumb size minus mMargin.
     */
    private int getThumbPosition(boolean checked) {
        return checked ? mBackgroudWidth - mCircleWidth - mMargin : 0;
    }

    /**
     * Chooses one of four animation methods by mode and direction; each one builds and starts a
     * fresh AnimatorSet in mAnims.
     */
    private void animSwitch(boolean checked) {
        if (getIsShowNewAnimator()) {
            if (checked) {
                animSwitchCloseToOpenVirtue();
            } else {
                animSwitchOpenToCloseVirtue();
            }
        } else {
            if (checked) {
                animSwitchCloseToOpen();
            } else {
                animSwitchOpenToClose();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnableState;
    }


    @Override
    public void setEnabled(boolean enabled) {
        Log.i(TAG, "setEnabled: " + enabled);
        // super is called first; the children then get full or 0.4 alpha, and mEnableState, which
        // setChecked checks, is updated last.
        super.setEnabled(enabled);
        if (enabled) {
            mImageCircle.setAlpha(OPACITY_ALPHA);
            mImageBackground.setAlpha(OPACITY_ALPHA);
        } else {
            mImageCircle.setAlpha(DISABLE_ALPHA);
            mImageBackground.setAlpha(DISABLE_ALPHA);
        }
        mEnableState = enabled;
    }


    @Override
    public void toggle() {
        setChecked(!mCheckedState);
    }


    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // When checked, state_checked is added to the switch's own drawable state; one extra slot
        // is requested because mergeDrawableStates writes into free space in the array.
        if (!mCheckedState) {
            return super.onCreateDrawableState(extraSpace);
        } else {
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(states, Constant.CHECKED_STATE_SET);
            return states;
        }
    }


    /**
     * Applies the first checked value without animation or listener call, and only once; later
     * calls return at once.
     */
    public void initialSwitchStatus(boolean checked) {
        if (mHasinitialized) {
            return;
        }

        Log.i(TAG, "initialSwitchStatus: " + checked);
        mImageCircle.setChecked(checked);
        mImageBackground.setChecked(checked);
        // An on thumb is moved in a posted Runnable, so the offset is set on a later main-thread
        // pass; off needs no move because translationX starts at 0.
        if (checked) {
            post(new Runnable() {
                @Override
                public void run() {
                    mMoveToRight = mBackgroudWidth - mCircleWidth - mMargin;
                    Log.i(TAG, "mMoveToRight: " + mMoveToRight);
                    mImageCircle.setTranslationX(mMoveToRight);
                }
            });
        }
        mCheckedState = checked;
        mHasinitialized = true;
    }

    /**
     * Plain mode: slides the thumb from mMoveToRight to 0 over 250 ms with the default
     * interpolator.
     */
    private void animSwitchOpenToClose() {
        Log.i(TAG, "animSwitchOpenToClose: ");
        mMoveToRight = mBackgroudWidth - mCircleWidth - mMargin;
        ObjectAnimator animCircle = ObjectAnimator.ofFloat(mImageCircle, "translationX",
                mMoveToRight, mMoveToLeft);
        animCircle.setDuration(ANIMATION_TIME);
        mAnims = new AnimatorSet();
        mAnims.playTogether(animCircle);
        mAnims.addListener(listener);
        mAnims.start();
    }

    /**
     * Colour mode, on to off: the thumb decelerates to 0 over 250 ms, and after 150 ms the
     * background and thumb colours blend to their off values while background alpha rises from 0.9
     * to 1 over 100 ms.
     */
    private void animSwitchOpenToCloseVirtue() {
        Log.i(TAG, "animSwitchOpenToCloseVirtue");
        mMoveToRight = mBackgroudWidth - mCircleWidth - mMargin;
        //1.ObjectAnimator
        ObjectAnimator animCircle = ObjectAnimator.ofFloat(mImageCircle, "translationX",
                mMoveToRight, mMoveToLeft);
        animCircle.setDuration(ANIMATION_TIME);
        animCircle.setInterpolator(new DecelerateInterpolator());

        //2.ColorAnimator
        int bgColorFrom = mBgOpenColor;
        int bgColorTo = mBgCloseColor;
        int thumbColorFrom = mThumbOpenColor1;
        int thumbColorTo = mThumbCloseColor;
        ValueAnimator animatorBg = ObjectAnimator.ofInt(mImageBackground,
                "backgroundColor", bgColorFrom, bgColorTo);
        animatorBg.setDuration(ANIMATION_ALPHA_TIME);
        animatorBg.setStartDelay(ANIMATION_DELAY_TIME);
        // ArgbEvaluator blends each colour channel; without it ofInt would interpolate the packed
        // ARGB integer.
        animatorBg.setEvaluator(new ArgbEvaluator());

        ValueAnimator animatorThumb = ObjectAnimator.ofInt(mImageCircle,
                "backgroundColor", thumbColorFrom, thumbColorTo);
        animatorThumb.setDuration(ANIMATION_ALPHA_TIME);
        animatorThumb.setStartDelay(ANIMATION_DELAY_TIME);
        animatorThumb.setEvaluator(new ArgbEvaluator());

        // The thumb's end colour is set to the off colour at once, not animated.
        mImageCircle.setBgEndColor(thumbColorTo);
        //3.AlphaAnimator
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(mImageBackground, "alpha",
                VIRTUE_BACKGROUND_ALPHA, OPACITY_ALPHA);
        animAlpha.setDuration(ANIMATION_ALPHA_TIME);
        animAlpha.setStartDelay(ANIMATION_DELAY_TIME);
        animAlpha.setInterpolator(new DecelerateInterpolator());
        mAnims = new AnimatorSet();

        mAnims.playTogether(animCircle, animAlpha, animatorThumb, animatorBg);
        mAnims.addListener(listener);
        mAnims.start();
    }

    /**
     * Plain mode: slides the thumb from 0 to mMoveToRight over 250 ms.
     */
    private void animSwitchCloseToOpen() {
        mMoveToRight = mBackgroudWidth - mCircleWidth - mMargin;
        Log.i(TAG, "animSwitchCloseToOpen: " + mMoveToRight);
        ObjectAnimator animCircle = ObjectAnimator.ofFloat(mImageCircle, "translationX",
                mMoveToLeft, mMoveToRight);
        animCircle.setDuration(ANIMATION_TIME);
        mAnims = new AnimatorSet();
        mAnims.playTogether(animCircle);
        mAnims.addListener(listener);
        mAnims.start();
    }

    /**
     * Colour mode, off to on: the reverse of the close animation, plus a fifth animator that
     * blends the thumb's bgEndColor from the off colour to the second on colour; background alpha
     * drops from 1 to 0.9.
     */
    private void animSwitchCloseToOpenVirtue() {
        Log.i(TAG, "animSwitchCloseToOpenVirtue");
        mMoveToRight = mBackgroudWidth - mCircleWidth - mMargin;
        //1.ObjectAnimator
        ObjectAnimator animCircle = ObjectAnimator.ofFloat(mImageCircle, "translationX",
                mMoveToLeft, mMoveToRight);
        animCircle.setDuration(ANIMATION_TIME);
        animCircle.setInterpolator(new DecelerateInterpolator());

        //2.ColorAnimator
        int bgColorTo = mBgCloseColor;
        int bgColorFrom = mBgOpenColor;
        int thumbColorTo = mThumbCloseColor;
        int thumbColorFrom = mThumbOpenColor1;
        int thumbColorFrom2 = mThumbOpenColor2;
        ValueAnimator animatorBg = ObjectAnimator.ofInt(mImageBackground,
                "backgroundColor", bgColorTo, bgColorFrom);
        animatorBg.setDuration(ANIMATION_ALPHA_TIME);
        animatorBg.setStartDelay(ANIMATION_DELAY_TIME);
        animatorBg.setEvaluator(new ArgbEvaluator());

        ValueAnimator animatorThumb = ObjectAnimator.ofInt(mImageCircle,
                "backgroundColor", thumbColorTo, thumbColorFrom);
        animatorThumb.setDuration(ANIMATION_ALPHA_TIME);
        animatorThumb.setStartDelay(ANIMATION_DELAY_TIME);
        animatorThumb.setEvaluator(new ArgbEvaluator());

        // ObjectAnimator drives the bgEndColor property through the thumb's setter of that name.
        ValueAnimator animatorThumbEnd = ObjectAnimator.ofInt(mImageCircle,
                "bgEndColor", thumbColorTo, thumbColorFrom2);
        animatorThumbEnd.setDuration(ANIMATION_ALPHA_TIME);
        animatorThumbEnd.setStartDelay(ANIMATION_DELAY_TIME);
        animatorThumbEnd.setEvaluator(new ArgbEvaluator());
        //3.AlphaAnimator
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(mImageBackground, "alpha",
                OPACITY_ALPHA, VIRTUE_BACKGROUND_ALPHA);
        animAlpha.setDuration(ANIMATION_ALPHA_TIME);
        animAlpha.setStartDelay(ANIMATION_DELAY_TIME);
        animAlpha.setInterpolator(new DecelerateInterpolator());
        mAnims = new AnimatorSet();
        mAnims.playTogether(animCircle, animatorThumb, animatorThumbEnd, animAlpha, animatorBg);
        mAnims.addListener(listener);
        mAnims.start();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setCustomCheckedListener(HiCheckListener listener) {
        mHiCheckListener = listener;
    }


    /**
     * Shared by every AnimatorSet this switch starts.
     */
    private Animator.AnimatorListener listener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            Log.i(TAG, "onAnimationStart: ");
            // Stays true until onAnimationEnd, which Android also calls after a cancel.
            mIsAnimationWoring = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            Log.i(TAG, "onAnimationEnd: ");

            mIsAnimationWoring = false;
            // The plain mode needs nothing more; in the colour mode both children get
            // setBackgroundStatesDrawable once the animation ends.
            if (!HiAnimSwitch.getIsShowNewAnimator()) {
                return;
            }
            mImageCircle.setBackgroundStatesDrawable(getContext());
            mImageBackground.setBackgroundStatesDrawable(getContext());
            mIsAnimationCancelled = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Runs from the cancel in setChecked, after mCheckedState already holds the new
            // target, so the children are set to the earlier state.
            mIsAnimationCancelled = true;
            Log.i(TAG, "onAnimationCancel: " + mCheckedState);
            mImageCircle.setChecked(!mCheckedState);
            mImageBackground.setChecked(!mCheckedState);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    /**
     * Reads no switch field; the mode depends only on what AnimationUtils.getSupportAnimType
     * returns.
     */
    private static boolean getIsShowNewAnimator() {
        return AnimationUtils.getSupportAnimType() == AnimationUtils.ViewAnimationType.ANIMATION_UNIT_SMOOTH;
    }
}
