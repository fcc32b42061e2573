/*
 * Shows a short text message either as a standard Toast or, when the smooth animation type is
 * supported, as a view added straight to the WindowManager and removed after a delay. Every
 * overload ends in showCharToast, with LENGTH_SHORT and TYPE_APPLICATION as the defaults. The
 * message view's width is set from the measured text width before either path runs. The static
 * isShowing flag is used only by the window path: while one window toast is up, later calls on
 * that path are dropped, not queued.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualeren.widget.tvwidget.utils.AnimationUtils;

public class HiToast {

    private static final String TAG = "HiToast";

    private static final int TOTAL_SIZE = 52;
    private static final int SINGLE_LINE_MAX_SIZE = 26;
    private static final int SINGLE_LINE_MIN_SIZE = 10;
    private static final int TOAST_DEFALUT_MAX_WIDTH = 23;

    /**
     * Shared by all callers; set when the window toast is added and cleared by the delayed
     * removal.
     */
    private static boolean isShowing = false;

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        showToast(context, message, duration, WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public static void showToast(Context context, String message, int duration, int type) {
        showCharToast(context, message, duration, type);
    }

    public static void showCharToast(Context context, CharSequence message) {
        showCharToast(context, message, Toast.LENGTH_SHORT);
    }
    public static void showCharToast(Context context, CharSequence message, int duration) {
        showCharToast(context, message, duration, WindowManager.LayoutParams.TYPE_APPLICATION);
    }
    public static void showCharToast(final Context context, final CharSequence message, final int duration, final int type) {
        // A null context or an empty or null message logs the problem and shows nothing.
        if (context == null) {
            Log.i(TAG, "showToast: context is null");
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Log.i(TAG, "showToast: message is null");
            return;
        }
        final View contentView = LayoutInflater.from(context).inflate(R.layout.toast_text_layout, null);
        final TextView messageView = (TextView) contentView.findViewById(R.id.tv_message);

        Paint p = messageView.getPaint();
        if (p != null) {
            // Pixel width of the whole message as drawn with the TextView's own paint.
            int textLength = (int) p.measureText(message, 0, message.length());
            final int minTextWidth = (int) context.getResources().getDimension(R.dimen.hitv_toast_text_min_width);
            final int maxTextWidth = (int) context.getResources().getDimension(R.dimen.hitv_toast_text_max_width);
            final int threshold = (int) context.getResources().getDimension(R.dimen.hitv_toast_text_limit_width);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageView.getLayoutParams();
            // Text narrower than the threshold keeps the layout width and is centred if it is also
            // below the minimum. Wider text gets a width equal to its own length, capped at the
            // maximum. Example: with a threshold of 300 and a maximum of 500, a 620 px message
            // gets width 500 and wraps.
            if (textLength < threshold || lp == null) {
                if (textLength < minTextWidth) {
                    messageView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            } else {
                lp.width = Math.min(textLength, maxTextWidth);
                messageView.setLayoutParams(lp);
            }
        }

        messageView.setText(message);
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without the smooth animation type, the system Toast shows the view, and the isShowing
        // flag is neither checked nor set.
        if (!getIsShowNewAnimator()) {
            Resources resources = context.getResources();
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0,
                    resources.getDimensionPixelOffset(R.dimen.hitv_toast_position_offset_y));
            toast.setDuration(duration);
            toast.setView(contentView);
            toast.show();
            return;
        }


        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = type;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.format = -3;
        wmParams.windowAnimations = R.style.MyToast;
        // The window takes no touch or key focus, so input stays with the app underneath, and it
        // keeps the screen on while shown.
        wmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.BOTTOM;
        wmParams.setTitle("ToastWithoutNotification");
        wmParams.packageName = context.getApplicationContext().getPackageName();
        // 设置Toast距离底部的位置
        wmParams.y = context.getResources().getDimensionPixelOffset(R.dimen.hitv_toast_position_offset_y);

        // If a window toast is already up, this message is dropped.
        if (!isShowing) {
            windowManager.addView(contentView, wmParams);
            isShowing = true;
            // The view is removed on the thread that added it after 2000 ms for LENGTH_SHORT. Any
            // other duration value gets 3500 ms.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag after removal lets the next call add a new window.
                    windowManager.removeView(contentView);
                    isShowing = false;
                }
            }, (duration == Toast.LENGTH_SHORT) ? 2000 : 3500);
        }
    }

    /**
     * True only when AnimationUtils reports the smooth unit animation type.
     */
    private static boolean getIsShowNewAnimator() {
        return AnimationUtils.getSupportAnimType() == AnimationUtils.ViewAnimationType.ANIMATION_UNIT_SMOOTH;
    }
}
