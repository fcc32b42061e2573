/*
 * Checks the switch widget and its track image inside a real settings page running under
 * Robolectric. setUp inflates the page into a plain activity, idles the main looper, and then
 * finds the switch nested in the no-disturb row. Each test then changes the widget's state and
 * reads it back.
 */
package com.qualeren.widget.tvwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.StateSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HiAnimSwitchTest {
    private Activity activity;
    private HiAnimSwitch noDisturb;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(com.zalmevik.multiscreen.screenhelper.R.layout.layout_setting_page);
        // Idling the main looper runs work that inflation posted, before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup takes two steps, the row first and then the switch inside it, so a checkbox1
        // elsewhere on the page cannot be picked.
        noDisturb = activity.findViewById(com.zalmevik.multiscreen.screenhelper.R.id.switch_no_disturb_layout)
                .findViewById(R.id.checkbox1);
    }

    @Test
    public void disabledSwitchKeepsItsState() {
        noDisturb.setEnabled(false);
        noDisturb.toggle();
        assertEquals(false, noDisturb.isChecked());
    }

    @Test
    public void switchNotYetInALayoutTakesANewValue() {
        HiAnimSwitch inflated = new HiAnimSwitch(activity, Robolectric.buildAttributeSet().build());
        inflated.setChecked(true);
        assertEquals(true, inflated.isChecked());
    }

    @Test
    public void trackShowsTheCheckedStateItIsGiven() {
        HiCheckableImageView track = noDisturb.findViewById(R.id.image_bg_checkable);
        // Setting the opposite of the current state makes the check meaningful whichever state the
        // track starts in.
        boolean checked = !track.isChecked();
        track.setChecked(checked);
        // stateSetMatches is true only when the drawable state holds state_checked, so the
        // assertion covers both the checked and the unchecked direction.
        assertEquals(checked, StateSet.stateSetMatches(new int[]{android.R.attr.state_checked}, track.getDrawableState()));
    }
}
