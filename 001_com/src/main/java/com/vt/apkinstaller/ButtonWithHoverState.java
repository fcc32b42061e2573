/*
 * A Button that gains hover-driven focus and scaling from its own PointRemoteHandler when a point
 * remote controller is present, and passes each touch event to that handler before normal click
 * handling.
 */
package com.vt.apkinstaller;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

public class ButtonWithHoverState extends Button {
    private static final String TAG = "ButtonWithHoverState";
    private IPointRemoteHandler mPointRemoteHandler = new PointRemoteHandler();

    public ButtonWithHoverState(Context context) {
        super(context);
        init();
    }

    public ButtonWithHoverState(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonWithHoverState(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The flag is read once here, at construction, so a view built while it is false never
        // gets the hover listener, even though onTouchEvent rechecks the flag on every event.
        if (Utils.sIsPointRemoteController) {
            mPointRemoteHandler.init(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent: " + event.getAction());
        if (Utils.sIsPointRemoteController)
            mPointRemoteHandler.handleTouchEvent(this, event);
        return super.onTouchEvent(event);
    }

}
