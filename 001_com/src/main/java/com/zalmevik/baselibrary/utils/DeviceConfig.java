package com.zalmevik.baselibrary.utils;

/**
 * com.bradalor.cloud.sdk.utils.DeviceConfig under the name the screen helper's classes use.
 */
public class DeviceConfig extends com.bradalor.cloud.sdk.utils.DeviceConfig {
}
