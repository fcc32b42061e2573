/*
 * A GridLayoutManager that refuses RecyclerView's request to bring a child into view when that
 * child is hovered. This keeps pointer hover from scrolling the grid, and every other request goes
 * to the normal grid behaviour.
 */
package com.qualeren.widget.tvwidget.centerfocused;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 获得hover焦点时不进行滚动的GridLayoutManager
 */

public class HoverGridLayoutManager extends GridLayoutManager {

    public HoverGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HoverGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public HoverGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        // Returning false reports that no scroll was made, and the list stays where it is.
        if (child.isHovered()) {
            return false;
        }
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }
}
