/*
 * Sends a broadcast with a fixed action, carrying id, flag and cmdindex as extras.
 */
package com.zalmevik.keylab.speech.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HisAppControl {

    public static final String TAG = "speech_HisAppControl";
    /**
     * This field is not final, and playVideo reads it again on every call.
     */
    public static String ACTION_HISAPP_VOD_PAGE = "com.zalmevik.speech.VOD.PAGE";

    public static void playVideo(Context context, String id, int cmdindex, int flag) {
        Log.d(TAG,"id:"+id+";index:"+cmdindex+";flag:"+flag);
        Intent intent = new Intent(ACTION_HISAPP_VOD_PAGE);
        intent.putExtra("id", id);
        intent.putExtra("flag",flag);
        intent.putExtra("cmdindex", cmdindex);
        // Lets receivers of this broadcast run at foreground priority.
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        Log.d(TAG,"FLAG_RECEIVER_FOREGROUND");
        context.sendBroadcast(intent);
    }
}
