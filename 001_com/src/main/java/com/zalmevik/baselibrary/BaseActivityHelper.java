/*
 * Shared lifecycle logic for activities that implement BaseInterface. onCreateBefore picks one of
 * four themes from Common checks and, on pads, sets window and system-UI flags. onCreateAfter
 * builds a handler that holds the page weakly, registers a panel-event receiver and a local
 * finish-page receiver, and starts a ThemeChangeHelper. onDestroy undoes those steps, so the three
 * methods must be called in that order: onDestroy uses objects that only onCreateAfter creates.
 */
package com.zalmevik.baselibrary;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevik.baselibrary.receiver.HomeKeyReceiver;
import com.zalmevik.baselibrary.receiver.LocalBroadcastReceiver;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;

import java.lang.ref.WeakReference;

public class BaseActivityHelper {

    private static final String TAG = "BaseActivityHelper";
    private final Activity activity;

    private final BaseInterface listener;

    public MyHandler baseHandler;
    private HomeKeyReceiver mHomeKeyReceiver;
    private LocalBroadcastReceiver mLocalBroadcastReceiver;
    public ThemeChangeHelper themeHelper;

    /**
     * The argument must be an Activity as well as a BaseInterface, otherwise
     * IllegalArgumentException is thrown. Both fields then hold the same object, typed two ways.
     */
    public BaseActivityHelper(BaseInterface baseInterface) {
        if (!(baseInterface instanceof Activity))
            throw new IllegalArgumentException("baseInterface must be Activity");
        this.listener = baseInterface;
        this.activity = (Activity) baseInterface;
    }

    void onCreateBefore() {
        Log.i(TAG, "onCreate");
        // If resetTheme returns false, the activity keeps its declared theme. Otherwise the first
        // Common check that matches wins, and the default theme is used when none match.
        if (listener.resetTheme()) {
            if (Common.isLight()) {
                activity.setTheme(R.style.AppLightTheme);
            } else if (Common.isLeicaTheme()) {
                activity.setTheme(R.style.AppLeicaTheme);
            } else if (Common.isRedBlack()) {
                activity.setTheme(R.style.AppRedBlackTheme);
            } else {
                activity.setTheme(R.style.AppDefaultTheme);
            }
        }

        if (Common.isPad()) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content draw under the status
            // bar, which is made transparent further down.
            int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;//设置导航栏图标为深色
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//由窗口绘制系统栏背景
            }
            // The new flags are OR-ed onto the decor view's current visibility, so flags that are
            // already set are kept.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    systemUiVisibility | activity.getWindow().getDecorView().getSystemUiVisibility());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT); //设置状态栏颜色为透明
            }
        }
    }

    void onCreateAfter() {
        // The handler holds the listener only weakly, so queued messages do not keep a destroyed
        // page reachable.
        baseHandler = new MyHandler(listener);
        registerHomeReceiver();
        mLocalBroadcastReceiver = new LocalBroadcastReceiver(listener);
        // Only the finish action is registered here. LocalBroadcastReceiver checks for the same
        // action again before acting.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mLocalBroadcastReceiver,
                new IntentFilter(LocalBroadcastReceiver.ACTION_FINISH_SUN_ACTIVITY));
        themeHelper = new ThemeChangeHelper(activity);
        themeHelper.onCreate();
    }

    void onDestroy() {
        Log.i(TAG, "onDestroy");
        themeHelper.onDestroy();
        // Passing null removes every pending callback and message, so none is delivered to the
        // page after it is destroyed.
        baseHandler.removeCallbacksAndMessages(null);
        // This step relies on onCreateAfter having registered mHomeKeyReceiver first.
        activity.unregisterReceiver(mHomeKeyReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mLocalBroadcastReceiver);
    }

    //注册Home键广播接收器
    private void registerHomeReceiver() {
        // Listens for a single panel-event action. HomeKeyReceiver reads the mask extra to decide
        // whether the event was the home key.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jamdeo.tv.policy.PANEL_EVENT");
        mHomeKeyReceiver = new HomeKeyReceiver(listener);

        activity.registerReceiver(mHomeKeyReceiver, intentFilter);
    }

    /**
     * 通用Handler，通过弱引用将消息转交给页面处理
     */
    static class MyHandler extends Handler {

        /**
         * The page is held weakly; once it has been collected, incoming messages are simply
         * dropped.
         */
        private final WeakReference<BaseInterface> mReference;

        public MyHandler(BaseInterface context) {
            mReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are forwarded only while the page is still reachable.
            if (mReference.get() != null)
                mReference.get().handleMessage(msg);
        }
    }
}
