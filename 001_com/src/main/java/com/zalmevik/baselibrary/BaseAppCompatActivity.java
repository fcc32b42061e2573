/*
 * AppCompatActivity counterpart of BaseActivity with the same wiring. BaseActivityHelper sets the
 * theme before the framework's onCreate, registers the handler and receivers after it, and removes
 * them in onDestroy. Home-key and finish-page events are passed on to BaseUtils.
 */
package com.zalmevik.baselibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmevik.baselibrary.utils.Log;

public class BaseAppCompatActivity extends AppCompatActivity implements BaseInterface {

    private static final String TAG = "BaseAppCompatActivity";
    public BaseAppCompatActivity mActivity = null;
    public Handler baseHandler;
    public BaseActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        helper = new BaseActivityHelper(this);
        // Must run before super.onCreate so the theme is set before the window is built.
        helper.onCreateBefore();
        super.onCreate(savedInstanceState);
        mActivity = this;
        helper.onCreateAfter();
        // The handler exists only after onCreateAfter. Its messages arrive at handleMessage below,
        // which is empty unless overridden.
        baseHandler = helper.baseHandler;
    }

    @Override
    public boolean resetTheme() {
        return true;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public Activity getActivity() {
        // mActivity is set during onCreate, so before that this returns null.
        return mActivity;
    }

    @Override
    public void onPressHomeKey() {
        Log.v(TAG, "onPressHomeKey finish");
        BaseUtils.dealOnPressHomeKey(getActivity());
    }

    @Override
    public void onReceiveFinishPage() {
        Log.v(TAG, "onReceiveFinishPage finish");
        BaseUtils.dealOnReceiveFinishPage(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.onDestroy();
    }
}
