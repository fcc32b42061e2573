package com.vt.psychic.widget

import android.view.View

/**
 * Lets a wrapper forward focus, touch and hover setup to an inner view with the same calls View
 * offers.
 */
internal interface IInnerView {

    /**
     * Return the [View] object of these inner view object.
     */
    fun getView(): View

    /**
     * @see View.setFocusableInTouchMode
     */
    fun setFocusableInTouchMode(focusableInTouchMode: Boolean)

    /**
     * @see View.setOnFocusChangeListener
     */
    fun setOnFocusChangeListener(l: View.OnFocusChangeListener?)

    /**
     * @see View.setOnTouchListener
     */
    fun setOnTouchListener(l: View.OnTouchListener?)

    /**
     * @see View.setOnHoverListener
     */
    fun setOnHoverListener(l: View.OnHoverListener?)

}
