/*
 * A stand-alone dialog that shows the str_add_black_has text for a device name passed in through
 * showIKnowDialog. It picks its theme the same way DialogActivity does and uses the same
 * acknowledgement layout. It closes when its button is pressed, on a touch outside, or as soon as
 * it stops being visible.
 */
package com.zalmevik.multiscreen.devicemanagerlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.R;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;
import com.gallemex.hoverlibrary.HoverTextView;

public class DialogIKnowActivity extends BaseActivity {
    private static final String TAG = "wifi-display<DialogIKnowActivity>";

    private static final String INTENT_DEVICE_NAME = "intent_device_name";

    /**
     * 显示i known
     */
    public static void showIKnowDialog(Context context, String deviceName) {
        // The name travels under INTENT_DEVICE_NAME, the same key that onCreate reads back.
        Intent intent = new Intent(context, DialogIKnowActivity.class);
        intent.putExtra(INTENT_DEVICE_NAME, deviceName);
        context.startActivity(intent);
    }

    // 直接设置主题
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // 直接设置主题
        if (Common.isLight()) {
            setTheme(R.style.AppLightThemeDialog);
        } else if (Common.isLeicaTheme()) {
            setTheme(R.style.AppLeicaThemeDialog);
        } else if(Common.isRedBlack()){
            setTheme(R.style.AppRedBlackThemeDialog);
        } else {
            setTheme(R.style.AppDefaultThemeDialog);
        }
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(com.pelvalor.ru.screenhelper.R.layout.cast_dialog_i_know);
        setFinishOnTouchOutside(true);
        TextView tvMessage = (TextView) findViewById(androidx.media.R.id.title);
        final HoverTextView tvButton = (HoverTextView) findViewById(com.pelvalor.ru.screenhelper.R.id.tvButton);
        // Posted so that focus is requested after the view is attached and laid out.
        tvButton.post(new Runnable() {
            @Override
            public void run() {
                if (tvButton != null) {
                    tvButton.requestFocus();
                }
            }
        });
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            String deviceName = intent.getStringExtra(INTENT_DEVICE_NAME);
                Log.i(TAG, "deviceName = " + deviceName);
                // A null or empty name leaves the title's layout text unchanged; otherwise the
                // name is passed to String.format with str_add_black_has.
                if (!TextUtils.isEmpty(deviceName)) {
                String text = String.format(getResources().getString(R.string.str_add_black_has), deviceName);
                Log.i(TAG, "deviceName text = " + text);
                tvMessage.setText(text);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop() finish");
        // Finishing in onStop means the dialog never comes back once it has been covered or sent
        // to the background.
        finish();
    }

    @Override
    public boolean resetTheme() {
        return false;
    }
}
