/*
 * Gives a view pointer-remote behaviour. Hovering onto the view requests focus. Hovering off, or
 * moving or lifting a touch outside its bounds, clears focus. Buttons take a 1.1x scale that a
 * press shrinks back to 1.0. init installs the hover listener and must run before any hover is
 * handled, while the owning view calls handleTouchEvent for every touch. Bounds are the view's
 * global visible rect inset by one pixel.
 */
package com.vt.apkinstaller;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class PointRemoteHandler implements IPointRemoteHandler {

    private static final String TAG = "PointRemoteHandler";

    @Override
    public void init(final View view) {
        view.setOnHoverListener((v, event) -> {
            Rect visibleRect = new Rect();
            view.getGlobalVisibleRect(visibleRect);
            Rect focusRect = visibleRect; // 焦点矩形框
            float x = event.getRawX();
            float y = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    Log.d(TAG, "handleHoverEvent: ACTION_HOVER_ENTER");
                    // An unfocused view is only given focus; enlarging happens only for a
                    // ButtonWithHoverState that already has focus.
                    if (!view.isFocused()) {
                        view.requestFocus();
                    } else {
                        if (v instanceof ButtonWithHoverState) {
                            view.animate().scaleX(1.1f).scaleY(1.1f);
                        }
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    // getBorderRect shrinks the rect in place, so focusRect and visibleRect are
                    // the same object afterwards. Example: a visible rect of (0,0,100,50) becomes
                    // (1,1,99,49), and since Rect.contains excludes the right and bottom edges,
                    // only x 1..98 and y 1..48 keep focus.
                    focusRect = getBorderRect(focusRect);
                    Log.d(TAG, "handleHoverEvent: ACTION_HOVER_EXIT");
                    if (!focusRect.contains((int)x, (int)y)) {
                        Log.d(TAG, "handleHoverEvent: ACTION_HOVER_EXIT, clear focus");
                        view.clearFocus();
                    }
                    break;
                default:
                    Log.d(TAG, "init: default");
            }
            // Returning true consumes every hover event, so the view's own hover handling does not
            // run.
            return true;
        });
        // Being focusable in touch mode lets requestFocus succeed while the device is in touch
        // mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    @Override
    public void handleTouchEvent(View view, MotionEvent event) {
        int action = event.getAction();
        Rect visibleRect = new Rect();
        view.getGlobalVisibleRect(visibleRect);
        float x = event.getRawX();
        float y = event.getRawY();
        Log.d(TAG, "handleTouchEvent: " + action);
        Rect focusRect = getBorderRect(visibleRect);

        if (focusRect.contains((int) x, (int) y)) {
            if (view instanceof ButtonWithHoverState) {
                // Inside the bounds, a press drops a button back to normal size and a release
                // restores the 1.1x focused size.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.animate().scaleX(1.0f).scaleY(1.0f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.animate().scaleX(1.1f).scaleY(1.1f);
                }
            }
        }

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_MOVE) {
            // focusRect is visibleRect inset by 1 px on each side.
            if (!focusRect.contains((int) x, (int) y)) {
                view.clearFocus();
            }
        }
    }

    private static final int PROTECT_BORDER = 1;
    private Rect getBorderRect(Rect src) {
        src.top += PROTECT_BORDER;
        src.left += PROTECT_BORDER;
        src.bottom -= PROTECT_BORDER;
        src.right -= PROTECT_BORDER;
        return src;
    }
}
