package com.vt.psychic.widget;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Holds the listeners of one X* widget. Its own hover, touch and focus listeners sit on the real view
 * (set through {@link IInnerView}) and pass each call on to the listener the user set. Focus changes
 * are told to the psychic listener with the input that caused them, hover with its source.
 */
public class ViewPsychicProxy {

    // Input being handled now, shared by all widgets: a key or touch press reaches the view that loses
    // focus and the one that gains it, a hover enter moves focus away from another widget.
    private static boolean sKeyInput;
    private static boolean sTouchInput;
    private static boolean sHoverFocusing;
    private static final Runnable CLEAR_TOUCH_INPUT = () -> sTouchInput = false;

    private final IInnerView mInnerView;
    private boolean mHoverPsychicEnabled;
    private boolean mHoverToFocus;
    private IView.FocusAction mFocusAction = IView.FocusAction.ACTION_NONE;

    private View.OnHoverListener mOnHoverListener;
    private View.OnTouchListener mOnTouchListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private IView.OnHoverPsychicListener mOnHoverPsychicListener;
    private IView.OnFocusChangePsychicListener mOnFocusChangePsychicListener;

    public ViewPsychicProxy(IInnerView innerView, AttributeSet attrs) {
        mInnerView = innerView;
        View view = innerView.getView();
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.HiPsychicWidget);
        mHoverPsychicEnabled = a.getBoolean(R.styleable.HiPsychicWidget_hoverPsychicEnable, true);
        mHoverToFocus = a.getBoolean(R.styleable.HiPsychicWidget_hoverToFocus, true);
        a.recycle();
        innerView.setOnHoverListener((v, event) -> mOnHoverListener != null && mOnHoverListener.onHover(v, event));
        innerView.setOnTouchListener((v, event) -> mOnTouchListener != null && mOnTouchListener.onTouch(v, event));
        innerView.setOnFocusChangeListener((v, hasFocus) -> {
            IView.FocusAction action = mFocusAction;
            mFocusAction = IView.FocusAction.ACTION_NONE;
            if (mOnFocusChangeListener != null) {
                mOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
            if (mOnFocusChangePsychicListener != null) {
                mOnFocusChangePsychicListener.onFocusChange(v, hasFocus, action);
            }
        });
    }

    public void setOnHoverListener(View.OnHoverListener l) {
        mOnHoverListener = l;
    }

    public void setOnTouchListener(View.OnTouchListener l) {
        mOnTouchListener = l;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    public View.OnFocusChangeListener getOnFocusChangeListener() {
        return mOnFocusChangeListener;
    }

    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        mInnerView.setFocusableInTouchMode(focusableInTouchMode);
    }

    public boolean getHoverPsychicEnabled() {
        return mHoverPsychicEnabled;
    }

    public void setHoverPsychicEnabled(boolean enabled) {
        mHoverPsychicEnabled = enabled;
        mInnerView.getView().refreshDrawableState();
    }

    public boolean getHoverToFocus() {
        return mHoverToFocus;
    }

    public void setHoverToFocus(boolean hoverToFocus) {
        mHoverToFocus = hoverToFocus;
        mInnerView.getView().refreshDrawableState();
    }

    public void setOnHoverPsychicListener(IView.OnHoverPsychicListener l) {
        mOnHoverPsychicListener = l;
    }

    public void setOnFocusChangePsychicListener(IView.OnFocusChangePsychicListener l) {
        mOnFocusChangePsychicListener = l;
    }

    /**
     * Runs before the view's own focus handling, which calls the focus listener set in the constructor.
     */
    public void dispatchFocusEvent(View view, boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            mFocusAction = sHoverFocusing ? IView.FocusAction.ACTION_ENTER_HOVER
                    : sKeyInput ? IView.FocusAction.ACTION_ENTER_KEY
                    : sTouchInput ? IView.FocusAction.ACTION_ENTER_TOUCHSCREEN
                    : IView.FocusAction.ACTION_SYSTEM;
        } else {
            mFocusAction = sHoverFocusing ? IView.FocusAction.ACTION_EXIT_HOVER
                    : sTouchInput ? IView.FocusAction.ACTION_EXIT_PRESS
                    : IView.FocusAction.ACTION_SYSTEM;
        }
    }

    /**
     * A key moves focus after the focused view has seen its down event, so the key counts until its up.
     */
    public boolean dispatchKeyEvent(View view, KeyEvent event) {
        sKeyInput = event.getAction() != KeyEvent.ACTION_UP;
        if (sKeyInput) {
            sTouchInput = false;
        }
        return false;
    }

    /**
     * A touch takes focus on its up event, inside the view's own handling, so it counts until then.
     */
    public boolean dispatchTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            sTouchInput = true;
            sKeyInput = false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.post(CLEAR_TOUCH_INPUT);
        }
        return false;
    }

    public boolean dispatchGenericMotionEvent(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS) {
            notifyHover(view, IView.HoverAction.ACTION_PRESS, event);
        }
        return false;
    }

    /**
     * With hoverToFocus a hover enter moves focus to the view; the focus change is told as ACTION_ENTER_HOVER.
     */
    public boolean dispatchHoverEvent(View view, MotionEvent event) {
        IView.HoverAction action;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                action = IView.HoverAction.ACTION_ENTER;
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                action = IView.HoverAction.ACTION_MOVE;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                action = IView.HoverAction.ACTION_EXIT;
                break;
            default:
                action = IView.HoverAction.ACTION_NONE;
        }
        if (mHoverPsychicEnabled && mHoverToFocus && action == IView.HoverAction.ACTION_ENTER && !view.isFocused()) {
            sHoverFocusing = true;
            try {
                view.requestFocus();
            } finally {
                sHoverFocusing = false;
            }
        }
        notifyHover(view, action, event);
        return false;
    }

    /**
     * A hovered view that does not take focus on hover shows as focused. Null keeps the view's states.
     */
    public int[] onCreateDrawableState(View view, int[] states) {
        if (!mHoverPsychicEnabled || mHoverToFocus || !view.isHovered()) {
            return null;
        }
        for (int state : states) {
            if (state == android.R.attr.state_focused) {
                return null;
            }
        }
        // keeps the free slots a subclass merges its own states into at the end
        int used = states.length;
        while (used > 0 && states[used - 1] == 0) {
            used--;
        }
        int[] merged = Arrays.copyOf(states, states.length + 1);
        merged[used] = android.R.attr.state_focused;
        return merged;
    }

    private void notifyHover(View view, IView.HoverAction action, MotionEvent event) {
        if (mHoverPsychicEnabled && mOnHoverPsychicListener != null) {
            IView.EventSource source = event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)
                    ? IView.EventSource.SYSTEM : IView.EventSource.SIMULATE;
            mOnHoverPsychicListener.onHover(view, action, source);
        }
    }
}
