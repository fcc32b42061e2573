/*
 * Shows an image view as a checkable switch. Its background is a StateListDrawable of switch
 * images keyed by focus, hover and checked state, and setChecked feeds the checked flag into the
 * drawable state through onCreateDrawableState. The checked, unfocused image comes from the
 * theme's switch style; the other images are fixed resources. The mUseColor flag picks the drawing
 * mode: setBackgroundColor switches onDraw to a flat rounded rectangle, while
 * setBackgroundResource and the state drawable switch back to normal ImageView drawing.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.qualeren.widget.tvwidget.utils.StyleController;

public class HiCheckableImageView extends ImageView implements Checkable{

    private static final String TAG = "HiCheckableImageView";
    private boolean mChecked;
    private boolean mUseColor=true;
    private int mBgColor;
    private Paint mPaint;

    /**
     * Drawable resource id for the normal checked entry, read from the theme's switchStyle and
     * defaulting to hi_switch_bg_on_normal.
     */
    private int mNormalOnBackground;

    public HiCheckableImageView(Context context) {
        super(context);
        // The paint is created before init because init configures it.
        mPaint = new Paint();
        init(context);
    }

    public HiCheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        init(context);
    }

    public HiCheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        init(context);
    }

    private void init(Context context){
        mPaint.setStrokeWidth(1);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        TypedValue typedValue = new TypedValue();
        Context themeContext = StyleController.getThemeContext(context);
        themeContext.getTheme().resolveAttribute(R.attr.switchStyle, typedValue, true);

        int defaultStyleId = typedValue.resourceId;

        TypedArray typedArray = context.obtainStyledAttributes(defaultStyleId, R.styleable.HiAnimSwitch);
        mNormalOnBackground = typedArray.getResourceId(R.styleable.HiAnimSwitch_switch_bg_unfocus_checked,R.drawable.hi_switch_bg_on_normal);
        //recycle释放typedArray，typedArray保存了attrs的内容，对于复杂的视图和列表来用，重复利用typedArray效率更高，在视图处理完成以后才能调用。
        typedArray.recycle();
        setBackgroundStatesDrawable(context);
    }

    void setBackgroundStatesDrawable(Context context){
        Resources res = context.getResources();
        if (res != null) {
            // Entries are matched in the order added and the first match wins, so the focus
            // entries are tried before the hover ones and then the normal ones. Which view states
            // match each entry depends on the Constant sets.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(Constant.FOCUS_ON_SET, res.getDrawable(R.drawable.hi_switch_bg_on_focus));
            stateListDrawable.addState(Constant.FOCUS_OFF_SET, res.getDrawable(R.drawable.hi_switch_bg_off));
            stateListDrawable.addState(Constant.HOVER_ON_SET, res.getDrawable(R.drawable.hi_switch_bg_on_focus));
            stateListDrawable.addState(Constant.HOVER_OFF_SET, res.getDrawable(R.drawable.hi_switch_bg_off));
            stateListDrawable.addState(Constant.NORMAL_ON_SET, ContextCompat.getDrawable(context,mNormalOnBackground));
            stateListDrawable.addState(Constant.NORMAL_OFF_SET, res.getDrawable(R.drawable.hi_switch_bg_off));
            setBackground(stateListDrawable);
            // From here on, onDraw uses normal ImageView drawing until setBackgroundColor is
            // called.
            mUseColor = false;
        }
    }

    @Override
    public void setChecked(boolean checked) {
         // The drawable state is rebuilt at once, so the background shows the new checked state.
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

    //--------------------params set start---------------------
    @Override
    public void setBackgroundColor(int color) {
        // Doesn't call the superclass, so the View background stays as it was; onDraw paints this
        // color as a rounded rectangle instead.
        mBgColor = color;
        mUseColor=true;
        invalidate();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        mUseColor = false;
    }
    //--------------------params set end---------------------

    @Override
    protected void onDraw(Canvas canvas) {
        // In color mode the image itself isn't drawn. The rectangle covers the whole view, uses
        // hitv_switch_background_radius for its corners, and is drawn over whatever background
        // View.draw already painted.
        if (!mUseColor) {
            super.onDraw(canvas);
        } else {
            mPaint.setColor(mBgColor);
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), getResources().getDimension(R.dimen.hitv_switch_background_radius), getResources().getDimension(R.dimen.hitv_switch_background_radius), mPaint);
        }
    }

    /**
     *  复写,加了个 CHECKED_STATE_SET的状态
     *
     * @param extraSpace
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // When checked, one extra slot is requested from super so the checked spec can be merged
        // in. If the spec doesn't fit, mergeDrawableStates throws, and the state without the
        // checked entry is returned, so entries that need the checked state won't match.
        if (!mChecked){
            return super.onCreateDrawableState(extraSpace);
        }else {
            final int[] drawableState;
            try{
                drawableState = super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState,Constant.CHECKED_STATE_SET);
            }catch (ArrayIndexOutOfBoundsException e){
                Log.d(TAG, "onCreateDrawableState ArrayIndexOutOfBoundsException: " + e.getMessage());
                return super.onCreateDrawableState(extraSpace);
            }

            return drawableState;
        }
    }

}
