/*
 * Turns panel-event broadcasts into onPressHomeKey calls on a weakly held BaseInterface, acting
 * only when the panel_id_mask extra equals 0x01.
 */
package com.zalmevik.baselibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.baselibrary.BaseInterface;
import com.zalmevik.baselibrary.utils.Log;

import java.lang.ref.WeakReference;

public class HomeKeyReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeKeyReceiver";

    private final WeakReference<BaseInterface> weakReference;

    public HomeKeyReceiver(BaseInterface listener) {
        this.weakReference = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Once the page has been collected, every broadcast is ignored.
        if (weakReference.get() == null)
            return;
        if ("com.jamdeo.tv.policy.PANEL_EVENT".equals(intent.getAction())) {
            // A missing extra yields -1, which never matches.
            int id_mask = intent.getIntExtra("panel_id_mask", -1);
            // The whole mask must equal 0x01. For example, 0x03 is ignored even though its lowest
            // bit is set.
            if (id_mask == 0x01) {
                Log.v(TAG, "HOME_KEY pressed ");
                BaseInterface bi = weakReference.get();
                Log.v(TAG, "HomeKeyReceiver OnPageNeedFinish " + bi.getClass().getName());
                bi.onPressHomeKey();

            }
        }
    }
}
