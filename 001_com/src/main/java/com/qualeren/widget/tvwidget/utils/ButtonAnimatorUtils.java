/*
 * Builds scale animations for focus gain, focus loss, and remote or touch presses on a view, and
 * starts each one immediately. The shared AnimationUtils type picks the style on every call. With
 * ANIMATION_UNIT_SMOOTH, focus-in overshoots before settling and the click and touch effects run.
 * Otherwise focus uses a plain 1.0 to 1.1 scale and the click and touch methods do nothing. The
 * focus methods return their AnimatorSet so the caller can pass it back on the next call, which
 * lets a running set be cancelled.
 */
package com.qualeren.widget.tvwidget.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class ButtonAnimatorUtils {
    private static final String TAG = "ButtonAnimatorUtils";

    private static final float FOCUS_SCALE_INIT_VALUE = 1.0f;
    private static final float FOCUS_SCALE_END_VALUE = 1.1f;
    private static final int FOCUS_SCALE_ANIMATOR_DURATION = 200;
    private static final int CLICK_ANIMATOR_DURATION = 140;
    private static final String ANIMATORE_SCALE_X = "scaleX";
    private static final String ANIMATORE_SCALE_Y = "scaleY";

    /**
     * Private and only ever set to true, by the touch methods in smooth mode. After any touch
     * method has run, the remote-click methods are skipped for the rest of the process.
     */
    private static boolean isTouchScreen = false;

    /**
     * Returns null, and starts nothing, when the view already has a StateListAnimator. Otherwise
     * it returns the newly started set, which the caller should keep and pass back on the next
     * focus or unfocus call.
     */
    public static AnimatorSet scaleFocus(View view, AnimatorSet animatorSet) {
        // getStateListAnimator exists only from API 21, so the version test must be evaluated
        // before it.
        if (Build.VERSION.SDK_INT >= 21
            && view != null
            && view.getStateListAnimator() != null) {
            return null;
        }
        // Cancelling the previous set stops two sets from driving scaleX and scaleY of the same
        // view at once.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        // Smooth path: scale grows 1.0 to 1.12 over the first 150 ms, then shrinks 1.12 to 1.1
        // from 150 to 300 ms. The set's OvershootInterpolator is applied to each of the four
        // animators.
        if(getIsShowNewAnimator()){
            ObjectAnimator animatorScalexHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X,
                new float[]{FOCUS_SCALE_INIT_VALUE, 1.12f});
            ObjectAnimator animatorScaleyHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y,
                new float[]{FOCUS_SCALE_INIT_VALUE, 1.12f});
            animatorScalexHead.setDuration(150);
            animatorScaleyHead.setDuration(150);
            ObjectAnimator animatorScalexTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X,
                new float[]{1.12f, FOCUS_SCALE_END_VALUE});
            ObjectAnimator animatorScaleyTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y,
                new float[]{1.12f, FOCUS_SCALE_END_VALUE});
            animatorScalexTail.setDuration(150);
            animatorScaleyTail.setDuration(150);
            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new OvershootInterpolator());
            animatorSet.play(animatorScalexHead).with(animatorScaleyHead);
            // The tail is started by elapsed time, not chained to the head's end. Its 150 ms delay
            // matches the head duration only because both are written as 150, so changing one
            // requires changing the other.
            animatorSet.play(animatorScalexTail).after(150);
            animatorSet.play(animatorScaleyTail).after(150);
            animatorSet.start();

        }else{
            ObjectAnimator animatorScalex = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X, new float[]{FOCUS_SCALE_INIT_VALUE, FOCUS_SCALE_END_VALUE});
            ObjectAnimator animatorScaley = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y, new float[]{FOCUS_SCALE_INIT_VALUE, FOCUS_SCALE_END_VALUE});
            animatorSet = new AnimatorSet();
            // The set duration overrides the child durations, giving a single 200 ms scale from
            // 1.0 to 1.1 on both axes.
            animatorSet.setDuration(FOCUS_SCALE_ANIMATOR_DURATION);
            animatorSet.play(animatorScalex).with(animatorScaley);
            animatorSet.start();
        }
        return animatorSet;
    }

    /**
     * Shrinks the view from 1.1 back to 1.0 over duration milliseconds, with the same null return
     * and cancel rules as scaleFocus. Both animators start at 1.1 whatever the current scale is,
     * so a view cancelled partway through growing jumps to 1.1 before it shrinks.
     */
    public static AnimatorSet scaleNoFocus(View view, int duration, AnimatorSet animatorSet) {
        if (Build.VERSION.SDK_INT >= 21
            && view != null
            && view.getStateListAnimator() != null) {
            return null;
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        ObjectAnimator animatorScalex = ObjectAnimator.ofFloat(view,
            ANIMATORE_SCALE_X, new float[]{FOCUS_SCALE_END_VALUE, FOCUS_SCALE_INIT_VALUE});
        ObjectAnimator animatorScaley = ObjectAnimator.ofFloat(view,
            ANIMATORE_SCALE_Y, new float[]{FOCUS_SCALE_END_VALUE, FOCUS_SCALE_INIT_VALUE});
        animatorSet = new AnimatorSet();
        if(getIsShowNewAnimator()){
            animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        }
        // AnimatorSet.setDuration throws IllegalArgumentException for a negative value. Zero
        // finishes the shrink on the next frame.
        animatorSet.setDuration(duration);
        animatorSet.play(animatorScalex).with(animatorScaley);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Uses ViewPropertyAnimator, which starts from the current scale and replaces any pending
     * scale animation on the view. Reversing focus mid-way therefore continues smoothly. This path
     * ignores the animation type and StateListAnimator, and a null view does nothing.
     */
    public static void viewAnimateScale(View viewItem, boolean hasFocus) {
        if (viewItem != null) {
            if (hasFocus) {
                viewItem.animate().scaleX(FOCUS_SCALE_END_VALUE).scaleY(FOCUS_SCALE_END_VALUE).
                    setDuration(FOCUS_SCALE_ANIMATOR_DURATION).start();
            } else {
                viewItem.animate().scaleX(FOCUS_SCALE_INIT_VALUE).scaleY(FOCUS_SCALE_INIT_VALUE).
                    setDuration(FOCUS_SCALE_ANIMATOR_DURATION).start();
            }
        }
    }

    /**
     * Press half of a remote click, from the focused 1.1 down to 1.02 in 140 ms, to be followed by
     * animatorForClickUp. No set is returned, so the caller cannot cancel it if a focus animation
     * on the same view starts.
     */
    public static void animatorForClickDown(View view){
        if(getIsShowNewAnimator() && !isTouchScreen){
            ObjectAnimator animatorScaleXClickDownAnimatorHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X, new float[]{1.1f, 1.02f});
            ObjectAnimator animatorScaleYClickDownAnimatorHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y, new float[]{1.1f, 1.02f});

            animatorScaleXClickDownAnimatorHead.setDuration(CLICK_ANIMATOR_DURATION);
            animatorScaleYClickDownAnimatorHead.setDuration(CLICK_ANIMATOR_DURATION);
            AnimatorSet clickDownAnimatorSet = new AnimatorSet();
            clickDownAnimatorSet.play(animatorScaleXClickDownAnimatorHead)
                .with(animatorScaleYClickDownAnimatorHead);
            clickDownAnimatorSet.start();
        }
    }

    public static void animatorForClickUp(View view){

        // The release is shorter than the press: 60 ms back up to 1.1, against 140 ms down.
        if(getIsShowNewAnimator() && !isTouchScreen){
            ObjectAnimator animatorScaleXClickUpAnimatorTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X, new float[]{1.02f, 1.1f});
            ObjectAnimator animatorScaleYClickUpAnimatorTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y, new float[]{1.02f, 1.1f});
            animatorScaleXClickUpAnimatorTail.setDuration(60);
            animatorScaleYClickUpAnimatorTail.setDuration(60);
            AnimatorSet clickUpAnimatorSet = new AnimatorSet();
            clickUpAnimatorSet.play(animatorScaleXClickUpAnimatorTail)
                .with(animatorScaleYClickUpAnimatorTail);
            clickUpAnimatorSet.start();
        }
    }

    /**
     * Runs the press and release as one set: shrink 1.1 to 1.02 from time 0, then grow 1.02 to 1.1
     * scheduled 140 ms after start.
     */
    public static void clickAnimationForClick(View view, int duration){
        if(getIsShowNewAnimator() && !isTouchScreen){
            ObjectAnimator animatorScaleXClickDownAnimatorHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X, new float[]{1.1f, 1.02f});
            ObjectAnimator animatorScaleYClickDownAnimatorHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y, new float[]{1.1f, 1.02f});

            animatorScaleXClickDownAnimatorHead.setDuration(CLICK_ANIMATOR_DURATION);
            animatorScaleYClickDownAnimatorHead.setDuration(CLICK_ANIMATOR_DURATION);

            ObjectAnimator animatorScaleXClickUpAnimatorTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X, new float[]{1.02f, 1.1f});
            ObjectAnimator animatorScaleYClickUpAnimatorTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y, new float[]{1.02f, 1.1f});
            animatorScaleXClickUpAnimatorTail.setDuration(60);
            animatorScaleYClickUpAnimatorTail.setDuration(60);

            AnimatorSet clickAnimatorSet = new AnimatorSet();
            clickAnimatorSet.play(animatorScaleXClickDownAnimatorHead)
                .with(animatorScaleYClickDownAnimatorHead);
            clickAnimatorSet.play(animatorScaleXClickUpAnimatorTail).after(CLICK_ANIMATOR_DURATION);
            clickAnimatorSet.play(animatorScaleYClickUpAnimatorTail).after(CLICK_ANIMATOR_DURATION);
            // Overrides both child durations. With duration 200, the shrink and the grow each take
            // 200 ms instead of 140 and 60.
            clickAnimatorSet.setDuration(duration);
            clickAnimatorSet.start();
        }
    }

    /**
     * Touch press shrinks the view below its resting size, 1.0 to 0.92 in 140 ms. The touch flag
     * is set only when smooth mode is active.
     */
    public static void animatorForTouchDown(View view){
        if(getIsShowNewAnimator()){
            isTouchScreen = true;
            ObjectAnimator animatorScaleXClickDownAnimatorHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X, new float[]{1.0f, 0.92f});
            ObjectAnimator animatorScaleYClickDownAnimatorHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y, new float[]{1.0f, 0.92f});
            animatorScaleXClickDownAnimatorHead.setDuration(CLICK_ANIMATOR_DURATION);
            animatorScaleYClickDownAnimatorHead.setDuration(CLICK_ANIMATOR_DURATION);
            AnimatorSet clickDownAnimatorSet = new AnimatorSet();
            clickDownAnimatorSet.play(animatorScaleXClickDownAnimatorHead)
                .with(animatorScaleYClickDownAnimatorHead);
            clickDownAnimatorSet.start();
        }
    }

    /**
     * Touch release restores 0.92 to 1.0 in 60 ms and also marks the device as touch-driven.
     */
    public static void animatorForTouchUp(View view){
        if(getIsShowNewAnimator()){
            isTouchScreen = true;
            ObjectAnimator animatorScaleXClickUpAnimatorTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X, new float[]{0.92f, 1.0f});
            ObjectAnimator animatorScaleYClickUpAnimatorTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y, new float[]{0.92f, 1.0f});
            animatorScaleXClickUpAnimatorTail.setDuration(60);
            animatorScaleYClickUpAnimatorTail.setDuration(60);
            AnimatorSet clickUpAnimatorSet = new AnimatorSet();
            clickUpAnimatorSet.play(animatorScaleXClickUpAnimatorTail)
                .with(animatorScaleYClickUpAnimatorTail);
            clickUpAnimatorSet.start();
        }
    }

    /**
     * Touch counterpart of clickAnimationForClick, scaling around 1.0 instead of 1.1. It has the
     * same time-based scheduling of the release and the same override of child durations by
     * duration.
     */
    public static void clickAnimationForTouch(View view, int duration){
        if(getIsShowNewAnimator()){
            isTouchScreen = true;
            ObjectAnimator animatorScaleXClickDownAnimatorHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X, new float[]{1.0f, 0.92f});
            ObjectAnimator animatorScaleYClickDownAnimatorHead = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y, new float[]{1.0f, 0.92f});
            animatorScaleXClickDownAnimatorHead.setDuration(CLICK_ANIMATOR_DURATION);
            animatorScaleYClickDownAnimatorHead.setDuration(CLICK_ANIMATOR_DURATION);

            ObjectAnimator animatorScaleXClickUpAnimatorTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_X, new float[]{0.92f, 1.0f});
            ObjectAnimator animatorScaleYClickUpAnimatorTail = ObjectAnimator.ofFloat(view,
                ANIMATORE_SCALE_Y, new float[]{0.92f, 1.0f});
            animatorScaleXClickUpAnimatorTail.setDuration(60);
            animatorScaleYClickUpAnimatorTail.setDuration(60);

            AnimatorSet clickAnimatorSet = new AnimatorSet();
            clickAnimatorSet.play(animatorScaleXClickDownAnimatorHead)
                .with(animatorScaleYClickDownAnimatorHead);
            clickAnimatorSet.play(animatorScaleXClickUpAnimatorTail).after(CLICK_ANIMATOR_DURATION);
            clickAnimatorSet.play(animatorScaleYClickUpAnimatorTail).after(CLICK_ANIMATOR_DURATION);
            clickAnimatorSet.setDuration(duration);
            clickAnimatorSet.start();
        }
    }
    /**
     * Read on every call, so a change to the shared type applies to the next animation started.
     */
    private static boolean getIsShowNewAnimator(){
        return AnimationUtils.getSupportAnimType() == AnimationUtils.ViewAnimationType.ANIMATION_UNIT_SMOOTH;
    }
}
