/*
 * One test follows the favourite-key route from end to end on an AdbdStandIn.
 * QuickMenuRouter.apply stores the route in the device's global setting; the test takes the intent
 * URI out of that setting and broadcasts it. The receiver has to start CloneQuickMenuActivity with
 * route "vendor_favourite". The test then reads the menu's labels from its views, clicks the
 * screenshot entry, checks that a second key press closes the menu, and finally checks that
 * restore removes both the route and its backup setting. The rows and labels helpers walk a fixed
 * view layout, so a change to the menu's layout breaks them.
 */
package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** QuickMenuRouter's route through QuickMenuBridgeReceiver to CloneQuickMenuActivity, on the adbd stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuickMenuBridgeTest {
    @Test
    public void appliedRouteOpensTheCloneMenuAndRestoreTakesItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (AdbdStandIn adbd = AdbdStandIn.start()) {
            AdbClient adb = new AdbClient(app, null);
            assertTrue(QuickMenuRouter.apply(adb).ok);
            // The TV's favourite key sends the intent the device's route holds.
            String route = adbd.shell("settings get global rc_favourate_key_action");
            // The setting holds more than the intent, so only the part from "#Intent;" through
            // ";end" is cut out; the +4 keeps the four characters of ";end", which Intent.parseUri
            // needs.
            Intent key = Intent.parseUri(route.substring(route.indexOf("#Intent;"), route.indexOf(";end") + 4), 0);
            app.sendBroadcast(key);
            // Broadcasts are delivered on the main looper, so it must be idled before the receiver
            // has run and started the activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(new ComponentName(app, CloneQuickMenuActivity.class), opened.getComponent());
            assertEquals("vendor_favourite", opened.getStringExtra("route"));

            // The menu is built from the very intent the receiver started, so any extras it relies
            // on are present.
            ActivityController<CloneQuickMenuActivity> menu =
                    Robolectric.buildActivity(CloneQuickMenuActivity.class, opened).setup();
            List<String> labels = labels(menu.get());
            assertTrue(labels.toString(), labels.contains("Сделать скриншот") && labels.contains("PELVALOR Nova")
                    && labels.contains("Сценарий: Кино"));
            // An entry runs its action: the screenshot goes to the device over ADB.
            rows(menu.get()).getChildAt(labels.indexOf("Сделать скриншот")).performClick();
            // After its action is started, the entry finishes the menu.
            assertTrue(menu.get().isFinishing());
            adbd.awaitCommand("screencap", 20_000);
            // Pressing the key again while the menu shows closes it.
            assertTrue(Robolectric.buildActivity(CloneQuickMenuActivity.class, opened).setup()
                    .newIntent(opened).get().isFinishing());

            // The device had no route before, so restore deletes it, and the backup with it.
            assertTrue(QuickMenuRouter.restore(adb).ok);
            // settings get prints "null" for a key that is not set, so two "null" lines mean that
            // both the route and its backup were deleted.
            assertEquals("null\nnull\n", adbd.shell("settings get global rc_favourate_key_action; "
                    + "settings get global pelvalor_ru_original_rc_favourate_key_action"));
        }
    }

    /**
     * Walks content → first child (root) → its first child (card) → the card's second child → that
     * view's first child, which holds the rows.
     */
    private static ViewGroup rows(CloneQuickMenuActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup card = (ViewGroup) root.getChildAt(0);
        return (ViewGroup) ((ViewGroup) card.getChildAt(1)).getChildAt(0);
    }

    private static List<String> labels(CloneQuickMenuActivity activity) {
        List<String> out = new java.util.ArrayList<>();
        ViewGroup rows = rows(activity);
        // Every row is cast to TextView, so a row of another view type would throw here.
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i)).getText().toString());
        return out;
    }
}
