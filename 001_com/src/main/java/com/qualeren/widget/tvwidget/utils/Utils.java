/*
 * Reads whether the pointing remote is on (property exactly 1, missing counts as 0) and hit-tests
 * a screen point against a view.
 */
package com.qualeren.widget.tvwidget.utils;

import android.graphics.Rect;
import android.os.SystemProperties;
import android.view.View;

public class Utils {
    private static final String PROPERTY_POINT_REMOTE_CONTROL_OPEN = "sys.airmouse.status";

    public static boolean isPointingRemoteControlOpen(){
        return (SystemProperties.getInt(PROPERTY_POINT_REMOTE_CONTROL_OPEN,0)==1);
    }

    public static boolean isPointInsideView(int x, int y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        // Rect.contains excludes the right and bottom edges, so x equal to viewX plus width is
        // outside. x and y must be in screen coordinates.
        return new Rect(viewX, viewY, view.getWidth() + viewX, view.getHeight() + viewY)
            .contains(x, y);
    }
}
