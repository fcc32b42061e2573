/*
 * Plays the tutorial video page under Robolectric with a paced SystemClock, so the player's
 * polling thread sees time pass as it would on a device. startTutorial opens the page with
 * VideoType 1 on a 38 s clip. showSurface hands it a surface and reports the first frame, and
 * awaitButtons runs the main looper until a segment end shows the buttons. The tests check three
 * things: a page without VideoType finishes at once; the first segment stops near 9.8 s and Next
 * runs on to the next stop near 25 s; and a choice made just after a playback error closes the
 * page without throwing.
 */
package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.multiscreen.screenhelper.widgets.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The tutorial video: VideoType 1 plays miracast_disconnect_i (38 s) and stops at the end of each
 * segment VideoControlDataUtility defines, with Back/Repeat/Next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = VideoPlayActivityTest.PacedClock.class)
public class VideoPlayActivityTest {

    /**
     * SystemClock as on a device for the player's polling thread: sleep takes real time (1 ms for
     * each call here) while the clock moves on by the time asked, instead of moving it at once.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class PacedClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                // Each call waits one real millisecond, which lets other threads run without the
                // test waiting the full time asked.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The clock then moves by the full amount, so code that times itself with SystemClock
            // sees, for example, a 100 ms sleep as 100 ms passed.
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        }
    }

    /** The window system's surface for the SurfaceView, and the decoder's first frame. */
    private static void showSurface(SurfaceView view) throws Exception {
        // A real Surface over a SurfaceTexture, returned by a proxy holder whose getSurface gives
        // it and whose other methods return null.
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> "getSurface".equals(m.getName()) ? surface : null);
        // Calls surfaceCreated on every callback the view registered, as the window system does
        // when the surface appears.
        ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Blocks, at most 10 s, until an empty task submitted to Player.mWorkThread has run, and
        // only then idles the main looper.
        Player.mWorkThread.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers MEDIA_INFO_VIDEO_RENDERING_START to the player's info listener, as a decoder
        // does on its first frame.
        shadowOf(Player.mAndroidMediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    /** Runs the main looper until the buttons of a segment end show. */
    private static View awaitButtons(VideoPlayActivity activity) throws InterruptedException {
        View buttons = activity.findViewById(R.id.button_container);
        // Runs up to 500 rounds 10 ms apart (about 5 s of real time). It returns the container
        // either way, so callers must assert its visibility.
        for (int i = 0; i < 500 && buttons.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return buttons;
    }

    private static String label(VideoPlayActivity activity, int button) {
        return ((TextView) activity.findViewById(button).findViewById(R.id.button_textView)).getText().toString();
    }

    /** The tutorial video page, opened as the app opens it, on a 38 s clip. */
    private static ActivityController<VideoPlayActivity> startTutorial() {
        // Every data source reports a 38000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(38000, 0));
        Intent intent = new Intent(VideoPlayActivity.ACTION_SHOW_VIDEO_PAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("VideoType", 1).putExtra("FromPackage", RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
    }

    @Test
    public void openedWithoutAVideoTypeThePageCloses() {
        Intent intent = new Intent(VideoPlayActivity.ACTION_SHOW_VIDEO_PAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // finished in onCreate, Android goes straight to onDestroy (no onStart, which needs the views)
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).create();
        // Without a VideoType extra the page finishes during onCreate.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void segmentEndShowsTheButtonsAndNextPlaysTheNextSegment() throws Exception {
        ActivityController<VideoPlayActivity> controller = startTutorial();
        VideoPlayActivity activity = controller.get();
        try {
            showSurface(activity.findViewById(R.id.surfaceview));
            assertEquals(View.VISIBLE, awaitButtons(activity).getVisibility());
            // The first segment has no earlier one, so its first button stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.buttonfirst).getVisibility());
            assertEquals("Далее", label(activity, R.id.buttonlast));
            int firstEnd = Player.getCurrentDuration();
            // The first stop must fall in (9700, 9800] ms of playback.
            assertTrue("paused at " + firstEnd, firstEnd > 9700 && firstEnd <= 9800);

            activity.findViewById(R.id.buttonlast).performClick();
            // Clicking the last button hides the button row at once.
            assertEquals(View.GONE, activity.findViewById(R.id.button_container).getVisibility());
            // 400 ms of main-looper time pass before waiting for the next stop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(View.VISIBLE, awaitButtons(activity).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonfirst).getVisibility());
            assertEquals("Назад", label(activity, R.id.buttonfirst));
            int secondEnd = Player.getCurrentDuration();
            // The second stop must fall in (24900, 25000] ms.
            assertTrue("paused at " + secondEnd, secondEnd > 24900 && secondEnd <= 25000);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** MediaPlayer as on a device, whose start() throws once the player is in its error state. */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void start() {
            if (getState() == State.ERROR) {
                throw new IllegalStateException("start called in state ERROR");
            }
            super.start();
        }
    }

    @Test
    @Config(shadows = DeviceMediaPlayer.class)
    public void choiceRightAfterAPlaybackErrorClosesThePageWithoutACrash() throws Exception {
        ActivityController<VideoPlayActivity> controller = startTutorial();
        VideoPlayActivity activity = controller.get();
        try {
            showSurface(activity.findViewById(R.id.surfaceview));
            assertEquals(View.VISIBLE, awaitButtons(activity).getVisibility());
            // The error arrives while the segment-end buttons are showing, just before the middle
            // button is clicked.
            shadowOf(Player.mAndroidMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            activity.findViewById(R.id.buttonmiddle).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The page must be finishing after the click, with no exception escaping performClick.
            assertTrue(activity.isFinishing());
        } finally {
            // Pause, stop and destroy always run, so the activity's lifecycle ends even when an
            // assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
