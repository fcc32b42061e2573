package com.bradalor.cloud.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.SystemProperties;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceConfigTest {
    @Test
    public void deviceIdIsNonEmptyAndStableUnderEveryName() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceConfig.getDeviceId(context);
        assertFalse(id.isEmpty());
        assertEquals(id, DeviceConfig.getDeviceId(context));
        assertEquals(id, com.zalmevik.baselibrary.utils.DeviceConfig.getDeviceId(context));
        assertEquals(id, com.zalmevik.hitv.hicloud.util.DeviceConfig.getDeviceId(context));
    }

    @Test
    public void propIsEmptyWhenUnsetAndReadsTheSetValue() {
        assertEquals("", DeviceConfig.getProp("ro.his.tv.webcast_support"));
        SystemProperties.set("ro.his.tv.webcast_support", "-1");
        assertEquals("-1", DeviceConfig.getProp("ro.his.tv.webcast_support"));
    }
}
