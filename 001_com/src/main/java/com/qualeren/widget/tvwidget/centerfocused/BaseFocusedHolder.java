/*
 * A RecyclerView ViewHolder base that scrolls the parent list when its item gains focus.
 * Subclasses supply the distance through getScrollAmount. The constructor makes the item focusable
 * and installs a focus listener. IView items use the psychic listener so that focus arriving
 * through hover does not scroll. The scroll itself is a reflective call to RecyclerView's internal
 * ViewFlinger smoothScrollBy, using a quintic ease-out over 800 ms. Any reflection failure is only
 * logged, and the item simply does not scroll.
 */
package com.qualeren.widget.tvwidget.centerfocused;

import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.vt.psychic.widget.IView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 获焦时滚动RecyclerView的ViewHolder基类
 */
public abstract class BaseFocusedHolder extends RecyclerView.ViewHolder {

    private static final String LOG_TAG = "BaseFocusedHolder";

    private static final String CLASS_NAME_VIEW_FLINGER = RecyclerView.class.getCanonicalName() + "$ViewFlinger";
    private static final String METHOD_NAME_VIEW_FLINGER = "smoothScrollBy";
    private static final String FIELD_NAME_VIEW_FLINGER = "mViewFlinger";

    /**
     * f(t) = (t-1)^5 + 1 gives f(0)=0 and f(1)=1, and already f(0.5)=0.96875, so the scroll moves
     * fast at first and slows near the end.
     */
    static final Interpolator sQuinticInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private RecyclerView mRecyclerView;
    private View.OnFocusChangeListener mFocusChangeListener;
    /**
     * Duration in milliseconds passed to the flinger for every focus scroll.
     */
    private int mSmoothScrollDuration = 800;

    public BaseFocusedHolder(RecyclerView parent, final View itemView) {
        super(itemView);
        mRecyclerView = parent;
        itemView.setFocusable(true);
        if (itemView instanceof IView) {
            ((IView) itemView).setOnFocusChangePsychicListener(new IView.OnFocusChangePsychicListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus, IView.FocusAction actionState) {
                    // Scrolls only on focus gain, when the view is not hovered and the action is
                    // not ACTION_ENTER_HOVER.
                    boolean scrollCheck = hasFocus && !v.isHovered() && (actionState != IView.FocusAction.ACTION_ENTER_HOVER);
                    handleFocusChange(v, hasFocus, scrollCheck);
                }
            });
        } else {
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    handleFocusChange(v, hasFocus, hasFocus && !v.isHovered());
                }
            });
        }
    }

    /**
     * The external listener is told of every gain and loss, after any scroll has started.
     */
    private void handleFocusChange(View v, boolean hasFocus, boolean shouldScroll) {
        if (shouldScroll) {
            int[] amount = getScrollAmount(mRecyclerView, v);
            smoothScrollByAmount(mRecyclerView, amount[0], amount[1]);
        }
        if (mFocusChangeListener != null) {
            mFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * For a plain View item, use this rather than setting a listener on the item view directly,
     * which would replace the constructor's listener; null stops the callback.
     */
    public void setFocusChangeListener(View.OnFocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    protected void smoothScrollByAmount(RecyclerView recyclerView, int distanceX, int distanceY) {
        smoothScrollByAmount(recyclerView, distanceX, distanceY, mSmoothScrollDuration);
    }

    private void smoothScrollByAmount(RecyclerView recyclerView, int distanceX, int distanceY, int duration) {
        try {
            // The class, method and field are looked up again on each call; if RecyclerView's
            // internals differ, an exception is logged here and no scroll happens.
            Method method = Class.forName(CLASS_NAME_VIEW_FLINGER).getDeclaredMethod(METHOD_NAME_VIEW_FLINGER,
                    int.class, int.class, int.class, Interpolator.class);
            Field field = RecyclerView.class.getDeclaredField(FIELD_NAME_VIEW_FLINGER);
            field.setAccessible(true);
            method.invoke(field.get(recyclerView), distanceX, distanceY, duration, sQuinticInterpolator);
        } catch (NoSuchMethodException e) {
            Log.d(LOG_TAG, "smoothScrollByAmount NoSuchMethodException", e);
        } catch (InvocationTargetException e) {
            Log.d(LOG_TAG, "smoothScrollByAmount InvocationTargetException", e);
        } catch (IllegalAccessException e) {
            Log.d(LOG_TAG, "smoothScrollByAmount IllegalAccessException", e);
        } catch (NoSuchFieldException e) {
            Log.d(LOG_TAG, "smoothScrollByAmount NoSuchFieldException", e);
        } catch (ClassNotFoundException e) {
            Log.d(LOG_TAG, "smoothScrollByAmount ClassNotFoundException", e);
        }
    }

    /**
     * 计算获焦View需要滚动的偏移量
     *
     * @return int[0] 为x轴需要滚过的偏移量； int[1] 为y轴需要滚过的偏移量
     */
    abstract int[] getScrollAmount(RecyclerView recyclerView, View v);
}
