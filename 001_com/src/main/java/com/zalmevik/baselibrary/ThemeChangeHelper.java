/*
 * Registers a theme-change receiver for an activity, but only when Common reports light-theme
 * support. On a change it lets an optional listener handle the event and finishes the activity
 * otherwise. The receiver holds this helper weakly, and onDestroy unregisters it. Both
 * registration and unregistration are guarded, so repeated calls do nothing.
 */
package com.zalmevik.baselibrary;

import android.app.Activity;
import android.content.IntentFilter;

import com.zalmevik.baselibrary.receiver.ThemeChangeReceiver;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;

public class ThemeChangeHelper implements ThemeChangeListener {
    private static final String TAG = "ThemeChangeHelper";
    private ThemeChangeReceiver mThemeChangeReceiver;
    private final Activity mActivity;
    private ThemeChangeListener mOnThemeChangeListener;

    public ThemeChangeHelper(Activity activity) {
        this.mActivity = activity;
    }

    void onCreate() {
        Log.i(TAG, "onCreate");
        // When light themes are unsupported, no receiver is registered and onDestroy has nothing
        // to remove.
        if (Common.isSupportLightTheme()) {
            registerReceiver();
        }
    }

    void onDestroy() {
        Log.i(TAG, "onDestroy");
        unRegisterReceiver();
    }

    private void unRegisterReceiver() {
        if (mThemeChangeReceiver != null) {
            mActivity.unregisterReceiver(mThemeChangeReceiver);
            // Cleared so that a second onDestroy does not unregister the same receiver again.
            mThemeChangeReceiver = null;
        }
    }

    private void registerReceiver() {
        // Stops a repeated onCreate from registering a second receiver.
        if (mThemeChangeReceiver != null) return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ThemeChangeReceiver.THEME_STYLE_CHANGE);
        mThemeChangeReceiver = new ThemeChangeReceiver(this);
        mActivity.registerReceiver(mThemeChangeReceiver, intentFilter);
    }

    @Override
    public boolean onThemeChange() {
        // With no listener set, or one that returns false, the activity finishes. The method
        // returns true in every case.
        boolean isHandled = false;
        Log.i(TAG, "onThemeChange recreate or finish");
        if (mOnThemeChangeListener != null) {
            isHandled = mOnThemeChangeListener.onThemeChange();
        }
        if (!isHandled) {
            mActivity.finish();
        }
        return true;
    }

    public void setOnThemeChangeListener(ThemeChangeListener listener) {
        // Passing null restores the default behaviour of finishing the activity.
        this.mOnThemeChangeListener = listener;
    }
}
