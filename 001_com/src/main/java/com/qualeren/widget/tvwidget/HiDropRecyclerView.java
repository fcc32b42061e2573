/*
 * Replaces D-pad up and down focus moves in a list with its own handling. It finds the next item,
 * focuses it and scrolls so the item's center sits at 3/8 of the list height when moving up, or
 * 5/8 when moving down.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

@Deprecated
public class HiDropRecyclerView extends RecyclerView {

    private final int ZERO = 0;
    private final int THREE = 3;
    private final int EIGHT = 8;
    private final int FIVE = 5;
    private final int TWO = 2;


    public HiDropRecyclerView(Context context) {
        super(context);
    }

    public HiDropRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HiDropRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The focused child is captured before super handles the key, so the search below starts
        // from the item that was focused before this key press.
        View focusedView = getFocusedChild();
        boolean value = super.dispatchKeyEvent(event);
        if (focusedView == null)
            return value;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View nextFocusView;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    nextFocusView = FocusFinder.getInstance().findNextFocus(this, focusedView, View.FOCUS_UP);
                    if (nextFocusView != null) {
                        nextFocusView.requestFocus();
                        // Example with height 800: a view with bottom 200 and height 100 has its
                        // center at 150. 300 - 150 gives 150, and scrolling by -150 moves that
                        // center down to 300.
                        int scrollHeight = THREE * getHeight() / EIGHT - (nextFocusView.getBottom() - nextFocusView.getHeight()/TWO);
                        smoothScrollBy(ZERO, -scrollHeight);
                    } else {
                        // When no view lies in that direction, the result from super is returned
                        // unchanged.
                        return value;
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    nextFocusView = FocusFinder.getInstance().findNextFocus(this, focusedView, View.FOCUS_DOWN);
                    if (nextFocusView != null) {
                        nextFocusView.requestFocus();
                        // Example with height 800: top 600 and height 100 put the center at 650.
                        // 650 - 500 gives 150, so scrolling down 150 brings the center to 500.
                        int scrollHeight = (nextFocusView.getTop() + nextFocusView.getHeight()/TWO) - FIVE * getHeight() / EIGHT;
                        smoothScrollBy(ZERO, scrollHeight);
                    } else {
                        return value;
                    }
                    return true;
                default:
                    break;
            }
        }
        return value;
    }
}
