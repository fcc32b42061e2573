/*
 * Starts NewEntranceActivity the way the TV launcher opens it, then checks what each entry or
 * start option leads to. The result is read from the Application shadow's queue of started
 * activities. Each test first calls EntranceStart.startTv with its own pair of flags. launch then
 * builds the activity from a MAIN and LEANBACK_LAUNCHER intent carrying any extras, and drains the
 * main looper. click finds an entry in the recycler view by its shown subtitle and clicks that
 * entry's image. Tests that pass START_TYPE EXTERNAL click nothing, because the start itself must
 * issue the wifi display action.
 */
package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalor.ru.screenhelper.RuCableGuideActivity;
import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.multiscreen.screenhelper.widgets.NetworkDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The launcher screen's entries, and the start from other apps (StartType=external). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NewEntranceActivityTest {

    @Test
    public void cableEntryStartsTheCableGuide() throws Exception {
        // This is the only test that passes true as the first flag. The cable entry must be among
        // the shown items, or click throws an AssertionError.
        Application app = EntranceStart.startTv(true, false);
        NewEntranceActivity entrance = launch(new Intent());
        click(entrance, "По кабелю");
        assertEquals(RuCableGuideActivity.class.getName(), nextStarted(app).getComponent().getClassName());
    }

    @Test
    public void phoneEntryOnlineStartsMediaShare() throws Exception {
        Application app = EntranceStart.startTv(false, true);
        NewEntranceActivity entrance = launch(new Intent());
        click(entrance, "iPhone");
        Intent started = nextStarted(app);
        assertEquals(ActivityMediashare.class.getName(), started.getComponent().getClassName());
        // The extra is read with a default of 0, so -1 shows that the activity put the value in
        // itself.
        assertEquals(-1, started.getIntExtra("MainBannerPosition", 0));
    }

    @Test
    public void entryOfflineShowsTheNetworkDialog() throws Exception {
        Application app = EntranceStart.startTv(false, false);
        NewEntranceActivity entrance = launch(new Intent());
        click(entrance, "Видео-прилож.");
        // getLatestDialog returns the dialog created most recently. It must be a NetworkDialog,
        // and it must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetworkDialog && dialog.isShowing());
        // Nothing was started: the dialog takes the place of the launch.
        assertNull(nextStarted(app));
    }

    @Test
    public void externalStartWithMiracastType0StartsWifiDisplayAndFinishes() throws Exception {
        Application app = EntranceStart.startTv(false, true);
        NewEntranceActivity entrance = launch(new Intent().putExtra(NewEntranceActivity.START_TYPE,
                NewEntranceActivity.EXTERNAL));
        // The action is issued during setup itself, before any click.
        assertEquals("com.zalmevik.action.WIFIDISPLAY", nextStarted(app).getAction());
        // Finishing is delayed. The activity is not finishing right after the start.
        assertFalse(entrance.isFinishing());
        // Advancing the main looper's clock by 500 ms runs the delayed work, after which the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(entrance.isFinishing());
    }

    @Test
    public void voiceCommandBeforeTheEntriesAreLoadedDoesNothing() throws Exception {
        Application app = EntranceStart.startTv(false, false);
        NewEntranceActivity entrance = launch(new Intent());
        // Clearing the static banner list after the launch puts the activity in the state where
        // its entries have not loaded.
        ShareCenterApplication.sMainBannerList = null;
        // doCommands returns true, reporting the command as handled, yet no activity is started.
        assertTrue(entrance.doCommands("iphone"));
        assertNull(nextStarted(app));
    }

    @Test
    public void externalStartUsesTheWifiDisplayActionOfTheAppThatDeclaresIt() throws Exception {
        Application app = EntranceStart.startTv(false, true);
        // Installed after the wifi display app, and it declares the wifi display's start action.
        PackageInfo cast = new PackageInfo();
        cast.packageName = "org.example.cast";
        cast.applicationInfo = new ApplicationInfo();
        cast.applicationInfo.packageName = cast.packageName;
        cast.applicationInfo.metaData = new Bundle();
        cast.applicationInfo.metaData.putString("wifi_display_support", "org.example.cast.START");
        // installPackage adds the package to the shadow package manager. Its metadata key
        // wifi_display_support names the start action it declares.
        shadowOf(app.getPackageManager()).installPackage(cast);
        // Refreshing makes CheckAppUtil's package list include the new package before the activity
        // launches.
        CheckAppUtil.getInstance(app).refreshPackageInfoList();
        launch(new Intent().putExtra(NewEntranceActivity.START_TYPE, NewEntranceActivity.EXTERNAL));
        // The external start must use the action declared by the installed package, not
        // com.zalmevik.action.WIFIDISPLAY, which the other external test expects.
        assertEquals("org.example.cast.START", nextStarted(app).getAction());
    }

    private static NewEntranceActivity launch(Intent extras) {
        // Wraps the caller's extras in a MAIN intent with the leanback launcher category.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .putExtras(extras);
        // setup runs create, start and resume. The idle after it lets posted work, such as starts
        // the activity makes at once, run before the caller asserts.
        NewEntranceActivity entrance = Robolectric.buildActivity(NewEntranceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entrance;
    }

    /** Clicks the entry whose label is shown as label. */
    private static void click(NewEntranceActivity entrance, String label) {
        ViewGroup list = entrance.findViewById(R.id.mainpage_recyclerview);
        // Only the children the recycler view has laid out are searched. An entry outside them is
        // never found and ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Every child is cast to an item holding an item_subtitle TextView. A child without
            // one makes the cast or getText fail.
            if (label.equals(((TextView) item.findViewById(R.id.item_subtitle)).getText().toString())) {
                // The click goes to the item's image view, not to the row itself.
                item.findViewById(R.id.iv_new_main_page).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** The next activity started, skipping none. */
    private static Intent nextStarted(Application app) {
        // Returns null when no start is queued. Each call removes the start it returns, so the
        // next call sees the following one.
        return shadowOf(app).getNextStartedActivity();
    }
}
