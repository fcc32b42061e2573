/*
 * Shows a centered two-button dialog whose title, message and button labels come from the
 * constructor, and whose integer type decides what back, cancel and confirm do. One type exits the
 * process on back or cancel. Depending on the type, confirm sets a switch state and broadcasts,
 * opens network or hotspot settings, or messages a static handler of the settings activity. The
 * static helpers pick a system settings screen from Common.isPad() and the persist.sys.Brand
 * property, logging instead of throwing when an activity can't start.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.R;
import com.zalmevik.multiscreen.screenhelper.SettingPageActivity;
import com.zalmevik.multiscreen.screenhelper.utils.MultiScreenState;
import com.zalmevik.multiscreen.screenhelper.utils.MutilTheme;
import com.gallemex.hoverlibrary.HoverTextView;

public class NetworkDialog extends Dialog {
    private static final String TAG = "NetworkDialog";

    /**
     * Read only in onCreate, so changes made after the dialog is first created are not shown.
     */
    public String mTextTitle;
    public String mTextMessage;
    public String mTextCancel;
    public String mTextConfirm;
    private HoverTextView mCancelBtn;
    private HoverTextView mConfirmBtn;
    private TextView mTitle;
    private TextView mMessage;
    /**
     * Matched against 5000 to 5003; any other value makes confirm only dismiss.
     */
    public int mType;
    private Context mContext;
    private View rl_bg;

    public NetworkDialog(int type, Context context, int theme, String title, String message, String cancel, String confirm) {
        super(context, theme);
        mContext = context;
        mTextTitle = title;
        mTextMessage = message;
        mTextCancel = cancel;
        mTextConfirm = confirm;
        mType = type;
    }

    @Override
    public void onBackPressed() {
        // Type 5002 ends the whole process here, so super.onBackPressed is reached only for other
        // types.
        if (mType == 5002) {
            //shut down App
            System.exit(0);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this stays ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);         //隐藏标题

        Window dialogWindow = this.getWindow();
        // A transparent window background lets only the inflated layout's own background show.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER; //设置居中显示
        dialogWindow.setAttributes(lp);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dlna_turorial_dialog, null);
        dialogWindow.setContentView(view);

        mTitle = (TextView) findViewById(R.id.title);
        mMessage = (TextView) findViewById(R.id.message);

        rl_bg = findViewById(R.id.layout_dialog);

        // An empty or null message hides its view; setText still runs below.
        if (TextUtils.isEmpty(mTextMessage)) {
            mMessage.setVisibility(View.GONE);
        }

        mMessage.setText(mTextMessage);
        mTitle.setText(mTextTitle);

        mCancelBtn = (HoverTextView) findViewById(R.id.cancel);
        mCancelBtn.setText(mTextCancel);

        MutilTheme.UseThemeButtonBackground(mCancelBtn);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mCancelBtn click");
                // Cancel mirrors back: type 5002 exits, and every other type just dismisses.
                if (mType == 5002) {
                    //shut down App
                    System.exit(0);
                }

                dismiss();
            }
        });

        mConfirmBtn = (HoverTextView) findViewById(R.id.confirm);
        mConfirmBtn.setText(mTextConfirm);

        MutilTheme.UseThemeButtonBackground(mConfirmBtn);

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mConfirmBtn");
                if (mType == 5002) {
                    // Persists the switch as on, then broadcasts the open action.
                    MultiScreenState.setSwitchState(getContext(), true);
                    mContext.sendBroadcast(new Intent("com.zalmevik.multiscreen.switch.state.open"));
                    Log.v(TAG, "sendBroadcast ACTION_MULTISCREEN_SWITCH_OPEN");
                } else if (mType == 5000) {
                    startNetworkSettingPage(mContext);

                } else if (mType == 5001) {
                    Log.v(TAG, "mType == DIALOG_TYPE_MIRACAST_SWITCH 1 (all 3 step)");
                    // The handler is a static field and may be null; then nothing is sent and the
                    // dialog still closes.
                    if (null != SettingPageActivity.SettingHandler) {
                        Log.v(TAG, "SettingHandler != null 2 (all 3 step)");
                        SettingPageActivity.SettingHandler.sendEmptyMessage(1221);
                    }

                } else if (mType == 5003) {

                    startApSettingPage(mContext);
                }

                // Runs after every branch, including unknown types.
                dismiss();
            }
        });

        // Unless the label is the literal text "null", the confirm button is made visible and
        // takes the initial focus; with that text it keeps the layout's visibility.
        if (!mTextConfirm.contentEquals("null")) {
            mConfirmBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.requestFocus();
            Log.v(TAG, "mTextConfirm:" + mTextConfirm);
        }
    }

    /**
     * When Common.isPad() is true, opens the system tethering screen by explicit component;
     * otherwise it uses the network settings page.
     */
    public static void startApSettingPage(Context context) {
        Log.v(TAG, "startApSettingPage");
        if (Common.isPad()) {
            try {
                Intent intent = new Intent();
                // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK starts it
                // in a fresh task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
                intent.setComponent(comp);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "===startApSettingPage===" + e.getMessage());
            }
        } else {
            startNetworkSettingPage(context);
        }
    }

    public static void startNetworkSettingPage(Context context) {
        Log.v(TAG, "startNetworkSettingPage");
        // Pads go to the wireless settings variant. Other devices use the generic network settings
        // action, unless the brand property is exactly "BIU", in which case a different Wi-Fi
        // activity action replaces it.
        if (Common.isPad()) {
            startNetworkSettingPageX7N(context);
        } else {
            try {
                Intent intent = new Intent("android.settings.NETWORK_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // An unset property reads as "0", so only an exact match switches the intent.
                String Brand = SystemProperties.get("persist.sys.Brand", "0");
                if (Brand.equals("BIU")) {
                    intent = new Intent("com.pptv.intent.action.WIFI_ACTIVITY");
                }
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "===startNetworkSettingPage===" + e.getMessage());
            }
        }
    }

    /**
     * Opens wireless settings, with the same brand substitution as startNetworkSettingPage. If the
     * launch throws, it falls back to the generic network settings action.
     */
    public static void startNetworkSettingPageX7N(Context context) {
        Log.v(TAG, "startNetworkSettingPageX7N");
        try {
            Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String Brand = SystemProperties.get("persist.sys.Brand", "0");
            if (Brand.equals("BIU")) {
                intent = new Intent("com.pptv.intent.action.WIFI_ACTIVITY");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "===startNetworkSettingPageX7N===" + e.getMessage());
            // The fallback skips the brand check and always uses the generic action.
            try {
                Intent fallback = new Intent("android.settings.NETWORK_SETTINGS");
                fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fallback.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(fallback);
            } catch (Exception ex) {
                Log.e(TAG, "===startNetworkSettingPageX7N===" + ex.getMessage());
            }
        }
    }

}
