/*
 * A focus holder that scrolls only when the focused item is near an edge, so that a full
 * neighbouring slot stays visible beside it. Scroll values are zero when the item is away from
 * both edges.
 */
package com.qualeren.widget.tvwidget.centerfocused;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 将放大了的view自动滚动到可见区域
 */

public class HiSecondFocusedHolder extends BaseFocusedHolder {
    // 获焦View放大后，主动多滚一点，避免view被截断
    private int mOffsetX = 3;
    private int mOffsetY = 3;
    public HiSecondFocusedHolder(RecyclerView parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    protected int[] getScrollAmount(RecyclerView recyclerView, View v) {
        int[] amount = new int[2];
        int childLeft = v.getLeft() - v.getScrollX();
        int childTop = v.getTop() - v.getScrollY();

        // RecyclerView children carry RecyclerView.LayoutParams, which extends MarginLayoutParams;
        // margins are added only when params are present.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        int width = v.getWidth();
        int height = v.getHeight();
        int childWidth = width;
        int childHeight = height;
        if (marginLayoutParams != null) {
            childWidth = childWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            childHeight = childHeight + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
        }

        // Start and end padding equal left and right padding in a left-to-right layout.
        int paddingLeft = recyclerView.getPaddingStart();
        int paddingTop = recyclerView.getPaddingTop();

        int rvRight = recyclerView.getWidth() - recyclerView.getPaddingEnd();
        int rvBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();

        int scrollX = 0;
        int scrollY = 0;

        // 靠近边缘时滚动，为相邻的View留出位置
        if (childLeft >= (rvRight - childWidth - width)) {
            // Example: a 1000 px list with no padding, width 200 and 10 px margins gives
            // childWidth 220. An item at left 600 passes the 580 limit, so it scrolls 600 - 1000 +
            // 220 + 200 + 3 = 23 and lands at 577.
            scrollX = childLeft - rvRight + childWidth + width + mOffsetX;
        } else if (childLeft <= (paddingLeft + childWidth)) {
            // Example with the same sizes: an item at left 100 is within 220 of the start, so it
            // scrolls 100 - 220 - 3 = -123 and lands at 223.
            scrollX = childLeft - paddingLeft - childWidth - mOffsetX;
        }
        if (childTop >= (rvBottom - childHeight - height)) {
            scrollY = childTop - rvBottom + childHeight + height + mOffsetY;
        } else if (childTop <= (paddingTop + childHeight)) {
            scrollY = childTop - paddingTop - childHeight - mOffsetY;
        }
        amount[0] = scrollX;
        amount[1] = scrollY;
        return amount;
    }
}
