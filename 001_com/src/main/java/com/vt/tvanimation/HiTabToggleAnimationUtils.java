/*
 * Plays tab focus-change animations on a view. Four entry points pick one of four animator
 * resources, for leaving or showing when focus moves right or left. Each one cancels the caller's
 * still-running animator, inflates a fresh one through getAnimator, starts it and returns it. The
 * caller can then pass it back on the next call so it is stopped before the new one begins.
 */
package com.vt.tvanimation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HiTabToggleAnimationUtils {
    private static final String TAG = "TabToggleAnimationUtils";

    public static Animator focusRightLeaveAnimation(View target, AnimatorListenerAdapter adaptor, Animator currentRunningAnimator) {
        // With a null target nothing is cancelled or started and null is returned, so callers must
        // null-check the result.
        if(target == null) {
            return null;
        }
        // The earlier animator is cancelled first so that two animators never drive the same view
        // at once.
        if(currentRunningAnimator!=null && currentRunningAnimator.isRunning()) {
            currentRunningAnimator.cancel();
        }
        Animator animator = getAnimator(target, R.animator.hitv_tab_open_exit_animator, adaptor);
        animator.start();
        return animator;
    }

    public static Animator focusRightShowAnimation(View target, AnimatorListenerAdapter adaptor, Animator currentRunningAnimator) {
        if(target == null) {
            return null;
        }
        if(currentRunningAnimator!=null && currentRunningAnimator.isRunning()) {
            currentRunningAnimator.cancel();
        }
        Animator animator = getAnimator(target, R.animator.hitv_tab_open_enter_animator, adaptor);
        animator.start();
        return animator;
    }

    public static Animator focusLeftLeaveAnimation(View target, AnimatorListenerAdapter adaptor, Animator currentRunningAnimator) {
        if(target == null) {
            return null;
        }
        if(currentRunningAnimator!=null && currentRunningAnimator.isRunning()) {
            currentRunningAnimator.cancel();
        }
        Animator animator = getAnimator(target, R.animator.hitv_tab_close_exit_animator, adaptor);
        animator.start();
        return animator;
    }

    public static Animator focusLeftShowAnimation(View target, AnimatorListenerAdapter adaptor, Animator currentRunningAnimator) {
        if(target == null) {
            return null;
        }
        if(currentRunningAnimator!=null && currentRunningAnimator.isRunning()) {
            currentRunningAnimator.cancel();
        }
        Animator animator = getAnimator(target, R.animator.hitv_tab_close_enter_animator, adaptor);
        animator.start();
        return animator;
    }

    /**
     * Inflates a new Animator from the resource on every call, attaches the optional listener and
     * binds the animator to the target; the caller starts it.
     */
    private static Animator getAnimator(View target, int animatorResId, AnimatorListenerAdapter adaptor) {
        Animator animator = AnimatorInflater.loadAnimator(target.getContext(), animatorResId);
        if(adaptor != null){
            animator.addListener(adaptor);
        }
        animator.setTarget(target);
        return animator;
    }

}
