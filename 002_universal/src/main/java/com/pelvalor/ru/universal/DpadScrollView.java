/*
 * A ScrollView that, whenever a descendant takes focus, posts a deferred scroll to bring that view
 * into sight with a margin above and below. Repeated focus changes before the post runs collapse
 * into one scroll to the latest view.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

final class DpadScrollView extends ScrollView {
    private final int focusMargin;
    private View pendingFocus;

    DpadScrollView(Context context) {
        super(context);
        // 20 dp converted to pixels and at least 1, for example 30 px at density 1.5.
        focusMargin = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 20));
        setFillViewport(true);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        revealFocused(focused);
    }

    void revealFocused(View focused) {
        pendingFocus = focused;
        // Dropping the queued runnable first means only the most recently focused view is
        // revealed.
        removeCallbacks(revealFocus);
        post(revealFocus);
    }

    // Scrolls the focused view into sight with some margin above and below it.
    private final Runnable revealFocus = new Runnable() {
        @Override public void run() {
            View target = pendingFocus;
            pendingFocus = null;
            // The view may have been removed or re-parented before the post ran, so only current
            // descendants are scrolled to.
            if (target == null || !isDescendant(target)) return;
            Rect rectangle = new Rect();
            // The drawing rect is in the target's own coordinates, as requestRectangleOnScreen
            // expects; it is widened by the margin on both sides.
            target.getDrawingRect(rectangle);
            rectangle.top -= focusMargin;
            rectangle.bottom += focusMargin;
            target.requestRectangleOnScreen(rectangle, true);
        }
    };

    private boolean isDescendant(View target) {
        ViewParent parent = target.getParent();
        while (parent != null) {
            if (parent == this) return true;
            parent = parent.getParent();
        }
        return false;
    }
}
