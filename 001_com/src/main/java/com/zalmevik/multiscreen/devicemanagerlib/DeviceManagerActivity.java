/*
 * Shows the device list screen. On creation it makes sure the list database helper shared through
 * DialogActivity exists, builds a flat list of rows from it, and hands that list to DeviceAdapter
 * inside a RecyclerView laid out by FixedFocusManager. The list has two sections, iswhite='true'
 * devices then iswhite='false' devices, each with a title row followed by either the stored
 * devices or a single placeholder row. Other components reach the screen through the static
 * mDeviceManagerHandler, which is set in onCreate and cleared in onDestroy. Its messages rebuild
 * the list, show access-point status toasts, close the screen or refresh the TV name.
 */
package com.zalmevik.multiscreen.devicemanagerlib;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.devicemanagerlib.utilis.DeviceInfo;
import com.zalmevik.multiscreen.devicemanagerlib.utilis.DeviceListDataBaseHelper;
import com.pelvalor.ru.screenhelper.R;

import java.util.ArrayList;

public class DeviceManagerActivity extends BaseActivity {
    /**
     * Public and static so other classes can post to this screen; it is null before onCreate and
     * after onDestroy, so senders have to check it.
     */
    public static Handler mDeviceManagerHandler = null;
    private Context mContext;
    private static final String TAG = "DeviceManagerActivity";
    /**
     * True only between onStart and onStop; handleMessage uses it so the status toasts appear only
     * while the screen is visible.
     */
    private boolean isOnTheTop = false;
    private RecyclerView mRecyclerView = null;
    private DeviceAdapter mainAdapter;
    private TextView mDeviceNameView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");


        mDeviceManagerHandler = baseHandler;
        mContext = getApplicationContext();

