/*
 * Builds a dialog with a title, content and two buttons, shows it, and checks both the inflated
 * views and how clicks are dispatched. Each listener records the which argument it receives, so
 * the recorded list shows which constant each button reports and in what order the clicks arrived.
 */
package com.qualeren.widget.tvwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HiDialogTest {
    @Test
    public void builtDialogShowsTitleAndItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        HiDialog dialog = new HiDialog.Builder(activity)
                .setTitle("Disconnect?")
                .setContent("The phone stops casting.")
                .setConfirmButton("OK", (d, which) -> clicks.add(which))
                .setCancelButton("Cancel", (d, which) -> clicks.add(which))
                .create();
        dialog.show();
        // Idling lets the work posted by show finish before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Disconnect?", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("The phone stops casting.", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        HiButton confirm = dialog.findViewById(R.id.btm_confirm);
        assertEquals("OK", confirm.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btm_cancel).getVisibility());
        // No extend button was set on the builder, so that view stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btm_extend).getVisibility());
        confirm.performClick();
        dialog.findViewById(R.id.btm_cancel).performClick();
        // Confirm reports BUTTON_POSITIVE and cancel reports BUTTON_NEGATIVE, in the order they
        // were clicked.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }
}
