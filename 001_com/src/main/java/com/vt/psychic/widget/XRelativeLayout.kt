/*
 * A RelativeLayout that routes its listener setters, focus-in-touch-mode flag and all dispatched
 * input events through a ViewPsychicProxy created in init. The proxy gets an IInnerView whose
 * setters call the RelativeLayout superclass directly. Listener installs therefore run layout →
 * proxy → inner view → framework. Events go to the proxy first and then to the framework, and the
 * proxy's result is discarded. The proxy also holds the hover flags and can replace the drawable
 * state. Until init runs, every call is dropped by the null-safe access, and the boolean getters
 * report false.
 */
package com.vt.psychic.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

open class XRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IView {

    // Still null while the superclass constructor calls the overridden setters.
    private val viewPsychicProxy: ViewPsychicProxy?

    init {
        // Built only after the superclass constructor returns, so any overridden setter the
        // superclass ran while applying attrs hit the null proxy and had no effect.
        viewPsychicProxy =
            ViewPsychicProxy(object : IInnerView {
                override fun getView(): View {
                    return this@XRelativeLayout
                }

                // Each inner setter needs the qualified super call, because calling the layout's
                // own setter would go back into the proxy and recurse without end.
                override fun setOnHoverListener(l: OnHoverListener?) {
                    super@XRelativeLayout.setOnHoverListener(l)
                }

                override fun setOnTouchListener(l: OnTouchListener?) {
                    super@XRelativeLayout.setOnTouchListener(l)
                }

                override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
                    super@XRelativeLayout.setOnFocusChangeListener(l)
                }

                override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
                    super@XRelativeLayout.setFocusableInTouchMode(focusableInTouchMode)
                }
            }, attrs)
    }


    override fun setOnHoverListener(l: OnHoverListener?) {
        // The framework only gets this listener if the proxy passes it on through the inner view's
        // super setter.
        viewPsychicProxy?.setOnHoverListener(l)
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        viewPsychicProxy?.setOnTouchListener(l)
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        viewPsychicProxy?.setOnFocusChangeListener(l)
    }

    /**
     * Answers from the proxy rather than from View's own stored listener, and returns null before
     * init.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return viewPsychicProxy?.getOnFocusChangeListener()
    }

    override fun setFocusableInTouchMode(focusableInTouchMode: Boolean) {
        viewPsychicProxy?.setFocusableInTouchMode(focusableInTouchMode)
    }

    override fun setHoverPsychicEnabled(enabled: Boolean) {
        viewPsychicProxy?.setHoverPsychicEnabled(enabled)
    }

    override fun getHoverPsychicEnabled(): Boolean {
        // False while the proxy does not exist yet, whatever the proxy would report.
        return viewPsychicProxy != null && viewPsychicProxy.getHoverPsychicEnabled()
    }

    override fun setHoverToFocus(hoverToFocus: Boolean) {
        viewPsychicProxy?.setHoverToFocus(hoverToFocus)
    }

    override fun getHoverToFocus(): Boolean {
        return viewPsychicProxy != null && viewPsychicProxy.getHoverToFocus()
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
        // The proxy sees the change before View.onFocusChanged, which is where the framework
        // invokes the registered OnFocusChangeListener.
        viewPsychicProxy?.dispatchFocusEvent(this, focused, direction, previouslyFocusedRect)
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The proxy's return value is ignored, so it observes the key event but only the
        // superclass decides whether it is consumed; the same holds for the three motion
        // dispatchers below.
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
        val drawableState = super.onCreateDrawableState(extraSpace)
        // This can run during superclass construction, so the null check keeps the framework state
        // then, and a null result from the proxy also falls back to it.
        if (viewPsychicProxy != null) {
            return viewPsychicProxy.onCreateDrawableState(this, drawableState) ?: drawableState
        }
        return drawableState
    }
}
