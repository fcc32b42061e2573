package com.ju.lib.datacommunication.network.http.address;

/**
 * Dynamic addressing without JU authentication: the same address table; the app version comes
 * from the DynamicAddressParam (HttpManager passes it as appVersion).
 */
public class ThirdDynamicAddressImpl extends DynamicAddressImpl {
    private static ThirdDynamicAddressImpl sInstance;

    private ThirdDynamicAddressImpl(String directory, String appVersion, String deviceId, DynamicAddressParam param) {
        super(directory, appVersion, deviceId);
    }

    public static synchronized ThirdDynamicAddressImpl getInstance(String directory, String appVersion, String deviceId,
                                                                   DynamicAddressParam param) {
        if (sInstance == null) {
            sInstance = new ThirdDynamicAddressImpl(directory, appVersion, deviceId, param);
        }
        return sInstance;
    }
}
