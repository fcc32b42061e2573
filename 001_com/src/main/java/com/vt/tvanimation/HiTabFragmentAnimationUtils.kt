/*
 * Swaps the fragment in one container with a direction-dependent animation and returns the index
 * the caller should keep as its current one.
 */
package com.vt.tvanimation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun FragmentManager.switchFragment(
    current: Int,
    next: Int,
    viewId: Int,
    nextFragment: Fragment
): Int {
    // Choosing the tab already shown builds no transaction, so the fragment is not replaced.
    if (current == next) {
        return current
    }
    val transaction = beginTransaction()
    // Moving forward plays the open animations, moving back the close ones
    if (current < next) {
        transaction.setCustomAnimations(R.animator.hitv_tab_open_enter_animator, R.animator.hitv_tab_open_exit_animator,
            R.animator.hitv_tab_close_enter_animator, R.animator.hitv_tab_close_exit_animator)
    } else {
        transaction.setCustomAnimations(R.animator.hitv_tab_close_enter_animator, R.animator.hitv_tab_close_exit_animator,
            R.animator.hitv_tab_open_enter_animator, R.animator.hitv_tab_open_exit_animator)
    }
    transaction.replace(viewId, nextFragment)
    transaction.commit()
    // When the indexes differ the result is always next, e.g. switching 2 to 0 returns 0.
    return next
}
