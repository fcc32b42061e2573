/*
 * A ScrollView with the same pointer-remote hover and touch handling as the button. It sets that
 * handling up at construction and feeds it each touch event, and it adds one key rule for that
 * remote.
 */
package com.vt.apkinstaller;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewWithHoverState extends ScrollView {

    private static final String TAG = "ScrollViewWithHoverStat";
    private IPointRemoteHandler mPointRemoteHandler = new PointRemoteHandler();

    public ScrollViewWithHoverState(Context context) {
        super(context);
        init();
    }

    public ScrollViewWithHoverState(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollViewWithHoverState(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Utils.sIsPointRemoteController) {
            mPointRemoteHandler.init(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: " + event.getAction());
        if (Utils.sIsPointRemoteController)
            mPointRemoteHandler.handleTouchEvent(this, event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a point remote controller, D-pad up is reported as handled, so ScrollView's default
        // scrolling or focus move for that key never runs. Other keys take the normal path, as do
        // all keys when there is no such controller.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && Utils.sIsPointRemoteController) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
