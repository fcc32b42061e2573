package com.zalmevik.hitv.hicloud.util;

/**
 * com.bradalor.cloud.sdk.utils.DeviceConfig under the name DeviceInfoUtils uses.
 */
public class DeviceConfig extends com.bradalor.cloud.sdk.utils.DeviceConfig {
}
