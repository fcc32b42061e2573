/*
 * Keeps the multi-screen switch in two system settings: the integer MultiScreen_Switch in
 * Settings.System and dlna_state_on_off in Settings.Secure. setSwitchState writes 1 or 0 to both,
 * and getSwitchState reads both and reports off only when either holds exactly 0. Reads fall back
 * to -100 when a value is absent or the read throws. Write errors are only logged, so a write that
 * lacks the needed settings permission leaves the old value in place without notice. A further
 * reader queries a system-config content provider for the same key.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.zalmevik.baselibrary.utils.Log;

public class MultiScreenState {

    private static final String TAG = MultiScreenState.class.getSimpleName();

    private static final String URI_SETTINT = "content://provider.zalmevik.com/systemconfig/";
    /**
     * Sentinel for an unread value; because it is not 0, getSwitchState counts it as on.
     */
    private static final int vision = -100;

    private static final int SwitchType_Vidaa = 2;
    private static final int SwitchType_GoogleTv = 3;

    private static final int SwitchType_Vision = 1;

    private static int SwitchType = -1;


    /**
     * 从系统配置中读取投屏开关，无游标时返回 vision
     */
    private static int getSwitchOfVision(final Context context) {
        int result = vision;
        Uri uri = Uri.parse(URI_SETTINT);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "KeyName='MultiScreen_Switch'", null, null);
            // A null cursor keeps -100, a cursor with no rows gives 0, and otherwise the first
            // row's KeyValue is used.
            if (cursor != null) {
                result = 0;
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex("KeyValue"));
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading it throws; a failure while
            // closing is logged, not rethrown.
            if (cursor != null)
                try {
                    cursor.close();
                } catch (RuntimeException e) {
                    Log.e(TAG, e.getMessage());
                }
        }
        return result;

    }

    /**
     * 获取投屏开关状态
     */
    public static boolean getSwitchState(final Context context) {
        int Vidaaatus=getSwitchStateOfVidaa(context);
        int GoogleTvStatus=getSwitchStateOfGoogleTv(context);
        Log.i(TAG, "vision -->"+vision+", vidaa-->"+Vidaaatus+", googletv-->"+GoogleTvStatus);
        // Example: values 1 and 0 give false, and -100 and -100 give true, since only 0 counts as
        // off.
        if(Vidaaatus==0){
           return  false;
        }else {
            if(GoogleTvStatus==0){
                return false;
            }
        }
        return true;
    }

    /**
     * 获取Vidaa的投屏开关
     * @param context
     * @return
     */
    private static int getSwitchStateOfVidaa(final Context context) {
        int result = vision;
        ContentResolver resolver = context.getContentResolver();
        try {
            // The default argument covers a missing key and the catch covers a read that throws;
            // both leave -100.
            result = Settings.System.getInt(resolver, "MultiScreen_Switch", vision);
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 获取GoogleTv的投屏开关
     * @param context
     * @return
     */
    private static int getSwitchStateOfGoogleTv(final Context context) {
        int result = vision;
        ContentResolver resolver = context.getContentResolver();
        try {
            result = Settings.Secure.getInt(resolver, "dlna_state_on_off", vision);
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 更改Vidaa开关
     * @param context
     * @param status
     */
    private static void setSwitchStateOfVidaa(final Context context,boolean status) {
        ContentResolver resolver = context.getContentResolver();
       Log.i( TAG,"setSwitchStateOfVidaa  status"+status);
        try {
            Settings.System.putInt(resolver, "MultiScreen_Switch",status? 1:0);
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 更改GoogleTv开关
     * @param context
     * @param status
     */
    private static void setSwitchStateOfGoogleTv(final Context context,boolean status) {
        ContentResolver resolver = context.getContentResolver();
        Log.i( TAG,"setSwitchStateOfGoogleTv  status"+status);
        try {
            // Written to Settings.Secure, the table getSwitchStateOfGoogleTv reads.
            Settings.Secure.putInt(resolver, "dlna_state_on_off",status? 1:0);
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 设置投屏开关
     *
     * @param status
     */
    public static void setSwitchState(Context context,boolean status) {
        // The two writes are independent: a failure in the first is caught there, so the second
        // still runs.
        setSwitchStateOfVidaa(context,status);
        setSwitchStateOfGoogleTv(context,status);
    }

}
