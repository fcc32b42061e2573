/*
 * Wraps the platform TextView in the same way, sending listener setters, the focus-in-touch-mode
 * flag and input events through a ViewPsychicProxy built from the XML attributes. The setters
 * store values on the proxy. The proxy applies them through an IInnerView that calls TextView's
 * own setters via super, which avoids re-entering the overrides. Each dispatched event is passed
 * to the proxy first and then to TextView, whose result is returned. The proxy may also adjust the
 * drawable state.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Open so subclasses inherit the proxy routing; IView declares the psychic hover and focus
 * accessors.
 */
open class XTextView : TextView, IView {

    constructor(context: Context) : this(context, null)
    /**
     * With 0 as defStyleAttr, no theme attribute is consulted for a default style, so only the
     * values in attrs and the view's own defaults apply.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The proxy reaches the real TextView setters through this view, bypassing the overrides below
        viewPsychicProxy = ViewPsychicProxy(object : IInnerView {
            override fun getView(): View {
                return this@XTextView
            }

            override fun setOnHoverListener(l: OnHoverListener?) {
                super@XTextView.setOnHoverListener(l)
            }

            // super@XTextView targets View's setter directly; calling it on this view would route
            // back to the proxy through the override below.
            override fun setOnTouchListener(l: OnTouchListener?) {
                super@XTextView.setOnTouchListener(l)
            }

            override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
                super@XTextView.setOnFocusChangeListener(l)
            }

            override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
                super@XTextView.setFocusableInTouchMode(focusableInTouchMode)
            }
        }, attrs)
    }


    /**
     * Assigned only in the constructor body, after this null initializer runs, so overrides
     * invoked during TextView's own construction find no proxy and do nothing proxy-related.
     */
    private var viewPsychicProxy: ViewPsychicProxy? = null

    override fun setOnHoverListener(l: OnHoverListener?) {
        viewPsychicProxy?.setOnHoverListener(l)
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        viewPsychicProxy?.setOnTouchListener(l)
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        // The getter below reads the listener back from the proxy, keeping the stored value in one
        // place.
        viewPsychicProxy?.onFocusChangeListener = l
    }

    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return viewPsychicProxy?.onFocusChangeListener
    }

    override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
        viewPsychicProxy?.setFocusableInTouchMode(focusableInTouchMode)
    }


    override fun setHoverPsychicEnabled(enabled: Boolean) {
        viewPsychicProxy?.hoverPsychicEnabled = enabled
    }

    override fun getHoverPsychicEnabled(): Boolean {
        // Falls back to false when the proxy has not been created.
        return viewPsychicProxy?.hoverPsychicEnabled ?: false
    }

    override fun setHoverToFocus(hoverToFocus: Boolean) {
        viewPsychicProxy?.hoverToFocus = hoverToFocus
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

    /**
     * Notifies the proxy before TextView runs its own focus handling.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        viewPsychicProxy?.dispatchFocusEvent(this, gainFocus, direction, previouslyFocusedRect)
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    /**
     * The proxy's return value is discarded; the event is still dispatched to TextView and its
     * result returned.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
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

    /**
     * super supplies the base drawable state; the proxy may return a different array, and without
     * a proxy the base array is used unchanged.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val fullState = super.onCreateDrawableState(extraSpace)
        return viewPsychicProxy?.onCreateDrawableState(this, fullState) ?: fullState
    }
}
