/*
 * Runs the screen-helper settings page: toggle rows for no disturb, breakpoint and miracast, plus
 * device-manager and app-version entries, each shown or hidden from what the device and certain
 * installed packages report. initView builds the layout, decides which rows are visible, wires the
 * click and focus listeners and syncs each switch with the status stored in Common. onClick flips
 * a stored status and redraws its switch. Turning miracast off only opens a confirmation dialog;
 * the change itself is applied when message 1221 reaches baseHandler, which is published as the
 * static SettingHandler so other code can post to it. Orientation switches rerun initView.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.multiscreen.devicemanagerlib.DeviceManagerActivity;
import com.zalmevik.multiscreen.screenhelper.widgets.NetworkDialog;
import com.zalmevik.multiscreen.screenhelper.widgets.TitleBarWidget;
import com.gallemex.hoverlibrary.HoverRelativeLayout;
import com.qualeren.widget.tvwidget.HiAnimSwitch;
import com.qualeren.widget.tvwidget.HiCheckableImageView;
import com.qualeren.widget.tvwidget.HiThumbView;
import com.vt.psychic.widget.IView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingPageActivity extends BaseActivity implements View.OnClickListener, IView.OnFocusChangePsychicListener {
    private static final String TAG = "SettingPageActivity";
    /**
     * The only dialog open at a time; both dialog methods dismiss and drop any earlier one before
     * building a new one.
     */
    private NetworkDialog mNetDialog;
    private static final String SCREEN_HELPER_STATUS_ACTION_INNER = "com.zalmevik.action.SCREEN_HELPER_STATUS";
    private HoverRelativeLayout mButtonNoDisturb = null;
    private HoverRelativeLayout mButtonBreakPointer = null;
    private HoverRelativeLayout mButtonDeviceManager = null;
    private HoverRelativeLayout mButtonAppVersion = null;
    private HoverRelativeLayout mButtonMiracastSwitch = null;
    private Context mContext = null;
    private View mLinerlayoutTitle = null;
    /**
     * 1 in portrait and 2 in any other orientation; onConfigurationChanged compares against it so
     * initView reruns only when the orientation really switches.
     */
    private int mScreenNum = 2;
    /**
     * The title bar's handler, published statically; onDestroy clears it only if it still belongs
     * to this instance's title bar, so a newer page's handler is not wiped.
     */
    public static Handler mHandler;
    TitleBarWidget mTitleBar;
    /**
     * Static alias of baseHandler, set in onCreate and cleared in onDestroy only while it still
     * points at this instance's handler.
     */
    public static Handler SettingHandler;

    private NetWorkManager mNetManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        SettingHandler = baseHandler;
        Log.v(TAG, "onCreate()");
        // Seeds mScreenNum from the current orientation so that a later configuration change can
        // be told apart from a repeat.
        initScreenDirection();
        initView();
        // Reports event 201001 when the page opens; clickDeviceManage reuses the same two labels
        // and adds a third.
        CloudLogJuHaoKan.EventLogReportHicast("201001", null,
                getString(R.string.str_screen_arrow), getString(R.string.str_screen_setting), null);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // request to close the miracast switch
        if (msg.what == 1221) {
            Log.v(TAG, "SettingHandler--- Configs.ACTIVITY_SETTING_CLOSE_MIRACAST 3 (all 3 step)");
            // Store the off state first, then mirror it on the switch and announce it with a close
            // broadcast.
            Common.setMiracastSwitchStatus(mContext, false);
            showCheckBox((HiAnimSwitch) mButtonMiracastSwitch.findViewById(R.id.checkbox1), false, true);
            sendBroadcast(false);
        }
    }

    void initView() {
        // setContentView runs again on every orientation switch, so each view lookup and listener
        // below has to be redone here rather than in onCreate.
        setContentView(R.layout.layout_setting_page);
        mButtonNoDisturb = (HoverRelativeLayout) findViewById(R.id.switch_no_disturb_layout);
        mButtonBreakPointer = (HoverRelativeLayout) findViewById(R.id.switch_break_pointer_layout);
        mButtonMiracastSwitch = (HoverRelativeLayout) findViewById(R.id.switch_miracast_layout);
        mButtonDeviceManager = (HoverRelativeLayout) findViewById(R.id.device_manage_layout);
        mButtonAppVersion = (HoverRelativeLayout) findViewById(R.id.app_version);
        mLinerlayoutTitle = findViewById(R.id.linerlaout_title);
        // All optional rows start hidden and only the checks below make them visible; the
        // app-version row is left as the layout defines it.
        mLinerlayoutTitle.setVisibility(View.GONE);
        mButtonNoDisturb.setVisibility(View.GONE);
        mButtonBreakPointer.setVisibility(View.GONE);
        mButtonMiracastSwitch.setVisibility(View.GONE);
        mButtonDeviceManager.setVisibility(View.GONE);

        mButtonNoDisturb.getViewProxy().setOnFocusChangePsychicListener(this);
        mButtonBreakPointer.getViewProxy().setOnFocusChangePsychicListener(this);
        mButtonMiracastSwitch.getViewProxy().setOnFocusChangePsychicListener(this);
        mButtonDeviceManager.getViewProxy().setOnFocusChangePsychicListener(this);
        mButtonAppVersion.getViewProxy().setOnFocusChangePsychicListener(this);

        mButtonNoDisturb.setOnClickListener(this);
        mButtonBreakPointer.setOnClickListener(this);
        mButtonDeviceManager.setOnClickListener(this);
        mButtonMiracastSwitch.setOnClickListener(this);
        mButtonAppVersion.setOnClickListener(this);
        // A row counts as supported only when the named package returns exactly "support" for its
        // key; null or any other value keeps it hidden.
        boolean isNodisturd = ("support".equals(CheckAppUtil.getInstance(mContext).getStringValueForPackage("com.zalmevik.tv.aivirtualassistant", "Messagecenter_No_Disturb_Support")));
        boolean isBreakpoint = ("support".equals(CheckAppUtil.getInstance(mContext).getStringValueForPackage("com.jamdeo.tv.mediacenter", "Mediacenter_Breakpoint_Support")));
        if (isNodisturd) {
            mButtonNoDisturb.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "isNodisturd == false");
        }
        // The breakpoint row stays hidden whatever this check returns; the unsupported case only
        // adds a log line.
        if (!isBreakpoint) {
            Log.d(TAG, "isBreakpoint == false");
        }
        // Both miracast rows need miracast type 1 and Wi-Fi display support. The switch row is
        // further limited to the new no-database mode and stays hidden on pads, while the device
        // manager row shows whenever this outer test passes.
        if (ShareCenterApplication.getMiracastType() == 1 && CheckAppUtil.checkSupportWifiDisplay(mContext)) {
            if (isNewMiracastNoDataBase()) {
                if (Common.isPad()) {
                    mButtonMiracastSwitch.setVisibility(View.GONE);
                } else {
                    mButtonMiracastSwitch.setVisibility(View.VISIBLE);
                }
            }
            mButtonDeviceManager.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "isSupportNoDatabase == false" + " isNewMiracastNoDatabase" + isNewMiracastNoDataBase());
        }
        // Every switch is synced from its stored status, including those on hidden rows.
        showCheckBox((HiAnimSwitch) mButtonMiracastSwitch.findViewById(R.id.checkbox1), Common.getMiracastSwitchStatus(mContext), false);
        showCheckBox((HiAnimSwitch) mButtonNoDisturb.findViewById(R.id.checkbox1), Common.getNoDisturbSwitchStatus(mContext), false);
        showCheckBox((HiAnimSwitch) mButtonBreakPointer.findViewById(R.id.checkbox1), Common.getBreakpointerSwitchStatus(mContext), false);
        mTitleBar = new TitleBarWidget(this);
        mHandler = mTitleBar.getmHandler();
        mNetManager = NetWorkManager.getInstance(mContext);
    }

    /**
     * True only when the miracast type is 1 and Common.isMiracastPrd182 holds; it decides both
     * whether the miracast switch row can show and which device manager clickDeviceManage opens.
     */
    private boolean isNewMiracastNoDataBase() {
        if (ShareCenterApplication.getMiracastType() == 1 && Common.isMiracastPrd182(mContext)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SettingHandler == baseHandler) {
            SettingHandler = null;
        }
        if (mTitleBar != null) {
            if (mHandler == mTitleBar.getmHandler()) {
                mHandler = null;
            }
            mTitleBar.clearAll();
        }
        Log.v(TAG, "onDestroy()");
    }


    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick(View v)");
        // Null for rows that have no checkbox1 child; showCheckBox returns early on null, so the
        // device manager and version rows pass through harmlessly.
        HiAnimSwitch has = (HiAnimSwitch) v.findViewById(R.id.checkbox1);
        boolean status;
        int id = v.getId();
        switch (id) {
            case R.id.switch_no_disturb_layout:
                // Toggle pattern: read the stored value, store its inverse, then show it. For
                // example a stored true becomes false and the switch is drawn unchecked.
                status = !Common.getNoDisturbSwitchStatus(mContext);
                Common.setNoDisturbSwitchStatus(mContext, status);
                showCheckBox(has, status, mButtonNoDisturb.hasFocus());
                break;
            case R.id.switch_break_pointer_layout:
                status = !Common.getBreakpointerSwitchStatus(mContext);
                Common.setBreakpointerSwitchStatus(mContext, status);
                showCheckBox(has, status, mButtonBreakPointer.hasFocus());
                break;
            case R.id.device_manage_layout:
                clickDeviceManage();
                break;
            case R.id.switch_miracast_layout:
                // Miracast is handled asymmetrically: switching it off only opens a confirmation
                // dialog and changes nothing yet, while switching it on applies at once unless the
                // hotspot is active.
                status = Common.getMiracastSwitchStatus(mContext);
                if (status) {
                    showMiraSwitchDialog();
                } else {
                    // miracast can't be turned on while the hotspot is enabled
                    if (mNetManager.isApEnabled()) {
                        showApDialog();
                    } else {
                        status = !status;
                        Common.setMiracastSwitchStatus(mContext, status);
                        showCheckBox(has, status, mButtonMiracastSwitch.hasFocus());
                        // The open broadcast follows the stored change; the close broadcast is
                        // sent from handleMessage instead.
                        sendBroadcast(true);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens DeviceManagerActivity in the new no-database mode, otherwise calls
     * CheckAppUtil.startWifiDisplay, and reports event 201002 in both cases; used by both a click
     * and DPAD right.
     */
    private void clickDeviceManage() {
        boolean isnewMiracast = isNewMiracastNoDataBase();
        if (isnewMiracast) {
            //jump to device manage library
            Intent intent = new Intent(this, DeviceManagerActivity.class);
            startActivity(intent);
        } else {
            CheckAppUtil.startWifiDisplay(mContext);
        }

        CloudLogJuHaoKan.EventLogReportHicast("201002", null, getString(R.string.str_screen_arrow), getString(R.string.str_screen_setting), getString(R.string.str_device_manage));
    }

    /**
     * Null-safe for rows whose layout lacks checkbox1; only the checked state is applied to the
     * switch.
     */
    private void showCheckBox(HiAnimSwitch cb, boolean status, boolean focus) {
        if (cb == null) {
            return;
        }
        cb.setChecked(status);
    }

    void sendBroadcast(boolean isopen) {
        // Sent through the application context with a "status" extra of "open" or "close" and the
        // inner screen-helper action.
        Intent mIntent = new Intent();
        String status = (isopen ? "open" : "close");
        mIntent.putExtra("status", status);
        mIntent.setAction(SCREEN_HELPER_STATUS_ACTION_INNER);
        mContext.sendBroadcast(mIntent);
    }

    private void showMiraSwitchDialog() {
        if (mNetDialog != null) {
            mNetDialog.dismiss();
            mNetDialog = null;
        }
        // This null check always passes after the clearing above, so each call builds a fresh
        // dialog, id 5001, with the miracast-off prompts.
        if (mNetDialog == null) {
            mNetDialog = new NetworkDialog(5001, this,
                    R.style.Dialog_Fullscreen, getResources().getString(R.string.mira_switch_prompt1), getResources().getString(R.string.mira_switch_prompt2), getResources().getString(R.string.mira_negative), getResources().getString(R.string.mira_positive));
        }
        mNetDialog.show();
    }

    private void showApDialog() {
        if (mNetDialog != null) {
            mNetDialog.dismiss();
            mNetDialog = null;
        }
        // Same replace-then-show pattern with dialog id 5003 and the hotspot prompts, shown when
        // miracast is turned on while the hotspot is enabled.
        mNetDialog = new NetworkDialog(5003, this,
                R.style.Dialog_Fullscreen, getResources().getString(R.string.ap_prompt1), getResources().getString(R.string.ap_prompt2), getResources().getString(R.string.ap_negative), getResources().getString(R.string.ap_positive));
        mNetDialog.show();
    }

    private void initScreenDirection() {
        if ((getResources().getConfiguration()).orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScreenNum = 1;
        } else {
            mScreenNum = 2;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Example: a landscape-to-portrait switch finds mScreenNum 2, sets it to 1 and rebuilds; a
        // second portrait event finds 1 and does nothing. Any non-portrait orientation counts as
        // 2.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mScreenNum != 1) {
                mScreenNum = 1;
                initView();
            }
        } else {
            if (mScreenNum == 1) {
                mScreenNum = 2;
                initView();
            }
        }
    }

    // DPAD right on the device manager entry opens it
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DPAD right is consumed, returning true, only while the device manager row has focus;
        // every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (mButtonDeviceManager.hasFocus()) {
                clickDeviceManage();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // refreshes the private thumb and background views of the switch through reflection
    private static void dealHiAnimSwitchFocusStatus(HiAnimSwitch switchView, boolean hasFocused) {
        Log.i(TAG, "dealHiAnimSwitchFocusStatus hasFocused = " + hasFocused);
        try {
            Field privateMCircle = HiAnimSwitch.class.getDeclaredField("mImageCircle");
            Field privateMBg = HiAnimSwitch.class.getDeclaredField("mImageBackground");

            privateMCircle.setAccessible(true);
            privateMBg.setAccessible(true);

            HiThumbView imageCircle = (HiThumbView) privateMCircle.get(switchView);
            HiCheckableImageView imageBg = (HiCheckableImageView) privateMBg.get(switchView);

            if (imageCircle != null) {
                Method setChecked = HiThumbView.class.getDeclaredMethod("setChecked", boolean.class, boolean.class);
                setChecked.setAccessible(true);
                // The thumb is forced to checked and given the new focus flag.
                setChecked.invoke(imageCircle, true, hasFocused);
                Log.i(TAG, "dealHiAnimSwitchFocusStatus mImageCircle setChecked");
            }

            if (imageBg != null) {
                Method setChecked = HiCheckableImageView.class.getDeclaredMethod("setChecked", boolean.class, boolean.class);
                setChecked.setAccessible(true);
                // The background is set unchecked, then checked, so it ends checked with the new
                // focus flag applied.
                setChecked.invoke(imageBg, false, hasFocused);
                setChecked.invoke(imageBg, true, hasFocused);
                Log.i(TAG, "dealHiAnimSwitchFocusStatus mImageBackground setChecked");
            }
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.i(TAG, "InvocationTargetException e = " + e.getMessage());
        }
    }

    @Override
    public void onFocusChange(View view, boolean isFocus, IView.FocusAction action) {

    }
}