        // The helper lives in DialogActivity's static field and is created by whichever of the two
        // activities runs first. It must exist before initView, because getDeviceInfos queries it
        // straight away. It is built from the application context, so the static reference does
        // not hold this activity.
        if (DialogActivity.mWhiteListDataBaseHelper == null) {
            Log.v(TAG, "mWhiteListDataBaseHelper  is NULL");
            DialogActivity.mWhiteListDataBaseHelper = new DeviceListDataBaseHelper(mContext);
        }
        initView();
    }

    private void initView() {


        // The layout is inflated again on every call, including the one from
        // onConfigurationChanged, so each call also re-queries the database and attaches a new
        // adapter.
        setContentView(R.layout.device_manager_layout);

        mRecyclerView = (RecyclerView) findViewById(R.id.main_recyclerview);

        mDeviceNameView = findViewById(R.id.text_devicename);
        mDeviceNameView.setText(Common.getTvName());

        initData();
    }

    private void initData() {

        // Besides the row list, the adapter receives baseHandler, the same handler that is exposed
        // as mDeviceManagerHandler.
        mainAdapter = new DeviceAdapter(DeviceManagerActivity.this, getDeviceInfos(DeviceManagerActivity.this), baseHandler);
        FixedFocusManager layoutManager = new FixedFocusManager(DeviceManagerActivity.this);
        // With TYPE_UP_DOWN, moving focus onto the first or last visible row scrolls by a fixed
        // margin instead of centering that row.
        layoutManager.setFocusType(FixedFocusManager.FocusType.TYPE_UP_DOWN);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, notifyDataSetChanged redraws the rebuilt list without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mainAdapter);
    }


    /**
     * Example: two iswhite='true' rows and no iswhite='false' rows give five entries: history
     * title, device A, device B, black-list title, placeholder. The second constructor argument is
     * 1 for title rows and 3 for placeholders; device rows come from queryDataBase.
     */
    private static ArrayList<DeviceInfo> getDeviceInfos(final Context context) {

        ArrayList<DeviceInfo> datas = new ArrayList<DeviceInfo>();
        ArrayList<DeviceInfo> tempLists;

        datas.add(new DeviceInfo(context.getResources().getString(R.string.str_history_connect), 1));

        tempLists = queryDataBase(0);

        if (tempLists.isEmpty()) {
            datas.add(new DeviceInfo(context.getResources().getString(R.string.str_not_device), 3));
        } else {
            datas.addAll(tempLists);
        }


        datas.add(new DeviceInfo(context.getResources().getString(R.string.str_device_black_list), 1));

        tempLists = queryDataBase(1);
        if (tempLists.isEmpty()) {
            datas.add(new DeviceInfo(context.getResources().getString(R.string.str_not_device), 3));
        } else {
            datas.addAll(tempLists);
        }
        return datas;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // Both sections are rebuilt from the database instead of changing single rows, so
            // titles and placeholders stay in step with the data. The list then returns to the top
            // and DeviceAdapter.requestFocus is called with index 1.
            case 115: {

                Log.w(TAG, "mDeviceManagerHandler   database changed");
                mainAdapter.setData(getDeviceInfos(DeviceManagerActivity.this));
                mainAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                DeviceAdapter.requestFocus(baseHandler, 1, mRecyclerView);
            }
            break;
            case 116:
                // A toast appears only when the Miracast switch reads on and the screen is
                // visible. An arg1 of 3 shows the close-status text, 0 shows the open-status text,
                // and any other value shows nothing.
                if (Common.getMiracastSwitchStatus(mContext) && isOnTheTop) {
                    if (msg.arg1 == 3) {
                        Toast.makeText(mContext, com.zalmevik.baselibrary.R.string.ap_close_status_toast, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 0) {
                        Toast.makeText(mContext, com.zalmevik.baselibrary.R.string.ap_open_status_toast, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3005:
                finish();
                break;
            case 3003:

                // The new name is read from Common.getTvName; no field of msg is used here.
                String mstr = Common.getTvName();
                mDeviceNameView.setText(mstr);
                Log.w(TAG, "DEVICE_NAME_CHANGE   changed + mstr");

                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static references so that anything posting after destruction finds null
        // instead of this screen.
        mDeviceManagerHandler = null;
        DeviceAdapter.sNetDialog = null;
        Log.i(TAG, "onDestory()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()");
        isOnTheTop = false;
    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.v(TAG, "onResume()");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");
        isOnTheTop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()");
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, " newConfig.orientation: " + newConfig.orientation);
        // Rebuilds the whole view tree and adapter for the new configuration, so scroll position
        // and focus start over.
        initView();
    }

    /**
     * A statusFilter of 0 selects iswhite='true' rows and any other value selects iswhite='false'
     * rows. The ORDER BY clause is appended to the selection string, so rows arrive newest
     * date_added first. Each row becomes a DeviceInfo with name, mac, 0 or 1 matching the filter,
     * and 2; date_added is read only for logging. The cursor is closed on both branches, and an
     * empty result gives an empty list.
     */
    private static ArrayList<DeviceInfo> queryDataBase(int statusFilter) {
        ArrayList<DeviceInfo> datas = new ArrayList<DeviceInfo>();
        Cursor cursor = null;
        if (statusFilter == 0) {
            cursor = DeviceListDataBaseHelper.query(DialogActivity.mWhiteListDataBaseHelper, "iswhite='true' " + "order by date_added desc", null);
        } else {
            cursor = DeviceListDataBaseHelper.query(DialogActivity.mWhiteListDataBaseHelper, "iswhite='false' " + "order by date_added desc", null);
        }

        if (cursor.moveToFirst() && cursor.getCount() >= 1) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int columnIndexName = cursor.getColumnIndex("phonename");
                String name = cursor.getString(columnIndexName);
                Log.d(TAG, "w name is :" + name);
                int columnIndexMAC = cursor.getColumnIndex("phonemac");
                String mac = cursor.getString(columnIndexMAC);

                Log.d(TAG, "w mac is :" + mac);

                int columnIndexAdded = cursor.getColumnIndex("date_added");
                String date = cursor.getString(columnIndexAdded);
                Log.d(TAG, "w date is :" + date);

                if (statusFilter == 0) {
                    datas.add(new DeviceInfo(name, mac, 0, 2));
                } else {
                    datas.add(new DeviceInfo(name, mac, 1, 2));
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else {

            Log.d(TAG, "Cursor count ====" + " 0");
            cursor.close();
        }
        return datas;
    }

}
