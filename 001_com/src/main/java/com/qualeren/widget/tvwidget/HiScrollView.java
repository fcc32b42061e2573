/*
 * A scroll view capped at a maximum height that paints a shadow drawable around its background
 * before drawing its own content. The cap comes from the max_height layout attribute or a
 * dimension resource, and the shadow drawable is picked once at construction by a StyleController
 * check.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.qualeren.widget.tvwidget.utils.StyleController;

public class HiScrollView extends ScrollView{

    private Drawable mShadowBg;
    private int mMaxHeight;

    private static final int FOCUS_SHADOW_PADDING_HORIZONTAL = 32;
    private static final int FOCUS_SHADOW_PADDING_TOP = 32;
    private static final int FOCUS_SHADOW_PADDING_BOTTOM = 32;

    public HiScrollView(Context context) {
        this(context, null);
    }

    public HiScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.dialog_scroll_view_attrs);
        // Falls back to dialog_max_px_height, truncated from float to int, when max_height is
        // absent.
        mMaxHeight = a.getDimensionPixelSize(
                R.styleable.dialog_scroll_view_attrs_max_height,
                (int)context.getResources().getDimension(R.dimen.dialog_max_px_height)
                );

        a.recycle();

        if(StyleController.isToshibaGray()){
            mShadowBg = context.getResources().getDrawable(R.drawable.hitv_toshiba_gray_dialog_shadow);
        }else {
            mShadowBg = context.getResources().getDrawable(R.drawable.hi_dialog_shadow);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with AT_MOST mMaxHeight, so the measured height cannot
        // exceed the cap whatever the parent offers; width passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow is sized from the background's bounds, so with no background nothing extra is
        // drawn; bounds (0,0,400,300) give a shadow at (-32,-32,432,332).
        Rect insets = getBackground() != null ? getBackground().getBounds() : null;
        if (mShadowBg != null && insets != null) {
            mShadowBg.setBounds(insets.left - FOCUS_SHADOW_PADDING_HORIZONTAL,
                    insets.top - FOCUS_SHADOW_PADDING_TOP,
                    insets.right + FOCUS_SHADOW_PADDING_HORIZONTAL,
                    insets.bottom + FOCUS_SHADOW_PADDING_BOTTOM);
            mShadowBg.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mShadowBg != null) {
            mShadowBg.setCallback(null);
        }
    }


}
