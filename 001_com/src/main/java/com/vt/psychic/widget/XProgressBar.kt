/*
 * Adds the proxy wiring to a ProgressBar. A ViewPsychicProxy created from the layout attributes
 * receives listener and focus-mode settings in place of the platform. It is notified of focus
 * changes and of key, touch, generic-motion and hover events ahead of ProgressBar, and it may swap
 * the drawable state. The private InnerClass lets the proxy reach ProgressBar's own setters, which
 * the public overrides here never call.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar

open class XProgressBar : ProgressBar, IView {
    /**
     * The superclass constructor can run overrides before this is set. Every use therefore checks
     * for null and falls back to a no-op, null or false.
     */
    private val viewPsychicProxy: ViewPsychicProxy?

    constructor(context: Context) : this(context, null)

    /**
     * Both shorter constructors chain here with the theme's progressBarStyle, so the proxy is built
     * once and always receives the same attrs.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.progressBarStyle) {
    }

    /**
     * The proxy is created only after ProgressBar's own constructor returns, from the same attrs
     * ProgressBar read.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.viewPsychicProxy = ViewPsychicProxy(this.InnerClass(this), attrs)
    }

    override fun setOnHoverListener(l: View.OnHoverListener?) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.setOnHoverListener(l)
        }
    }

    /**
     * Touch listeners are stored through the proxy. One set while ProgressBar is still
     * constructing is lost.
     */
    override fun setOnTouchListener(l: View.OnTouchListener?) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.setOnTouchListener(l)
        }
    }

    override fun setOnFocusChangeListener(l: View.OnFocusChangeListener?) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.setOnFocusChangeListener(l)
        }
    }

    /**
     * Reads from the proxy and returns null while it is unassigned.
     */
    override fun getOnFocusChangeListener(): View.OnFocusChangeListener? {
        return if (this.viewPsychicProxy == null) null else this.viewPsychicProxy.getOnFocusChangeListener()
    }

    override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.setFocusableInTouchMode(focusableInTouchMode)
        }
    }

    override fun setHoverPsychicEnabled(enabled: Boolean) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.setHoverPsychicEnabled(enabled)
        }
    }

    override fun getHoverPsychicEnabled(): Boolean {
        return if (this.viewPsychicProxy == null) false else this.viewPsychicProxy.getHoverPsychicEnabled()
    }

    /**
     * With no proxy, hover-to-focus reads as false and writes are ignored.
     */
    override fun setHoverToFocus(hoverToFocus: Boolean) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.setHoverToFocus(hoverToFocus)
        }
    }

    override fun getHoverToFocus(): Boolean {
        return if (this.viewPsychicProxy == null) false else this.viewPsychicProxy.getHoverToFocus()
    }

    override fun setOnHoverPsychicListener(l: IView.OnHoverPsychicListener?) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.setOnHoverPsychicListener(l)
        }
    }

    override fun setOnFocusChangePsychicListener(l: IView.OnFocusChangePsychicListener?) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.setOnFocusChangePsychicListener(l)
        }
    }

    /**
     * The proxy is notified before ProgressBar's own focus handling runs.
     */
    protected override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.dispatchFocusEvent(this, focused, direction, previouslyFocusedRect)
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.dispatchKeyEvent(this, event)
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The proxy observes the touch, but only the superclass result is returned, so the proxy
     * cannot consume the event.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.dispatchTouchEvent(this, event)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.dispatchGenericMotionEvent(this, event)
        }
        return super.dispatchGenericMotionEvent(event)
    }

    /**
     * Handled the same way for hover: the proxy sees the event first and ProgressBar decides the
     * return value.
     */
    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.dispatchHoverEvent(this, event)
        }
        return super.dispatchHoverEvent(event)
    }

    /**
     * The superclass builds the array with extraSpace free slots. If the proxy returns a non-null
     * array, that array is used. For example, a null from the proxy returns the superclass array
     * as it is.
     */
    protected override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val fullState = super.onCreateDrawableState(extraSpace)
        if (this.viewPsychicProxy != null) {
            val newState = this.viewPsychicProxy.onCreateDrawableState(this, fullState)
            if (newState != null) {
                return newState
            }
        }
        return fullState
    }

    /**
     * The proxy's route to the real ProgressBar setters. Each setter uses super@XProgressBar,
     * which skips the overrides above that forward into the proxy. getView returns the view passed
     * in at construction, which is this progress bar.
     */
    private inner class InnerClass(private val view: View) : IInnerView {

        override fun getView(): View {
            return this.view
        }

        override fun setOnHoverListener(l: View.OnHoverListener?) {
            super@XProgressBar.setOnHoverListener(l)
        }

        override fun setOnTouchListener(l: View.OnTouchListener?) {
            super@XProgressBar.setOnTouchListener(l)
        }

        override fun setOnFocusChangeListener(l: View.OnFocusChangeListener?) {
            super@XProgressBar.setOnFocusChangeListener(l)
        }

        override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
            super@XProgressBar.setFocusableInTouchMode(focusableInTouchMode)
        }
    }
}
