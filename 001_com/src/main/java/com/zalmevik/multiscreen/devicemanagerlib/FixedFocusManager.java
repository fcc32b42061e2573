/*
 * A layout manager for focus-driven lists that turns each focus change into a smooth scroll
 * through its own CenterScroller. onRequestChildFocus takes over focus moves unless the child is
 * hovered or the air mouse is open, and smoothScrollToPosition is routed the same way.
 * CenterScroller chooses the offset from focusType. TYPE_CENTER lines up the target's centre with
 * the list's centre, while TYPE_UP_DOWN scrolls by a fixed margin only at the first or last
 * visible item. The scroll speed comes from millisecondsPerInch.
 */
package com.zalmevik.multiscreen.devicemanagerlib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.baselibrary.R;
import com.gallemex.hoverlibrary.HoverLinearLayoutManager;
import com.gallemex.hoverlibrary.util.Common;

public class FixedFocusManager extends HoverLinearLayoutManager {

    private static final String TAG = "FixedFocusManager";

    enum FocusType {
        TYPE_CENTER,
        TYPE_UP_DOWN
    }

    private FocusType focusType = FocusType.TYPE_CENTER;

    /**
     * Holds a dimension resource id, not pixels, and so does marginBottom; both are resolved with
     * getDimensionPixelOffset at scroll time. setFocusUpDownMargin also takes ids.
     */
    private int marginTopDimen = R.dimen.d51dp;

    private int marginBottom = R.dimen.d51dp;

    private Context context;

    // 数值越大 滑动效果越慢
    private float millisecondsPerInch = 25F;

    /**
     * True only while smoothScrollToCenter is inside startSmoothScroll, so a focus request raised
     * during that call takes the default path instead of starting a nested scroll.
     */
    private boolean isScrolling;

    public FixedFocusManager(Context context) {
        super(context);
        this.context = context;
    }

    public FixedFocusManager setFocusType(FocusType focusType) {
        this.focusType = focusType;
        return this;
    }

    public FixedFocusManager setScrollSpeed(float millisecondsPerInch) {
        this.millisecondsPerInch = millisecondsPerInch;
        return this;
    }

    public FixedFocusManager setFocusUpDownMargin(int marginTop, int marginBottom) {
        this.marginTopDimen = marginTop;
        this.marginBottom = marginBottom;
        return this;
    }

    public void smoothScrollToCenter(int position) {
        isScrolling = true;
        CenterScroller centerSmoothScroller = new CenterScroller(context);
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
        isScrolling = false;
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        // Every smooth scroll request, not only the ones driven by focus, goes through
        // CenterScroller and so follows focusType.
        smoothScrollToCenter(position);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        // Returning true marks the focus request as handled, so RecyclerView skips its own
        // scroll-into-view. Hovered children and air-mouse mode get the superclass's default
        // behaviour.
        if (!isScrolling && !child.isHovered() && !Common.isAirMouseOpen()) {
            Log.i(TAG, "onRequestChildFocus");
            smoothScrollToCenter(getPosition(child));
            return true;
        } else {
            return super.onRequestChildFocus(parent, state, child, focused);
        }
    }

    private class CenterScroller extends LinearSmoothScroller {

        public CenterScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            if (focusType == FocusType.TYPE_CENTER) {
                // Example: a box from 0 to 1000 and a view from 700 to 900 have centres at 500 and
                // 800. The method returns -300, and the view moves up 300 px into the middle.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            } else if (focusType == FocusType.TYPE_UP_DOWN) {
                // A positive result moves the view toward the end by that many pixels. So a target
                // that is the first visible item gets the top margin as space above it, and the
                // last visible one moves up by the bottom margin. Any other position falls through
                // to the default minimal fit.
                int firstVisibleItem = findFirstVisibleItemPosition();
                int endVisibleItem = findLastVisibleItemPosition();
                int targetPos = getTargetPosition();
                if (targetPos == firstVisibleItem) {
                    return context.getResources().getDimensionPixelOffset(marginTopDimen);
                } else if (targetPos == endVisibleItem) {
                    return context.getResources().getDimensionPixelOffset(marginBottom) * -1;
                }
            }
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            Log.i(TAG, "calculateSpeedPerPixel");
            // Gives milliseconds per pixel: 25 at 320 dpi is 0.078 ms per pixel, about 78 ms for
            // 1000 px, which is the same physical speed at any density.
            return millisecondsPerInch / (float) displayMetrics.densityDpi;
        }

    }

}
