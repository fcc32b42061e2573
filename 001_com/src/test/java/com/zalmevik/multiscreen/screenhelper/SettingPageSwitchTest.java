/*
 * Checks the no-disturb switch row of SettingPageActivity. A click on the row flips its checkbox1
 * HiAnimSwitch, stores the new value, and marks the switch's track as checked. A second page,
 * built afterwards, must show the stored value when it is created and switch back off on a click.
 */
package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.qualeren.widget.tvwidget.HiAnimSwitch;
import com.zalmevik.baselibrary.utils.Common;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The settings page's switches: a click toggles one and stores it; a new page shows what is stored. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingPageSwitchTest {

    @Test
    public void noDisturbSwitchTogglesAndKeepsItsState() throws Exception {
        // The returned Application is not used. The call prepares the application that the pages
        // are built in.
        EntranceStart.startTv(true, false);
        SettingPageActivity page = Robolectric.buildActivity(SettingPageActivity.class).setup().get();
        View row = page.findViewById(R.id.switch_no_disturb_layout);
        HiAnimSwitch noDisturb = row.findViewById(R.id.checkbox1);
        // On this fresh start the switch shows off.
        assertEquals(false, noDisturb.isChecked());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, noDisturb.isChecked());
        assertEquals(true, Common.getNoDisturbSwitchStatus(page));
        // the track shows the checked state
        int[] track = noDisturb.findViewById(R.id.image_bg_checkable).getDrawableState();
        // getDrawableState lists the attribute ids of the view's current states. state_checked
        // among them means the track is drawn as checked.
        assertEquals(true, Arrays.stream(track).anyMatch(state -> state == android.R.attr.state_checked));

        // The first page stays alive, so the new page must take its state from storage rather than
        // from the first page's view.
        SettingPageActivity again = Robolectric.buildActivity(SettingPageActivity.class).setup().get();
        HiAnimSwitch shown = again.findViewById(R.id.switch_no_disturb_layout).findViewById(R.id.checkbox1);
        assertEquals(true, shown.isChecked());
        again.findViewById(R.id.switch_no_disturb_layout).performClick();
        // No idle precedes these checks, so the flip and the store happen within the click itself.
        assertEquals(false, shown.isChecked());
        assertEquals(false, Common.getNoDisturbSwitchStatus(again));
    }
}
