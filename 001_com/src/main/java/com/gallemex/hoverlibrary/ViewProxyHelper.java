/*
 * Applies the two scale states to a view: the proxy's configured scale on focus and the plain 1.0
 * scale otherwise.
 */
package com.gallemex.hoverlibrary;

import android.view.View;

import com.gallemex.hoverlibrary.util.Log;

public class ViewProxyHelper {

    private static final String TAG = "ViewProxyHelper";

    public static final float FLOAT_100F = 1.0f;
    public static final float FLOAT_105F = 1.05f;
    public static final float FLOAT_110F = 1.1f;

    private final ViewProxy mViewProxy;

    public ViewProxyHelper(ViewProxy proxy) {
        mViewProxy = proxy;
    }

    public void smallView(View v) {
        Log.i(TAG, "smallView");
        // Resets to 1.0 rather than undoing mBigScale, so the view ends at its natural size
        // whatever scale was used.
        v.setScaleX(FLOAT_100F);
        v.setScaleY(FLOAT_100F);
    }

    public void bigView(View v) {
        Log.i(TAG, "bigView");
        // The scale is read at call time, so a change to mBigScale affects the next enlargement.
        v.setScaleX(mViewProxy.mBigScale);
        v.setScaleY(mViewProxy.mBigScale);
    }
}
