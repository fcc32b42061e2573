/*
 * Wraps a platform Button so that its hover, touch and focus-change listener setters, hover and
 * focus options, input events and drawable state all pass through one ViewPsychicProxy built from
 * the view's attrs. The proxy receives an IInnerView that hands it this view and the base Button
 * setters. Each dispatch method shows the event to the proxy first, then returns the base result,
 * so the proxy observes input but never decides whether it is consumed. Until the field is
 * assigned, setters do nothing and getters return null or false.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button

open class XButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Button(context, attrs, defStyleAttr), IView {
    // Still null while the super constructor calls the overridden methods below
    private val viewPsychicProxy: ViewPsychicProxy? = ViewPsychicProxy(object : IInnerView {
        override fun getView(): View {
            return this@XButton
        }

        override fun setOnHoverListener(l: OnHoverListener?) {
            super@XButton.setOnHoverListener(l)
        }

        override fun setOnTouchListener(l: OnTouchListener?) {
            super@XButton.setOnTouchListener(l)
        }

        override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
            super@XButton.setOnFocusChangeListener(l)
        }

        override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
            super@XButton.setFocusableInTouchMode(focusableInTouchMode)
        }
    }, attrs)

    /**
     * The listener is handed to the proxy, not to Button; a call made before the proxy exists is
     * dropped.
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
     * Answered by the proxy alone, so this returns null until the proxy is built.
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
     * Psychic hover state is held only in the proxy; the getter reports false while it is absent.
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
     * The proxy hears about the focus change before super.onFocusChanged runs.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.dispatchFocusEvent(this, focused, direction, previouslyFocusedRect)
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    /**
     * The proxy's return value is discarded, so only Button's answer says whether the key was
     * handled; touch, generic motion and hover below follow the same order.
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
     * A non-null array from the proxy replaces the states Button built; null, or no proxy, keeps
     * Button's states.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val states = super.onCreateDrawableState(extraSpace)
        return if (null != viewPsychicProxy) {
            val customState = viewPsychicProxy.onCreateDrawableState(this, states)
            customState ?: states
        } else states
    }
}
