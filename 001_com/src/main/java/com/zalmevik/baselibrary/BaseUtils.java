/*
 * Default reactions to home-key and finish-page events, shared by both base activities.
 */
package com.zalmevik.baselibrary;

import android.app.Activity;

import com.zalmevik.baselibrary.utils.Common;

public class BaseUtils {

    public static void dealOnPressHomeKey(Activity activity) {
        // The page finishes on the home key only when getMiracastmodel returns 0.
        if (Common.getMiracastmodel(activity) == 0) {
            activity.finish();
        }
    }

    public static void dealOnReceiveFinishPage(Activity activity) {
    }
}
