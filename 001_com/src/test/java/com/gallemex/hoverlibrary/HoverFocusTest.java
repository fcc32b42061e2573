/*
 * Robolectric tests of HoverRelativeLayout focus: how it scales on focus, and which FocusAction or
 * HoverAction its listeners report for mouse hover versus key navigation. setUp stacks two
 * focusable layouts in a vertical LinearLayout and idles the main looper so layout completes. It
 * also registers a listener on the second layout that records the action of each focus gain in the
 * shared actions list. The tests then move focus with requestFocus, hover events or a DPAD key and
 * read that list.
 */
package com.gallemex.hoverlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.vt.psychic.widget.IView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HoverFocusTest {
    private Activity activity;
    private HoverRelativeLayout first;
    private HoverRelativeLayout second;
    /**
     * Filled only when second gains focus, in arrival order. Tests read index 0 as the action of
     * its first gain.
     */
    private final List<IView.FocusAction> actions = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only first gets scaleNumber 1.2 through attributes. second keeps the default, which the
        // first test expects to be 1.1.
        first = new HoverRelativeLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scaleNumber, "1.2").build());
        second = new HoverRelativeLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        for (View v : new View[]{first, second}) {
            v.setFocusable(true);
            root.addView(v, new LinearLayout.LayoutParams(200, 100));
        }
        activity.setContentView(root);
        // Runs the pending layout passes so both views have their 200x100 bounds before any focus
        // or hover event is sent.
        shadowOf(Looper.getMainLooper()).idle();
        second.getViewProxy().setOnFocusChangePsychicListener((v, hasFocus, action) -> {
            if (hasFocus) actions.add(action);
        });
    }

    @Test
    public void focusedViewGrowsByItsScaleNumberAndShrinksBack() {
        first.requestFocus();
        // A focused layout is scaled by its scaleNumber, and losing focus returns it to 1.0.
        assertEquals(1.2f, first.getScaleX(), 0.001f);
        second.requestFocus();
        assertEquals(1.0f, first.getScaleX(), 0.001f);
        assertEquals(1.1f, second.getScaleY(), 0.001f);
    }

    @Test
    public void hoverEnterTakesFocusAsEnterHover() {
        first.requestFocus();
        long t = SystemClock.uptimeMillis();
        // Mouse hover enter at (10,10). With hoverToFocus at its default, second is expected to
        // take focus and report ACTION_ENTER_HOVER.
        MotionEvent enter = MotionEvent.obtain(t, t, MotionEvent.ACTION_HOVER_ENTER, 10, 10, 0);
        enter.setSource(InputDevice.SOURCE_MOUSE);
        second.dispatchGenericMotionEvent(enter);
        assertEquals(true, second.isFocused());
        assertEquals(IView.FocusAction.ACTION_ENTER_HOVER, actions.get(0));
    }

    @Test
    public void keyNavigationReportsEnterKey() {
        first.requestFocus();
        // the window hands the key to the focused view, then moves focus as ViewRootImpl does
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // focusSearch down from first finds second because of the vertical order. After the
        // preceding key event, the test expects this focus gain to be reported as
        // ACTION_ENTER_KEY.
        first.focusSearch(View.FOCUS_DOWN).requestFocus(View.FOCUS_DOWN);
        assertEquals(true, second.isFocused());
        assertEquals(IView.FocusAction.ACTION_ENTER_KEY, actions.get(0));
    }

    @Test
    public void hoverToFocusOffReportsHoverWithoutTakingFocus() {
        // The hoverToFocus attribute comes from com.vt.psychic.widget.R, not this library's R. Set
        // to false, a hover enter should reach only the hover listener.
        HoverRelativeLayout third = new HoverRelativeLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.vt.psychic.widget.R.attr.hoverToFocus, "false").build());
        third.setFocusable(true);
        ((LinearLayout) first.getParent()).addView(third, new LinearLayout.LayoutParams(200, 100));
        List<IView.HoverAction> hovers = new ArrayList<>();
        third.setOnHoverPsychicListener((v, action, source) -> hovers.add(action));
        long t = SystemClock.uptimeMillis();
        MotionEvent enter = MotionEvent.obtain(t, t, MotionEvent.ACTION_HOVER_ENTER, 10, 10, 0);
        enter.setSource(InputDevice.SOURCE_MOUSE);
        third.dispatchGenericMotionEvent(enter);
        assertEquals(false, third.isFocused());
        // Exactly one hover action, ACTION_ENTER, and no focus change.
        assertEquals(List.of(IView.HoverAction.ACTION_ENTER), hovers);
    }
}
