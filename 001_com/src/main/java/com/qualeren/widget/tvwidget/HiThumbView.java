/*
 * An image view that serves as a switch thumb and draws one of two ways, chosen by mUseColor. By
 * default it shows a StateListDrawable background that pairs Constant state sets with three thumb
 * drawables read from the theme's switch style. After setBackgroundColor it instead paints a
 * circle filled with a horizontal gradient. setChecked stores the flag and rebuilds the drawable
 * state, and onCreateDrawableState adds the checked state so the state list can match its "on"
 * entries. setBackgroundResource and setBackgroundStatesDrawable switch back to the drawable path.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.ImageView;

import com.qualeren.widget.tvwidget.utils.StyleController;

public class HiThumbView extends ImageView implements Checkable {
    private static final String TAG = "HiThumbView";
    /**
     * Resource ids of the three thumb drawables, filled by init and read by
     * setBackgroundStatesDrawable.
     */
    private int mThumbOnNormal;
    private int mThumbOnFocus;
    private int mThumbOff;
    /**
     * Gradient start and end colors, used only on the color path of onDraw.
     */
    private int mBgColor;
    private int mBgEndColor;
    private boolean mChecked;
    /**
     * True only after setBackgroundColor; any later background-resource or state-list call clears
     * it.
     */
    private boolean mUseColor = false;
    /**
     * One paint is reused by every onDraw; its shader is replaced on each color draw.
     */
    private Paint mPaint = new Paint();

    public HiThumbView(Context context) {
        super(context);

        init(context);
    }

    public HiThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public HiThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * The three ids must be read before setBackgroundStatesDrawable runs, because that method
     * builds its entries from these fields.
     */
    private void init(Context context) {
        mPaint.setStrokeWidth(0);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        TypedValue typedValue = new TypedValue();
        // The switch style is looked up in the StyleController theme context, but the attributes
        // are then read through the view's own context.
        Context c = StyleController.getThemeContext(getContext());
        c.getTheme().resolveAttribute(R.attr.switchStyle, typedValue, true);
        TypedArray a = getContext().obtainStyledAttributes(typedValue.resourceId, R.styleable.HiAnimSwitch);
        // Each library drawable is the fallback when the resolved style does not set that
        // attribute.
        mThumbOnFocus = a.getResourceId(R.styleable.HiAnimSwitch_switch_thumb_focus_checked, R.drawable.hi_switch_thumb_on_focus);
        mThumbOff = a.getResourceId(R.styleable.HiAnimSwitch_switch_thumb_focus_unchecked, R.drawable.hi_switch_thumb_off);
        mThumbOnNormal = a.getResourceId(R.styleable.HiAnimSwitch_switch_thumb_unfocus_checked, R.drawable.hi_switch_thumb_on_normal);
        a.recycle();
        setBackgroundStatesDrawable(context);
    }

    /**
     * A StateListDrawable uses the first entry whose state set matches, so the order of the
     * addState calls decides which drawable wins when more than one set fits.
     */
    void setBackgroundStatesDrawable(Context context) {
        Resources resources = context.getResources();
        if (resources != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(Constant.FOCUS_ON_SET, resources.getDrawable(mThumbOnFocus));
            stateListDrawable.addState(Constant.FOCUS_OFF_SET, resources.getDrawable(mThumbOff));
            stateListDrawable.addState(Constant.HOVER_ON_SET, resources.getDrawable(mThumbOnFocus));
            stateListDrawable.addState(Constant.HOVER_OFF_SET, resources.getDrawable(mThumbOff));
            stateListDrawable.addState(Constant.NORMAL_ON_SET, resources.getDrawable(mThumbOnNormal));
            stateListDrawable.addState(Constant.NORMAL_OFF_SET, resources.getDrawable(mThumbOff));
            setBackground(stateListDrawable);
            mUseColor = false;
        }
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // The color is kept as the gradient start and the view is redrawn; super is not called, so
        // the state-list background stays in place.
        mBgColor = bgColor;
        mUseColor = true;
        invalidate();
    }

    @Override
    public void setBackgroundResource(int bgId) {
        super.setBackgroundResource(bgId);
        mUseColor = false;
    }

    /**
     * No invalidate here, so a new end color shows only on the next draw.
     */
    public void setBgEndColor(int bgEndColor) {
        mBgEndColor = bgEndColor;
    }

    /**
     * The drawable state is rebuilt at once, so the background shows the new checked state.
     */
    @Override
    public void setChecked(boolean checked) {
        this.mChecked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mUseColor) {
            super.onDraw(canvas);
            return;
        }
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        // The gradient spans x from 0 to the measured width at any height, running from mBgColor
        // on the left to mBgEndColor on the right.
        Shader shader = new LinearGradient(0, 0, getMeasuredWidth(), 0, new int[]{mBgColor, mBgEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
        // Example: a 100x60 view with 10 px padding on every side gives width 80 and height 40, so
        // the circle is centred at (50, 30) with radius 20; integer division rounds odd sizes
        // down.
        canvas.drawCircle(paddingLeft + width / 2, paddingTop + height / 2, Math.min(width, height) / 2, mPaint);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (!mChecked) {
            return super.onCreateDrawableState(extraSpace);
        }
        try {
            // One extra slot is reserved so mergeDrawableStates can write the checked state into
            // the first free entry.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, Constant.CHECKED_STATE_SET);
            return drawableState;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(TAG, "onCreateDrawableState ArrayIndexOutOfBoundsException: " + e.getMessage());
            return super.onCreateDrawableState(extraSpace);
        }
    }
}
