/*
 * Holds one process-wide animation style, DEFAULT until setSupportAnimType changes it, which
 * ButtonAnimatorUtils reads on every call to choose between plain and smooth scale animations.
 */
package com.qualeren.widget.tvwidget.utils;

public class AnimationUtils {
    /**
     * Static and unsynchronized, so a change affects every later caller in the process.
     */
    private static ViewAnimationType sSupportAnimationType =
        ViewAnimationType.DEFAULT;

    public AnimationUtils() {
    }

    public static AnimationUtils.ViewAnimationType getSupportAnimType()
    {
        return sSupportAnimationType;
    }

    public static void setSupportAnimType(AnimationUtils.ViewAnimationType paramViewAnimationType)
    {
        sSupportAnimationType = paramViewAnimationType;
    }

    public static enum ViewAnimationType
    {
        DEFAULT,
        ANIMATION_UNIT_SMOOTH;

        private ViewAnimationType()
        {
        }
    }
}
