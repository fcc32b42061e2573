/*
 * Forwards broadcasts carrying the theme-style-change action to a weakly held ThemeChangeListener.
 * Once that listener has been collected, every broadcast is ignored.
 */
package com.zalmevik.baselibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.baselibrary.ThemeChangeListener;
import com.zalmevik.baselibrary.utils.Log;

import java.lang.ref.WeakReference;

public class ThemeChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ThemeChangeReceiver";
    /**
     * ThemeChangeHelper registers for this action, so pages react only when a sender broadcasts
     * exactly this string.
     */
    public static final String THEME_STYLE_CHANGE = "com.zalmevik.theme_style_change";

    private final WeakReference<ThemeChangeListener> weakReference;

    public ThemeChangeReceiver(ThemeChangeListener listener) {
        this.weakReference = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (weakReference.get() == null)
            return;
        if (THEME_STYLE_CHANGE.equals(intent.getAction())) {
            Log.v(TAG, "ThemeChangeReceiver");
            // Read again into a local and null-checked, since the listener can be collected
            // between the first check and this point.
            ThemeChangeListener listener = weakReference.get();
            if (listener != null)
                listener.onThemeChange();
        }
    }
}
