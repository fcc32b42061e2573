/*
 * Handles in-app local broadcasts, and for the finish action calls onReceiveFinishPage on a weakly
 * held BaseInterface. BaseActivityHelper registers it with LocalBroadcastManager for this single
 * action.
 */
package com.zalmevik.baselibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.baselibrary.BaseInterface;
import com.zalmevik.baselibrary.utils.Log;

import java.lang.ref.WeakReference;

public class LocalBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalBroadcastReceiver";

    private final WeakReference<BaseInterface> mWeakReference;

    /**
     * Senders inside the app trigger the finish callback by broadcasting this action through
     * LocalBroadcastManager.
     */
    public static final String ACTION_FINISH_SUN_ACTIVITY = "action_local_action_on_new_intent";

    public LocalBroadcastReceiver(BaseInterface listener) {
        this.mWeakReference = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mWeakReference.get() == null) {
            Log.i(TAG, "mWeakReference.get() == null");
            return;
        }
        // The reference is read once into bi, so the null check and the call below use the same
        // object.
        BaseInterface bi = mWeakReference.get();
        if (bi == null)
            return;
        // Null intents and any other action are ignored.
        if (intent != null && ACTION_FINISH_SUN_ACTIVITY.equals(intent.getAction())) {
            Log.v(TAG, "ACTION_FINISH_SUN_ACTIVITY onNewIntent or onCreate OnPageNeedFinish();");
            bi.onReceiveFinishPage();
        }
    }
}
