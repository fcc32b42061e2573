/*
 * A linear RecyclerView layout manager that refuses to scroll a child into view while that child
 * or anything inside it is hovered.
 */
package com.gallemex.hoverlibrary;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HoverLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "HoverLinearLayoutManager";

    public HoverLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child,
                                                 Rect rect, boolean immediate, boolean focusedChildVisible) {
        // Returning false tells RecyclerView that no scroll was made, so a hovered item stays
        // where it is instead of moving to show the requested rectangle.
        if (isHovered(child)) return false;
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate,
                focusedChildVisible);
    }

    /**
     * Depth-first search that checks the view itself, then recurses into each child of a ViewGroup
     * and stops at the first hovered one; null counts as not hovered.
     */
    public boolean isHovered(View view) {
        if (view == null) return false;

        boolean isHover = view.isHovered();
        if (isHover) return true;

        if (view instanceof ViewGroup) {
            ViewGroup childs = (ViewGroup) view;
            int count = childs.getChildCount();
            for (int i = 0 ; i < count; i++) {
                View child = childs.getChildAt(i);
                if(isHovered(child)){
                    return true;
                }
            }
        }
        // Reaching here means nothing in the subtree was hovered, so this is always false.
        return isHover;
    }
}
