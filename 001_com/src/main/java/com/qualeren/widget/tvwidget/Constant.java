/*
 * Holds the drawable state sets that the switch widgets use to match checked, focused and hovered
 * states.
 */
package com.qualeren.widget.tvwidget;

class Constant {
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public static int[] FOCUS_ON_SET = {android.R.attr.state_focused, android.R.attr.state_checked};
    /**
     * A negated attribute requires that state to be absent, so this set means focused and not
     * checked.
     */
    public static int[] FOCUS_OFF_SET = {android.R.attr.state_focused, -android.R.attr.state_checked};
    public static int[] HOVER_ON_SET = {android.R.attr.state_hovered, android.R.attr.state_checked};
    public static int[] HOVER_OFF_SET = {android.R.attr.state_hovered, -android.R.attr.state_checked};
    public static int[] NORMAL_ON_SET = {android.R.attr.state_checked};
    public static int[] NORMAL_OFF_SET = {-android.R.attr.state_checked};

}
