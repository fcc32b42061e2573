/*
 * Asks the user whether to accept a connecting device and reports the answer to the starting
 * activity through setResult, with a "result" string extra. onCreate reads the device name and mac
 * from the intent and checks the shared list database. A blocked device finishes at once with
 * "blcaklist", a trusted one with "whitelist", and only an unknown device gets the three-button
 * dialog. Trusting or blocking writes the device through DeviceListDataBaseHelper and calls
 * NotifyUiChange. Through the static mDialogHandler, other code can close the dialog with a
 * "cancel" result.
 */
package com.zalmevik.multiscreen.devicemanagerlib;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.R;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.devicemanagerlib.utilis.DeviceListDataBaseHelper;
import com.gallemex.hoverlibrary.HoverTextView;

public class DialogActivity extends BaseActivity {

    private static final String TAG = "wifi-display<DialogActivity>";
    /**
     * The static entry point for other components, set in onCreate.
     */
    public static Handler mDialogHandler = null;



    private TextView mTitle = null;
    private TextView mMessage = null;
    private HoverTextView mLeftCancelBtn = null;
    private HoverTextView mRightConfirmBtn = null;
    private HoverTextView mMiddleConfirmBtn = null;
    /**
     * The dialog texts are fixed literals rather than string resources; the message text is built
     * later in findView from the device name.
     */
    private String mTextTitle = "Подключить";
    private String mTextMessage = null;
    private String mTextCancel = "Заблокировать";
    private String mRightTextConfirm = "Доверять и подключить";
    private String mMiddleTextConfirm = "Не подключать";

    /**
     * The list database helper shared with DeviceManagerActivity, created lazily from the
     * application context by whichever activity runs first.
     */
    public static DeviceListDataBaseHelper mWhiteListDataBaseHelper = null;

    private String devicename = "";
    private String devicemac = "";

    // 直接设置主题
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // 直接设置主题
        if (Common.isLight()) {
            // setTheme runs before super.onCreate so the chosen dialog theme is in place before
            // any view is inflated. The checks run in order, and the default theme covers every
            // other case.
            setTheme(R.style.AppLightThemeDialog);
        } else if (Common.isLeicaTheme()) {
            setTheme(R.style.AppLeicaThemeDialog);
        } else if(Common.isRedBlack()){
            setTheme(R.style.AppRedBlackThemeDialog);
        } else {
            setTheme(R.style.AppDefaultThemeDialog);
        }
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate2");

        if (mWhiteListDataBaseHelper == null) {
            mWhiteListDataBaseHelper = new DeviceListDataBaseHelper(getApplicationContext());
        }

        mDialogHandler = baseHandler;

        Intent intent = getIntent();
        devicename = intent.getStringExtra("name");
        devicemac = intent.getStringExtra("mac");

