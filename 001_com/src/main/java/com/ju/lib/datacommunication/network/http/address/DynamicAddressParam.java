/*
 * Holds the app version for dynamic addressing; the holder cannot be changed, and copyObject
 * returns a new holder with the same version.
 */
package com.ju.lib.datacommunication.network.http.address;

/**
 * Settings of dynamic addressing without JU authentication (HttpConfig.setDynamicAddress).
 */
public class DynamicAddressParam {
    private final String mAppVersion;

    public DynamicAddressParam(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public DynamicAddressParam copyObject() {
        return new DynamicAddressParam(mAppVersion);
    }
}
