package com.zalmevik.multiscreen.screenhelper.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenStateTest {

    @Test
    public void switchingOnOpensBothStoresTheGetterReads() {
        Context context = RuntimeEnvironment.getApplication();
        // Google TV's casting switch was turned off: the getter reads it from Settings.Secure.
        Settings.Secure.putInt(context.getContentResolver(), "dlna_state_on_off", 0);
        assertFalse(MultiScreenState.getSwitchState(context));

        MultiScreenState.setSwitchState(context, true);
        assertTrue(MultiScreenState.getSwitchState(context));

        MultiScreenState.setSwitchState(context, false);
        assertFalse(MultiScreenState.getSwitchState(context));
    }
}
