/*
 * Wraps a platform FrameLayout so that its hover, touch and focus-change listener setters, hover
 * and focus options, input events and drawable state are all handled through a ViewPsychicProxy
 * built from the layout's attrs. An IInnerView supplies the proxy with this layout and the base
 * FrameLayout setters. Each dispatch override lets the proxy look at the event first and then
 * returns FrameLayout's result, so the proxy cannot stop or consume it. Before the proxy is
 * assigned, setters are ignored and getters yield null or false.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

open class XFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), IView {
    // Still null while the super constructor calls the overridden methods below
    private val viewPsychicProxy: ViewPsychicProxy? = ViewPsychicProxy(object : IInnerView {
        override fun getView(): View {
            return this@XFrameLayout
        }

        override fun setOnHoverListener(l: OnHoverListener?) {
            super@XFrameLayout.setOnHoverListener(l)
        }

        override fun setOnTouchListener(l: OnTouchListener?) {
            super@XFrameLayout.setOnTouchListener(l)
        }

        override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
            super@XFrameLayout.setOnFocusChangeListener(l)
        }

        override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
            super@XFrameLayout.setFocusableInTouchMode(focusableInTouchMode)
        }
    }, attrs)

    /**
     * Listener goes to the proxy, not to FrameLayout; a call before the proxy exists is lost.
     */
    override fun setOnHoverListener(l: OnHoverListener?) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.setOnHoverListener(l)
        }
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.setOnTouchListener(l)
        }
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.setOnFocusChangeListener(l)
        }
    }

    /**
     * Read from the proxy, so null when the proxy is missing.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return viewPsychicProxy?.getOnFocusChangeListener()
    }

    override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.setFocusableInTouchMode(focusableInTouchMode)
        }
    }

    /**
     * The proxy keeps this state; the matching getter answers false without it.
     */
    override fun setHoverPsychicEnabled(enabled: Boolean) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.setHoverPsychicEnabled(enabled)
        }
    }

    override fun getHoverPsychicEnabled(): Boolean {
        return viewPsychicProxy?.getHoverPsychicEnabled() ?: false
    }

    override fun setHoverToFocus(hoverToFocus: Boolean) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.setHoverToFocus(hoverToFocus)
        }
    }

    override fun getHoverToFocus(): Boolean {
        return viewPsychicProxy?.getHoverToFocus() ?: false
    }

    override fun setOnHoverPsychicListener(l: IView.OnHoverPsychicListener?) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.setOnHoverPsychicListener(l)
        }
    }

    override fun setOnFocusChangePsychicListener(l: IView.OnFocusChangePsychicListener?) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.setOnFocusChangePsychicListener(l)
        }
    }

    /**
     * Proxy is informed before FrameLayout's own focus handling runs.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.dispatchFocusEvent(this, focused, direction, previouslyFocusedRect)
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    /**
     * As a ViewGroup this also runs for events headed to child views, so the proxy sees them
     * before the children do; its return value is ignored here and in the dispatch methods below.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.dispatchKeyEvent(this, event)
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.dispatchTouchEvent(this, event)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.dispatchGenericMotionEvent(this, event)
        }
        return super.dispatchGenericMotionEvent(event)
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.dispatchHoverEvent(this, event)
        }
        return super.dispatchHoverEvent(event)
    }

    /**
     * Proxy may swap in its own state array; null keeps FrameLayout's.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val states = super.onCreateDrawableState(extraSpace)
        return if (null != viewPsychicProxy) {
            val customState = viewPsychicProxy.onCreateDrawableState(this, states)
            // Exits onCreateDrawableState at once with the proxy's array.
            if (null != customState) return customState
            states
        } else states
    }
}
