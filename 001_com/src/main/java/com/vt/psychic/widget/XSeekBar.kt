/*
 * Wraps the platform SeekBar so that hover, touch and focus-change listeners, the
 * focus-in-touch-mode flag and input events all pass through a ViewPsychicProxy built from the XML
 * attributes. The public setters hand their values to the proxy. The proxy applies them to the
 * real SeekBar through an IInnerView whose methods call super, so the overrides here are not
 * entered again. Focus, key, touch, generic-motion and hover events are shown to the proxy first
 * and then handled by SeekBar as usual, and the proxy may also rewrite the drawable state. Until
 * the constructor body assigns the proxy, the proxy-side work is skipped but SeekBar's own
 * handling still runs.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

/**
 * Open so subclasses keep this routing; IView declares the psychic hover and focus accessors
 * implemented below.
 */
open class XSeekBar : SeekBar, IView {

    /**
     * Passes null attributes, so the proxy is built with no XML attributes to read.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.seekBarStyle)
    /**
     * The shorter constructors chain here with the theme's seekBarStyle, so the proxy is built
     * exactly once whichever constructor inflation uses.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The proxy reaches the real SeekBar setters through this view, bypassing the overrides below
        viewPsychicProxy = ViewPsychicProxy(object : IInnerView {
            override fun getView(): View {
                return this@XSeekBar
            }

            // super@XSeekBar reaches View's own setter; calling setOnHoverListener on this view
            // would go back through the override below.
            override fun setOnHoverListener(l: OnHoverListener?) {
                super@XSeekBar.setOnHoverListener(l)
            }

            override fun setOnTouchListener(l: OnTouchListener?) {
                super@XSeekBar.setOnTouchListener(l)
            }

            override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
                super@XSeekBar.setOnFocusChangeListener(l)
            }

            override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
                super@XSeekBar.setFocusableInTouchMode(focusableInTouchMode)
            }
        }, attrs)
    }


    /**
     * Kotlin runs this initializer after the superclass constructor and before the constructor
     * body, so any override the superclass constructor calls sees null here and drops the value.
     */
    private var viewPsychicProxy: ViewPsychicProxy? = null

    override fun setOnHoverListener(l: OnHoverListener?) {
        viewPsychicProxy?.setOnHoverListener(l)
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        viewPsychicProxy?.setOnTouchListener(l)
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        // Stored on the proxy and read back by the getter below, so both sides of the property
        // agree on the proxy's value.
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
        // Reports false while no proxy exists.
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
     * The proxy is told about the change before SeekBar updates its own focus state.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        viewPsychicProxy?.dispatchFocusEvent(this, gainFocus, direction, previouslyFocusedRect)
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    /**
     * The proxy's result is ignored and the event always continues to SeekBar, so the proxy
     * observes events but cannot stop them.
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
     * The base state comes from super; the proxy's returned array replaces it, and with no proxy
     * the base array is returned as is.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val fullState = super.onCreateDrawableState(extraSpace)
        return viewPsychicProxy?.onCreateDrawableState(this, fullState) ?: fullState
    }
}
