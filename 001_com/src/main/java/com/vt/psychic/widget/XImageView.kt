/*
 * Wraps an ImageView so that listener setup, focus changes, key, touch, generic-motion and hover
 * events, and drawable state all pass through a ViewPsychicProxy built from the layout attributes.
 * The listener and focus-mode setters hand their value to the proxy. The private InnerClass gives
 * the proxy a way back to the platform setters. Event dispatch shows each event to the proxy
 * first, then runs the normal ImageView handling and returns its result.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

open class XImageView : ImageView, IView {
    /**
     * Nullable because the superclass constructor runs before this is assigned, so any override it
     * reaches at that point sees null. Each method below checks for this and then does nothing or
     * returns null or false.
     */
    private val viewPsychicProxy: ViewPsychicProxy?

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    /**
     * The shorter constructors chain here with style 0, so the proxy is created once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.viewPsychicProxy = ViewPsychicProxy(this.InnerClass(this), attrs)
    }

    /**
     * The listener goes to the proxy, not to ImageView. A call made before the proxy is assigned
     * is dropped and registers nothing.
     */
    override fun setOnHoverListener(l: View.OnHoverListener?) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.setOnHoverListener(l)
        }
    }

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

    override fun getOnFocusChangeListener(): View.OnFocusChangeListener? {
        return if (this.viewPsychicProxy == null) null else this.viewPsychicProxy.getOnFocusChangeListener()
    }

    /**
     * Also routed to the proxy, so any call made during superclass construction is dropped.
     */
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
     * The proxy hears of the change before ImageView handles it.
     */
    protected override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.dispatchFocusEvent(this, focused, direction, previouslyFocusedRect)
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    /**
     * The proxy sees the event first, but its result is ignored. The value returned is always the
     * superclass's, so the proxy cannot mark an event as handled here.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.dispatchKeyEvent(this, event)
        }
        return super.dispatchKeyEvent(event)
    }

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

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        if (this.viewPsychicProxy != null) {
            this.viewPsychicProxy.dispatchHoverEvent(this, event)
        }
        return super.dispatchHoverEvent(event)
    }

    /**
     * The superclass fills the array and reserves extraSpace slots. A non-null array from the
     * proxy replaces it, while null or a missing proxy keeps it.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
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
     * This is the proxy's link back to this view. getView returns the instance it was built with,
     * which is this view. The setters call ImageView's versions through super@XImageView, which
     * skips the overrides above that would route the call back into the proxy.
     */
    private inner class InnerClass(private val view: View) : IInnerView {

        override fun getView(): View {
            return this.view
        }

        override fun setOnHoverListener(l: View.OnHoverListener?) {
            super@XImageView.setOnHoverListener(l)
        }

        override fun setOnTouchListener(l: View.OnTouchListener?) {
            super@XImageView.setOnTouchListener(l)
        }

        override fun setOnFocusChangeListener(l: View.OnFocusChangeListener?) {
            super@XImageView.setOnFocusChangeListener(l)
        }

        override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
            super@XImageView.setFocusableInTouchMode(focusableInTouchMode)
        }
    }
}
