package com.vt.psychic.widget

import android.view.View

/**
 * Views implementing this report focus and hover changes along with the action and source behind
 * them; each setter takes one listener, or null to remove it.
 */
interface IView {

    fun getHoverToFocus(): Boolean

    fun setHoverToFocus(hoverToFocus: Boolean)

    fun getHoverPsychicEnabled(): Boolean

    fun setHoverPsychicEnabled(enabled: Boolean)

    /**
     * Register a callback to be invoked when the focus state of this view changed depending on the trigger action.
     *
     * @param l The callback that will run.
     */
    fun setOnFocusChangePsychicListener(l: OnFocusChangePsychicListener?)

    /**
     * Register a callback to be invoked when the hover state of this view changed depending on the trigger action.
     *
     * @param l The callback that will run.
     */
    fun setOnHoverPsychicListener(l: OnHoverPsychicListener?)

    /**
     * Action when the focus of this View get an update.
     * @see .setOnFocusChangePsychicListener
     */
    enum class FocusAction {
        // onFocusChange declares this parameter nullable, so listeners must handle null as well as
        // ACTION_NONE.
        ACTION_ENTER_HOVER,
        ACTION_ENTER_TOUCHSCREEN,
        ACTION_ENTER_KEY,
        ACTION_EXIT_PRESS,
        ACTION_EXIT_HOVER,
        ACTION_SYSTEM,
        ACTION_NONE
    }

    /**
     * Source that triggered an event.
     */
    enum class EventSource {
        /**
         * onHover takes this as non-null, unlike its hover action, so listeners always get one of
         * these three values.
         */
        SIMULATE,
        SYSTEM,
        NONE
    }

    /**
     * Action when the hover event of this View instance.
     * @see OnHoverPsychicListener.onHover
     */
    enum class HoverAction {
        /**
         * onHover takes a nullable HoverAction, so listeners must handle null as well as
         * ACTION_NONE.
         */
        ACTION_ENTER,
        ACTION_MOVE,
        ACTION_PRESS,
        ACTION_EXIT,
        ACTION_NONE
    }

    /**
     * Call-back invoked when the focus state of a view changed.
     *
     */
    interface OnFocusChangePsychicListener {

        /**
         * Called when the focus state of a view has changed.
         *
         * @param v        The view whose state has changed.
         * @param hasFocus The new focus state.
         * @param action   The action of the View, must be one of [FocusAction]
         */
        fun onFocusChange(v: View?, hasFocus: Boolean, action: FocusAction?)
    }

    /**
     * Call-back invoked when the hover state of a view changed.
     *
     */
    interface OnHoverPsychicListener {

        /**
         * Called when the hover state of a view has changed.
         *
         * @param v           The view whose state has changed.
         * @param hoverAction The hover action of the view.
         * @param eventSource The event source of this action triggered.
         */
        fun onHover(v: View?, hoverAction: HoverAction?, eventSource: EventSource)
    }
}
