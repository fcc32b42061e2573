/*
 * Wraps a platform EditText so that its hover, touch and focus-change listener setters, hover and
 * focus flags, input events and drawable state are all routed through a ViewPsychicProxy made from
 * the view's attrs. An IInnerView gives the proxy this view and the base EditText setters. In
 * every dispatch override the proxy sees the event first, but the value returned is always the one
 * from EditText. While the proxy field is unassigned, setters are no-ops and getters fall back to
 * null or false.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

open class XEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    EditText(context, attrs, defStyleAttr), IView {
    // Still null while the super constructor calls the overridden methods below
    private val viewPsychicProxy: ViewPsychicProxy? = ViewPsychicProxy(object : IInnerView {
        override fun getView(): View {
            return this@XEditText
        }

        override fun setOnHoverListener(l: OnHoverListener?) {
            super@XEditText.setOnHoverListener(l)
        }

        override fun setOnTouchListener(l: OnTouchListener?) {
            super@XEditText.setOnTouchListener(l)
        }

        override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
            super@XEditText.setOnFocusChangeListener(l)
        }

        override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
            super@XEditText.setFocusableInTouchMode(focusableInTouchMode)
        }
    }, attrs)

    /**
     * Stores the listener through the proxy instead of on EditText; before the proxy exists
     * nothing is stored.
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
     * Comes from the proxy, so it is null whenever the proxy is absent.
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
     * These flags live in the proxy; their getters return false until it is assigned.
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
     * The proxy is notified before EditText handles the focus change itself.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (null != viewPsychicProxy) {
            viewPsychicProxy.dispatchFocusEvent(this, focused, direction, previouslyFocusedRect)
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    /**
     * Whatever the proxy returns is ignored; EditText's own result decides handling, and the
     * touch, generic motion and hover methods below do the same.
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
     * Uses the proxy's array when it returns one, otherwise EditText's own states.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val states = super.onCreateDrawableState(extraSpace)
        return if (null != viewPsychicProxy) {
            val customState = viewPsychicProxy.onCreateDrawableState(this, states)
            // This return leaves onCreateDrawableState directly with the proxy's array.
            if (null != customState) return customState
            states
        } else states
    }
}
