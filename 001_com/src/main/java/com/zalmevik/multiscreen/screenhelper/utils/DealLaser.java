/*
 * Unless Common.isCommercialLaser() is true, turns the multi-screen switch on in both settings
 * stores and announces it with the switch-open broadcast; otherwise it does nothing.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import android.content.Context;
import android.content.Intent;

import com.zalmevik.baselibrary.utils.Common;
import com.gallemex.hoverlibrary.util.Log;

public class DealLaser {
    private static final String TAG = "DealLaser";

    public static void dealFactoryMode(Context context) {
        if (!Common.isCommercialLaser()) {
            //初始化打开多屏互动switch.
            MultiScreenState.setSwitchState(context, true);
            // Sent even if a write failed, since setSwitchState only logs its errors.
            Intent intent = new Intent("com.zalmevik.multiscreen.switch.state.open");
            context.sendBroadcast(intent);
            Log.i(TAG, "dealFactoryMode setSwitchState true");
        }
    }
}
