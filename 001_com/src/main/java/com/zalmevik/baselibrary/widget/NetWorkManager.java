/*
 * Keeps one process-wide instance holding the WifiManager and ConnectivityManager taken from the
 * application context, and answers questions about the device's connection: whether any network is
 * connected, which transport the active network uses, the current Wi-Fi SSID and whether the Wi-Fi
 * hotspot is on. Hotspot state and configuration are read through hidden WifiManager methods found
 * by reflection, and any failure there is logged and becomes a FAILED state or null.
 * getNetWorkNameScreenCheck and getScreenCheckConnect combine these queries into a display name
 * and a numeric status code.
 */
package com.zalmevik.baselibrary.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalmevik.baselibrary.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NetWorkManager {

    private static final String TAG = NetWorkManager.class.getSimpleName();

    /**
     * Codes returned by getNewWorkType; NETTYPE_NOCONNECT covers both no active network and an
     * active network of any type other than Ethernet, Wi-Fi or mobile.
     */
    public static final int NETTYPE_WLAN = 1001;
    public static final int NETTYPE_ETH = 1002;
    public static final int NETTYPE_MOBILE = 1003;
    public static final int NETTYPE_NOCONNECT = 1004;

    private WifiManager mWifiManager = null;
    private ConnectivityManager mConnectivityManager = null;

    private static final String PPPOE_UPPER = "PPPOE";
    private static final String PPPOE_LOWER = "pppoe";


    /**
     * Default name that getNetWorkNameScreenCheck returns when the active network is not Wi-Fi and
     * the hotspot is off.
     */
    public static final String SAME_NET = "Одна сеть";

    /**
     * 获取connetivitymanager
     */
    public ConnectivityManager getConnectivityManager() {
        return mConnectivityManager;
    }

    /**
     * WIFI热点状态
     */
    public enum WIFI_AP_STATE {
        /**
         * The order matters: getWifiApState picks a constant by ordinal, so ordinals 0 to 4 must
         * keep this sequence to map the reflected integer state.
         */
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed object to
     * other threads.
     */
    private static volatile NetWorkManager instance;

    /**
     * 获取Singleton
     */
    public static NetWorkManager getInstance(Context mContext) {
        if (instance == null) {
            synchronized (NetWorkManager.class) {
                if (instance == null) {
                    // Only the first call's context is used, and only its application context is
                    // kept, so the singleton holds no Activity.
                    instance = new NetWorkManager(mContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 构造器
     */
    private NetWorkManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 打开WIFI
     */
    public void turnOnWifi() {
        Log.v(TAG, "turnOnWifi");
        if (mWifiManager.isWifiEnabled()) {
            Log.v(TAG, "wifi is opened");
        } else {
            // The result is only logged; the method does not wait for Wi-Fi to finish turning on.
            boolean enabled = mWifiManager.setWifiEnabled(true);
            Log.v(TAG, "wifi closed ,open wifi：" + enabled);
        }
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable() {
        // Returns true at the first entry in the CONNECTED state, logging each entry visited; a
        // null or empty array gives false.
        NetworkInfo[] info = mConnectivityManager.getAllNetworkInfo();
        if (info != null && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                Log.v(TAG, "typename:" + info[i].getTypeName() + ";type:" + info[i].getType() + ";subtype:"
                        + info[i].getSubtype() + ";status:" + info[i].getState());
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * STB网络类型
     */
    public int getNewWorkType() {
        int newWorkType = NETTYPE_NOCONNECT;
        NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return newWorkType;
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            newWorkType = NETTYPE_ETH;
        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            newWorkType = NETTYPE_WLAN;
        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            newWorkType = NETTYPE_MOBILE;
        }
        return newWorkType;
    }

    /**
     * 获取wifi名称
     */
    public String getWifiName() {
        String name = "";
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) return name;
        String wifiId = wifiInfo.getSSID();
        Log.v(TAG, "wifiId = " + wifiId);
        // Only an SSID wrapped in double quotes is unwrapped, e.g. "Home" with its quotes becomes
        // Home; any other form gives the empty string.
        int len = wifiId.length();
        if (len != 0 && wifiId.startsWith("\"") && wifiId.endsWith("\"")) {
            name = wifiId.substring(1, len - 1);
        }
        return name;
    }

    /**
     * 是否是热点
     */
    public boolean isApEnabled() {
        // A FAILED state from the reflective lookup counts as not enabled.
        return getWifiApState(mWifiManager) == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * 热点状态
     */
    private WIFI_AP_STATE getWifiApState(WifiManager mWifiManager) {
        int tmp;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            tmp = (Integer) method.invoke(mWifiManager);
            // Values above 10 are shifted down by 10 before indexing, so 13 becomes 3 (ENABLED)
            // while 3 is used as is; an index outside 0 to 4 throws and is caught as FAILED.
            if (tmp > 10) {
                tmp = tmp - 10;
            }
            return WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * 获取网络连接名称
     */
    public String getNetWorkNameScreenCheck() {
        String name = SAME_NET;
        int type = getNewWorkType();
        Log.i(TAG, "getNetWorkName type = " + type);
        if (type == NETTYPE_WLAN) {
            name = getWifiName();
        }
        // With the hotspot on, its name replaces the Wi-Fi name and is null if the hotspot
        // configuration cannot be read.
        if (isApEnabled()) {
            String apName = getApSSID();
            Log.i(TAG, "getNetWorkName apName = " + apName);
            name = apName;
        }
        Log.i(TAG, "getNetWorkName name = " + name);
        return name;
    }

    /**
     * 获取热点信息
     */
    private WifiConfiguration getWifiConfiguration() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);
            return config;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    private String getApSSID() {
        String name = null;
        WifiConfiguration wc = getWifiConfiguration();
        if (wc != null) {
            // The SSID field is found by name among the declared fields; if it is absent the
            // result stays null, and a null value throws inside the try, is logged and also leaves
            // null.
            Field[] fs = wc.getClass().getDeclaredFields();
            for (Field f : fs) {
                try {
                    if (f.getName().equals("SSID")) {
                        name = f.get(wc).toString();
                        Log.i(TAG, "AP SSID = " + name);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "getApSSIDAndPwd()-->error:" + e.getMessage());
                }
            }
        }
        return name;
    }

    /**
     * 获取网络连接状态
     * 1:有网络,ETH通过
     * 2:有网络,WIFI通过
     * 3:有网络,手机WIFI热点连接WIFI通过
     * 4:无网络,WIFI热点存在
     * 5:无网络,以太网不通过
     * 6:有网络,不在测试ETH和WIFI,其他手机WIFI热点连接状态
     */
    public int getScreenCheckConnect() {
        // Checks run in order and the first match wins; for example hotspot on with Ethernet
        // active skips 1 to 3 and gives 6 if any network is connected, else 4, so Ethernet with
        // the hotspot on never yields 1.
        boolean isAp = isApEnabled();
        int networkType = getNewWorkType();
        if (!isAp && networkType == NETTYPE_ETH) {
            return 1;
        }
        if (!isAp && networkType == NETTYPE_WLAN) {
            return 2;
        }
        if (isAp && networkType == NETTYPE_WLAN) {
            return 3;
        }
        if (isAp && !isNetworkAvailable()) {
            return 4;
        }
        if (!isAp && !isNetworkAvailable()) {
            return 5;
        }
        return 6;
    }
}
