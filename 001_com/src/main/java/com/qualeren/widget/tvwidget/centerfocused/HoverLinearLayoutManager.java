/*
 * A LinearLayoutManager that ignores requests to bring a hovered child into view, so hover focus
 * leaves the list still. Requests for children that are not hovered scroll as usual.
 */
package com.qualeren.widget.tvwidget.centerfocused;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 获得hover焦点时不进行滚动的LinearLayoutManager
 */

public class HoverLinearLayoutManager extends LinearLayoutManager {

    public HoverLinearLayoutManager(Context context) {
        super(context);
    }

    public HoverLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public HoverLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        // A false result tells RecyclerView the rectangle request made no scroll.
        if (child.isHovered()) {
            return false;
        }
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }
}
