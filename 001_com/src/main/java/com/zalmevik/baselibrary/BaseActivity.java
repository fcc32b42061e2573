/*
 * Base Activity that hands its lifecycle wiring to a BaseActivityHelper. The helper sets the theme
 * and window flags before the framework's onCreate. Afterwards it creates the message handler and
 * registers the receivers, and it removes them in onDestroy. Home-key and finish-page callbacks
 * coming back from those receivers are passed on to BaseUtils.
 */
package com.zalmevik.baselibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalmevik.baselibrary.utils.Log;

public class BaseActivity extends Activity implements BaseInterface {

    private static final String TAG = "BaseActivity";
    public BaseActivity mActivity = null;
    public Handler baseHandler;
    public BaseActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper must run onCreateBefore ahead of super.onCreate, so the chosen theme is set
        // before the framework builds the window.
        helper = new BaseActivityHelper(this);
        helper.onCreateBefore();
        super.onCreate(savedInstanceState);
        mActivity = this;
        helper.onCreateAfter();
        // baseHandler is null until onCreateAfter has run. Messages sent to it reach handleMessage
        // below, which does nothing unless a subclass overrides it.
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
