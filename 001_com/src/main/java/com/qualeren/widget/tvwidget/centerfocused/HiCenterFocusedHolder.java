/*
 * A focus holder that scrolls the list so the focused item's centre lands on the centre of the
 * RecyclerView's padded content area, on both axes.
 */
package com.qualeren.widget.tvwidget.centerfocused;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * select view at the center of parent
 */

public class HiCenterFocusedHolder extends BaseFocusedHolder {
    public HiCenterFocusedHolder(RecyclerView parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    protected int[] getScrollAmount(RecyclerView recyclerView, View v) {
        int[] amount = new int[2];
        int paddingLeft = recyclerView.getPaddingLeft();
        int paddingTop = recyclerView.getPaddingTop();
        int rvRight = recyclerView.getWidth() - recyclerView.getPaddingRight();
        int rvBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        int childLeft = v.getLeft() - v.getScrollX();
        int childTop = v.getTop() - v.getScrollY();
        int childWidth = v.getWidth();
        int childHeight = v.getHeight();
        // Adding the start padding to the content end gives twice the content centre, so halving
        // it below yields the centre.
        int itemPaddingX = rvRight + paddingLeft;
        int itemPaddingY = rvBottom + paddingTop;
        // Example: a 1000 px list with no padding and an item at left 700, width 200 gives 700 +
        // (200 - 1000)/2 = 300, which moves the item's centre from 800 to 500.
        int scrollX = childLeft + (childWidth - itemPaddingX) / 2;
        int scrollY = childTop + (childHeight - itemPaddingY) / 2;
        amount[0] = scrollX;
        amount[1] = scrollY;

        return amount;
    }
}
