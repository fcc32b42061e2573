/*
 * A ScrollView that passes listener setters, focus-in-touch-mode and all dispatched events through
 * a ViewPsychicProxy, in the same way as the other widgets in this package. Setters go to the
 * proxy, which reaches the real ScrollView setters only through the IInnerView it was given. Key,
 * touch, generic-motion, hover and focus events are shown to the proxy before ScrollView handles
 * them. ScrollView's own return value is what callers receive. The proxy also owns the hover flags
 * and may substitute the drawable state, and everything degrades to a no-op or false while it is
 * still null.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView

open class XScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr), IView {

    // Still null while the superclass constructor calls the overridden setters.
    private val viewPsychicProxy: ViewPsychicProxy?

    init {
        // Assigned after ScrollView's constructor has finished, so setters it invoked during
        // construction found no proxy and were skipped.
        this.viewPsychicProxy = ViewPsychicProxy(object : IInnerView {
            override fun getView(): View {
                return this@XScrollView
            }

            // The qualified super call bypasses this class's overrides; an unqualified call would
            // re-enter the proxy and loop.
            override fun setOnHoverListener(l: OnHoverListener?) {
                super@XScrollView.setOnHoverListener(l)
            }

            override fun setOnTouchListener(l: OnTouchListener?) {
                super@XScrollView.setOnTouchListener(l)
            }

            override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
                super@XScrollView.setOnFocusChangeListener(l)
            }

            override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
                super@XScrollView.setFocusableInTouchMode(focusableInTouchMode)
            }
        }, attrs)
    }

    /**
     * The framework listener is only set if the proxy calls the inner view's setOnHoverListener.
     */
    override fun setOnHoverListener(l: OnHoverListener?) {
        this.viewPsychicProxy?.setOnHoverListener(l)
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        this.viewPsychicProxy?.setOnTouchListener(l)
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        this.viewPsychicProxy?.setOnFocusChangeListener(l)
    }

    /**
     * Returns what the proxy reports, not the listener stored by View, and null before init.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return this.viewPsychicProxy?.getOnFocusChangeListener()
    }

    override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
        this.viewPsychicProxy?.setFocusableInTouchMode(focusableInTouchMode)
    }

    override fun setHoverPsychicEnabled(enabled: Boolean) {
        this.viewPsychicProxy?.setHoverPsychicEnabled(enabled)
    }

    override fun getHoverPsychicEnabled(): Boolean {
        // Short-circuits to false while the proxy is null.
        return this.viewPsychicProxy != null && this.viewPsychicProxy.getHoverPsychicEnabled()
    }

    override fun setHoverToFocus(hoverToFocus: Boolean) {
        this.viewPsychicProxy?.setHoverToFocus(hoverToFocus)
    }

    override fun getHoverToFocus(): Boolean {
        return this.viewPsychicProxy != null && this.viewPsychicProxy.getHoverToFocus()
    }

    override fun setOnHoverPsychicListener(l: IView.OnHoverPsychicListener?) {
        this.viewPsychicProxy?.setOnHoverPsychicListener(l)
    }

    override fun setOnFocusChangePsychicListener(l: IView.OnFocusChangePsychicListener?) {
        this.viewPsychicProxy?.setOnFocusChangePsychicListener(l)
    }

    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        // Runs before super.onFocusChanged, so the proxy is notified ahead of the
        // OnFocusChangeListener that View invokes from there.
        this.viewPsychicProxy?.let {
            it.dispatchFocusEvent(this, focused, direction, previouslyFocusedRect)
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The proxy's result is discarded, so it cannot consume the event; scrolling and child
        // dispatch by ScrollView proceed either way.
        this.viewPsychicProxy?.dispatchKeyEvent(this, event)
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        this.viewPsychicProxy?.dispatchTouchEvent(this, event)
        return super.dispatchTouchEvent(event)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        this.viewPsychicProxy?.dispatchGenericMotionEvent(this, event)
        return super.dispatchGenericMotionEvent(event)
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        this.viewPsychicProxy?.dispatchHoverEvent(this, event)
        return super.dispatchHoverEvent(event)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace)
        if (this.viewPsychicProxy != null) {
            // May run during superclass construction, when the proxy is still null; a null return
            // from the proxy keeps ScrollView's state array.
            return this.viewPsychicProxy.onCreateDrawableState(this, drawableState) ?: drawableState
        }
        return drawableState
    }
}
