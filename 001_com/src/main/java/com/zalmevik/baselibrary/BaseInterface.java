/*
 * Callbacks a page supplies to BaseActivityHelper and its receivers: theme choice, handler
 * messages, the host Activity, home-key and finish-page events.
 */
package com.zalmevik.baselibrary;

import android.app.Activity;
import android.os.Message;

public interface BaseInterface {

    boolean resetTheme();

    /**
     * 消息处理接口
     *
     * @param msg 消息
     */
    void handleMessage(Message msg);

    Activity getActivity();

    void onPressHomeKey();

    void onReceiveFinishPage();
}
