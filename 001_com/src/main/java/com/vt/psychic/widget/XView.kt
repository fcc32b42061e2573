/*
 * A custom View that passes its hover, touch and focus-change listeners, and its
 * focusable-in-touch-mode flag, to a ViewPsychicProxy instead of the View's own fields. Each
 * dispatched focus, key, touch, generic-motion and hover event is shown to the proxy before View's
 * handling, and the proxy may change the drawable state. InnerClass gives the proxy a way back to
 * View's real setters. The proxy is built only at the end of the constructor, so the overrides
 * must tolerate it being null.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

open class XView : View, IView {

    // Still null while the View constructor runs and calls the overridden setters
    private val viewPsychicProxy: ViewPsychicProxy?


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Only this constructor builds the proxy; the other two chain into it, so every instance gets
     * one, together with the inner wrapper and the same attrs.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        viewPsychicProxy = ViewPsychicProxy(InnerClass(this), attrs)
    }


    /**
     * These setters never call super directly: the proxy decides what reaches View, through
     * InnerClass, and calls made while it is still null are dropped.
     */
    override fun setOnHoverListener(l: OnHoverListener?) {
        viewPsychicProxy?.setOnHoverListener(l)
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        viewPsychicProxy?.setOnTouchListener(l)
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        viewPsychicProxy?.setOnFocusChangeListener(l)
    }

    /**
     * The value comes from the proxy, not from View's own field, so it is null until the proxy
     * exists.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return viewPsychicProxy?.onFocusChangeListener
    }

    override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
        viewPsychicProxy?.setFocusableInTouchMode(focusableInTouchMode)
    }

    override fun setHoverPsychicEnabled(enabled: Boolean) {
        viewPsychicProxy?.setHoverPsychicEnabled(enabled)
    }

    override fun getHoverPsychicEnabled(): Boolean {
        // This reports false for as long as the proxy is null.
        return viewPsychicProxy?.hoverPsychicEnabled ?: false
    }

    override fun setHoverToFocus(hoverToFocus: Boolean) {
        viewPsychicProxy?.setHoverToFocus(hoverToFocus)
    }

    override fun getHoverToFocus(): Boolean {
        return viewPsychicProxy?.hoverToFocus ?: false
    }

    override fun setOnHoverPsychicListener(l: IView.OnHoverPsychicListener?) {
        viewPsychicProxy?.setOnHoverPsychicListener(l)
    }

    override fun setOnFocusChangePsychicListener(l: IView.OnFocusChangePsychicListener?) {
        viewPsychicProxy?.setOnFocusChangePsychicListener(l)
    }

    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        // The proxy sees the focus change before View's own handling runs.
        viewPsychicProxy?.dispatchFocusEvent(this, focused, direction, previouslyFocusedRect)
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The proxy's result is ignored and the return value always comes from super, so the proxy
        // can observe events but cannot consume them.
        viewPsychicProxy?.dispatchKeyEvent(this, event)
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        viewPsychicProxy?.dispatchTouchEvent(this, event)
        return super.dispatchTouchEvent(event)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        viewPsychicProxy?.dispatchGenericMotionEvent(this, event)
        return super.dispatchGenericMotionEvent(event)
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        viewPsychicProxy?.dispatchHoverEvent(this, event)
        return super.dispatchHoverEvent(event)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val result = super.onCreateDrawableState(extraSpace)
        // The proxy receives the array super built and may return a different one; without a proxy
        // the super result is used unchanged.
        return viewPsychicProxy?.onCreateDrawableState(this, result) ?: result
    }

    /**
     * The super@XView calls reach View's implementations and skip XView's overrides, which would
     * otherwise send the call straight back into the proxy.
     */
    private inner class InnerClass(private val view: View) : IInnerView {

        override fun getView(): View {
            return view
        }

        override fun setOnHoverListener(l: OnHoverListener?) {
            super@XView.setOnHoverListener(l)
        }

        override fun setOnTouchListener(l: OnTouchListener?) {
            super@XView.setOnTouchListener(l)
        }

        override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
            super@XView.setOnFocusChangeListener(l)
        }

        override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
            super@XView.setFocusableInTouchMode(focusableInTouchMode)
        }
    }
}
