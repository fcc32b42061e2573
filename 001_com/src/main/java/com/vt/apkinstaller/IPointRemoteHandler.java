/*
 * Contract for giving a view hover-to-focus behaviour and reacting to its touches.
 */
package com.vt.apkinstaller;

import android.view.MotionEvent;
import android.view.View;

public interface IPointRemoteHandler {
    void init(View view);
    void handleTouchEvent(View view, MotionEvent event);
}
