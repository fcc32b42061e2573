/*
 * Shows a horizontal row of round dots with one of them marked as selected. init reads the dot
 * count, dot size and colors from attributes or resources, and addImageViews rebuilds the dot
 * views and selects the first. switchItem is the only path that changes the selection: it recolors
 * and shrinks the old dot, recolors and enlarges the new one, and records mCurrentIndex.
 * jumpToPostion, moveToNext and moveToPrev all read that index.
 */
package com.qualeren.widget.tvwidget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualeren.widget.tvwidget.utils.AnimationUtils;

import java.util.ArrayList;

/**
 * 指示符控件。
 */
public class HiIndicator extends LinearLayout {

    // 切换动画时间，短时与长时
    private static final int ANIMATION_DURING_TIME_SHORT = 0;
    private static final int ANIMATION_DURING_TIME_LONG = 250;
    /**
     * Selected dots are scaled to 1.5 times their size; the others rest at 1.
     */
    private static final float BIGNUM = 1.5f;
    private static final float DEFAULTNUM = 1f;
    // 默认数量为 4
    private static final int DEFAULT_SIZE = 4;

    private ArrayList<ImageView> mImages;
    private Context mContext;

    // 数量
    private int mSize = 0;
    // 圆点大小
    private int mRadius;
    // 圆点颜色, 默认选择颜色
    private int mDefaultColor;
    private int mFocusColor;

    // 当前选中位置
    private int mCurrentIndex = -1;

    public HiIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public HiIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HiIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        mContext = context;
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HiIndicator);
            // The count attribute falls back to 4; a count of 0 or less creates no dots and leaves
            // mImages null.
            mSize = ta.getInteger(R.styleable.HiIndicator_indicator_size, DEFAULT_SIZE);
            mRadius = ta.getDimensionPixelOffset(R.styleable.HiIndicator_indicator_radius,
                    (int) mContext.getResources().getDimension(R.dimen.hitv_indicator_size));
            mDefaultColor = ta.getColor(R.styleable.HiIndicator_indicator_normal_color, mContext.getResources()
                    .getColor(R.color.indicator_default_color));
            mFocusColor = ta.getColor(R.styleable.HiIndicator_indicator_focus_color, mContext.getResources()
                    .getColor(R.color.indicator_focus_color));
            ta.recycle();
        }
        // 使用默认值
        else {
            mSize = DEFAULT_SIZE;
            mRadius = (int) mContext.getResources().getDimension(R.dimen.hitv_indicator_size);
            mDefaultColor = mContext.getResources().getColor(R.color.indicator_default_color);
            mFocusColor = mContext.getResources().getColor(R.color.indicator_focus_color);
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        if (mSize > 0) {
            addImageViews(mSize);
        }
    }

    // 增添 imageView 集合
    private void addImageViews(int size) {

        // Removes the old dots before adding new ones, so repeated calls do not stack views.
        clearView();
        mSize = size;
        mImages = new ArrayList<ImageView>(mSize);

        for (int i = 0; i < mSize; i++) {

            ImageView v = new ImageView(mContext);
            v.setImageDrawable(getCircleDrawable(false));
            mImages.add(v);

            // Each dot is a square mRadius pixels wide and high. Every dot gets the item margin on
            // its left, and only the last also gets it on its right, so a row of 4 dots has 5
            // equal gaps.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mRadius, mRadius);
            params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.hitv_indicator_item_margin);
            if (i == mSize - 1) {
                params.rightMargin = (int) mContext.getResources().getDimension(R.dimen.hitv_indicator_item_margin);
            }

            this.addView(v, params);
        }

        // Selects the first dot; when mCurrentIndex is -1, nothing is shrunk first.
        switchItem(0);
    }

    private void clearView() {

        if (mImages != null) {
            mImages.clear();
        }

        this.removeAllViews();
    }

    // 切换选中的指示符
    private void switchItem(int index) {


        // 其他重置为非选中状态,并且还原大小
        if (mCurrentIndex >= 0 && mCurrentIndex < mImages.size()) {
            // The previous dot gets the normal color and animates its scale from 1.5 back to 1;
            // the range check skips this when nothing was selected.
            ImageView v = mImages.get(mCurrentIndex);
            v.setImageDrawable(getCircleDrawable(false));
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(v, "scaleX", BIGNUM, DEFAULTNUM);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(v, "scaleY", BIGNUM, DEFAULTNUM);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimator1, objectAnimator2);
            // The duration is 250 ms when smooth animation is supported and 0 otherwise, which
            // jumps straight to the final scale.
            animatorSet.setDuration(isAnimationSupport()?ANIMATION_DURING_TIME_LONG:ANIMATION_DURING_TIME_SHORT);
            animatorSet.start();
        }

        // 目标项选中状态,放大
        if (index >= 0 && index < mImages.size()) {
            ImageView v = mImages.get(index);
            v.setImageDrawable(getCircleDrawable(true));
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(v, "scaleX", DEFAULTNUM, BIGNUM);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(v, "scaleY", DEFAULTNUM, BIGNUM);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimator1, objectAnimator2);
            animatorSet.setDuration(isAnimationSupport()?ANIMATION_DURING_TIME_LONG:ANIMATION_DURING_TIME_SHORT);
            animatorSet.start();
        }

        mCurrentIndex = index;
    }

    /**
     * 设置Item数量
     *
     * @param size
     */
    public void setSize(int size) {
        // Counts of 0 or less are ignored and leave the current dots in place.
        if (size <= 0) {
            return;
        }
        mSize = size;
        // Reset before rebuilding, so switchItem does not shrink a new dot that happens to share
        // the old selected index.
        mCurrentIndex = -1;
        addImageViews(size);
    }

    public int getSize() {
        return mSize;
    }

    private GradientDrawable getCircleDrawable(boolean bSelect) {

        // Makes a new drawable on each call, filled with the focus or normal color; the zero-width
        // stroke draws no visible border.
        GradientDrawable mbg = new GradientDrawable();
        mbg.setColor(bSelect ? mFocusColor : mDefaultColor);
        mbg.setStroke(0, bSelect ? mFocusColor : mDefaultColor);
        mbg.setShape(1);

        return mbg;
    }

    // 指定跳转到具体的某一项
    public void jumpToPostion(int position) {
        // Ignores out-of-range positions and the dot that is already selected, so no animation
        // replays.
        if (position >= 0 && position < mImages.size() && position != mCurrentIndex) {
            switchItem(position);
        }
    }

    // 移动到下一项
    public void moveToNext() {
        int position = mCurrentIndex;
        // Wraps forward: with 4 dots, index 3 goes to (3 + 1) % 4 = 0.
        position = (position + 1) % mImages.size();
        switchItem(position);
    }

    // 移动到上一项
    public void moveToPrev() {
        int position = mCurrentIndex;
        // Wraps backward: with 4 dots, index 0 becomes 4 and then 3, while index 2 simply becomes
        // 1.
        if (position == 0) {
            position = mImages.size();
        }
        position--;
        position = position % mImages.size();
        switchItem(position);
    }

    /**
     * Whether the smooth view animation type is supported.
     */
    private static boolean isAnimationSupport() {
        // Compares the type reported by AnimationUtils with ANIMATION_UNIT_SMOOTH; only that type
        // enables the 250 ms transitions.
        return AnimationUtils.getSupportAnimType() == AnimationUtils.ViewAnimationType.ANIMATION_UNIT_SMOOTH;
    }
}