        // The black list is checked first, so a device found in both lists is reported as
        // "blcaklist". Either match finishes the activity before any layout is set, so the user
        // sees nothing.
        if (DeviceListDataBaseHelper.checkIsInBlackList(mWhiteListDataBaseHelper, devicemac, devicename)) {
            Log.i(TAG, "device  in  BlackList");
            Intent intentResult = new Intent();
            intentResult.putExtra("result", "blcaklist");
            setResult(RESULT_OK, intentResult);
            finish();
        } else if (DeviceListDataBaseHelper.checkIsInWhiteList(mWhiteListDataBaseHelper, devicemac, devicename)) {
            Log.i(TAG, "device  in  WhiteList");
            Intent intentResult = new Intent();
            intentResult.putExtra("result", "whitelist");
            setResult(RESULT_OK, intentResult);
            finish();
        } else {

            findView();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    private void findView() {
        setContentView(com.pelvalor.ru.screenhelper.R.layout.cast_dialog);
        // Touching outside finishes the dialog without calling setResult, so the caller gets the
        // last result that was set, or RESULT_CANCELED with no data if none was.
        setFinishOnTouchOutside(true);
        mTitle = (TextView) findViewById(androidx.media.R.id.title);
        mMessage = (TextView) findViewById(com.airbnb.lottie.R.id.message);
        mTextMessage = "Доверять устройству «"+devicename+"» и принять подключение?";
        mMessage.setText(mTextMessage);
        mTitle.setText(mTextTitle);

        mLeftCancelBtn = (HoverTextView) findViewById(com.pelvalor.ru.screenhelper.R.id.cancel);
        mLeftCancelBtn.setText(mTextCancel);
        mMiddleConfirmBtn = (HoverTextView) findViewById(com.pelvalor.ru.screenhelper.R.id.middle_confirm);
        mMiddleConfirmBtn.setText(mMiddleTextConfirm);
        mRightConfirmBtn = (HoverTextView) findViewById(com.pelvalor.ru.screenhelper.R.id.right_confirm);
        mRightConfirmBtn.setText(mRightTextConfirm);
        // Focus starts on the right button, so a confirm key pressed without any navigation trusts
        // the device.
        mRightConfirmBtn.requestFocus();

        // One colour selector is shared by all three buttons for their state-dependent text
        // colours.
        ColorStateList colorSelector = getResources().getColorStateList(com.pelvalor.ru.screenhelper.R.drawable.button_for_lastertv_txt);        mLeftCancelBtn.setTextColor(colorSelector);
        mMiddleConfirmBtn.setTextColor(colorSelector);
        mRightConfirmBtn.setTextColor(colorSelector);

        mLeftCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                Log.i(TAG, "mLeftCancelBtn");
                // Blocking stores the device with false, notifies with false and sets the "block"
                // result, but does not finish. Instead the same window switches to the
                // acknowledgement layout, which closes when its button is pressed.
                DeviceListDataBaseHelper.AddToList(false, devicename, devicemac);
                DeviceListDataBaseHelper.NotifyUiChange(false, 0);
                Intent intent = new Intent();
                intent.putExtra("result", "block");
                setResult(RESULT_OK, intent);
                showIKnowDialog();
            }
        });


        mMiddleConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // This path writes nothing to the database, so the device stays in neither list.
                Log.i(TAG, "mMiddleConfirmBtn");
                Intent intent = new Intent();
                intent.putExtra("result", "cancel");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mRightConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                Log.i(TAG, "mRightConfirmBtn");

                // Stores the device with true and notifies with true, mirroring the block path,
                // then finishes with "add".
                DeviceListDataBaseHelper.AddToList(true,devicename,devicemac);

                DeviceListDataBaseHelper.NotifyUiChange(true,0);

                Intent intent = new Intent();
                intent.putExtra("result", "add");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 显示i known
     */
    private void showIKnowDialog() {
        // The acknowledgement reuses this window instead of starting DialogIKnowActivity, so the
        // "block" result already set stays in place. The focus request is posted so it runs after
        // the new layout is attached.
        setContentView(com.pelvalor.ru.screenhelper.R.layout.cast_dialog_i_know);
        TextView tvMessage = (TextView) findViewById(androidx.media.R.id.title);
        final HoverTextView tvButton = (HoverTextView) findViewById(com.pelvalor.ru.screenhelper.R.id.tvButton);
        tvButton.post(() -> tvButton.requestFocus());
        tvButton.setOnClickListener((View v) -> finish());
        Log.i(TAG, "deviceName = " + devicename);
        // Without a device name, the title keeps the layout's own text.
        if (!TextUtils.isEmpty(devicename)) {
            String text = String.format(getResources().getString(R.string.str_add_black_has), devicename);
            Log.i(TAG, "deviceName text = " + text);
            tvMessage.setText(text);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // A close request from outside reports "cancel", the same result as the middle button.
            case 2002:
                Log.i(TAG, "FINISH_ACTIVITY" );
                Intent intent = new Intent();
                intent.putExtra("result", "cancel");
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                Log.i(TAG, "default msg:" + msg.what);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
    }


    @Override
    protected void onDestroy() {
        // Cleared only while it still belongs to this instance, so senders posting to
        // mDialogHandler must check it for null.
        if (mDialogHandler == baseHandler) {
            mDialogHandler = null;
        }
        super.onDestroy();

    }

    @Override
    public boolean resetTheme() {
        return false;
    }
}
