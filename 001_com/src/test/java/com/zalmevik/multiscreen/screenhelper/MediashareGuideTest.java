/*
 * Drives ActivityMediashare under Robolectric against a ContentStandIn content server. setUp
 * brings the server up, starts the TV application and lets its queued work settle. Each test
 * builds the activity, waits in pagesShown until the guide pager has an adapter, and then checks
 * the pages, the arrows and the activities started. The first test enters with both banner
 * positions at 0 and moves through the pages with the D-pad. The second reaches the activity
 * through WidgetIntentService's "startactivity" task and builds it from the intent that service
 * started.
 */
package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zalmevik.multiscreen.screenhelper.widgets.MediaShareAdapter;
import com.zalmevik.multiscreen.standin.ContentStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.TimeUnit;

/** ActivityMediashare's guide pages for a banner of the content stand-in, and its start from the widget. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MediashareGuideTest {
    /**
     * Content server started before each test. It is kept so that tearDown can shut it down, which
     * JUnit does even when a test fails.
     */
    private ContentStandIn mServer;
    /**
     * Application returned by EntranceStart.startTv. Its shadow records every activity that the
     * screens start, and the tests read those starts from it.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The server is started ahead of startTv, so it is already up for any request the
        // application makes while it starts.
        mServer = CloudContentTest.contentUp();
        mApp = EntranceStart.startTv(false, true);
        // Lets the work queued during the start finish, on the executor pool and then on the main
        // looper, so each test begins from a settled application.
        settle();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    @Test
    public void pagesMoveWithTheArrowKeysAndOpenAppStartsTheBannersTarget() throws Exception {
        // Both banner positions are 0. The checks below expect the guide for that banner to have
        // two pages.
        ActivityController<ActivityMediashare> screen = Robolectric.buildActivity(ActivityMediashare.class,
                new Intent().putExtra("MainBannerPosition", 0).putExtra("SubBannerPosition", 0)).setup();
        ActivityMediashare activity = screen.get();
        ViewPager pager = activity.findViewById(R.id.viewpager_media_android);
        // Without this wait the adapter can still be null, and getCount below would throw a
        // NullPointerException.
        pagesShown(pager);
        View left = activity.findViewById(R.id.arrowimageviewleft);
        View right = activity.findViewById(R.id.arrowimageviewright);
        // On page 0 of 2 nothing lies to the left, so only the right arrow shows.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // One right press moves from page 0 to page 1, the last page, so the arrows swap: left
        // becomes visible and right invisible.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());

        // getPrimaryItem gives the adapter's view for the page now shown, which is page 1. Its
        // open-app button is the one checked here.
        View page = ((MediaShareAdapter) pager.getAdapter()).getPrimaryItem();
        View openApp = page.findViewById(R.id.buttonapp);
        assertEquals(View.VISIBLE, openApp.getVisibility());
        openApp.performClick();
        // getNextStartedActivity removes and returns the oldest recorded start. The click on the
        // open-app button must have started FileTransActivity.
        assertEquals(FileTransActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager.getCurrentItem());
        // Runs the activity through pause, stop and destroy, so the test leaves no live activity
        // behind.
        screen.pause().stop().destroy();
    }

    @Test
    public void widgetSceneOpensItsGuide() throws Exception {
        // The service is only built and created. onHandleIntent is then called directly, on the
        // test thread.
        WidgetIntentService service = Robolectric.buildService(WidgetIntentService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("taskName", "startactivity")
                .putExtra("TitleType", "Трансляция с телефона").putExtra("Titleindex", 0));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ActivityMediashare.class.getName(), started.getComponent().getClassName());
        // Building the activity from the exact intent the service started keeps every extra that
        // the service put in.
        ActivityController<ActivityMediashare> screen = Robolectric.buildActivity(ActivityMediashare.class, started).setup();
        ViewPager pager = screen.get().findViewById(R.id.viewpager_media_android);
        pagesShown(pager);
        assertEquals(2, pager.getAdapter().getCount());
        screen.pause().stop().destroy();
    }

    /**
     * Sends a full key press, down and then up. It then runs the main looper so that posted page
     * changes and visibility updates happen before the caller asserts.
     */
    private static void press(ActivityMediashare activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The topic arrives over HTTP: runs the main looper until the pager has its pages. */
    private static void pagesShown(ViewPager pager) throws Exception {
        // Polls for up to 20 seconds. Each round settles the pool and the looper, then sleeps 20
        // ms so the HTTP reply can arrive. The loop stops once an adapter is set. At the deadline
        // it stops silently, which leaves the next assertion to fail.
        for (long end = System.currentTimeMillis() + 20_000; pager.getAdapter() == null
                && System.currentTimeMillis() < end; ) {
            settle();
            Thread.sleep(20);
        }
    }

    private static void settle() throws Exception {
        // get waits up to 30 seconds for an empty task, and throws TimeoutException if it does not
        // finish. Tasks queued ahead of it on the pool can run first.
        ShareCenterApplication.getExecutorPoolSingle().submit(() -> { }).get(30, TimeUnit.SECONDS);
        // The main looper is drained after the pool, so that callbacks posted by those tasks also
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
