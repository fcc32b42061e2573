/*
 * Follows the light-theme tutorial videos end to end. A content server from
 * CloudContentTest.contentUp is running, the TV starts online through EntranceStart.startTv, the
 * light theme is switched on and NewEntranceActivity opens, which leads VideoHelper to download
 * the listed videos into filesDir. The test then loads a second content list with changed md5s and
 * waits for the saved list to reflect them, re-sending connectivity broadcasts meanwhile. Finally
 * it checks the files on disk and how often the server was asked for each video.
 */
package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zalmevik.multiscreen.screenhelper.lightvideotutorial.VideoHelper;
import com.zalmevik.multiscreen.screenhelper.lightvideotutorial.VideoUtils;
import com.zalmevik.multiscreen.imagedownload.Params;
import com.zalmevik.multiscreen.standin.ContentStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

/**
 * In the light theme the app keeps the cloud's tutorial videos (STATIC_HITOUPING_TUTORIAL_VIDEOS) in
 * filesDir: all of them at start, later only those whose md5 changed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoHelperTest {

    /** The downloaded videos as saved, once they are as many as expected and the last md5 is md5. */
    private static String saved(Application app, int count, String md5, boolean reconnect) throws Exception {
        // Polls the list VideoUtils reads from VideoHelper's preferences up to 300 times, 100 ms
        // apart (about 30 s). It returns once the list size is count and the last entry carries
        // md5, and otherwise fails.
        SharedPreferences prefs = app.getSharedPreferences(VideoHelper.SP_NAME, Context.MODE_PRIVATE);
        for (int i = 0; i < 300; i++) {
            java.util.List<Params> list = VideoUtils.INSTANCE.getVideoTutorialList(prefs);
            if (list.size() == count && md5.equals(list.get(count - 1).getMd5())) {
                return list.toString();
            }
            // The main looper is idled right after each broadcast, because the receiver runs on
            // it.
            if (reconnect) {
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("videos not saved");
    }

    @Test
    public void lightThemeDownloadsTheListedVideosAndSkipsUnchangedOnes() throws Exception {
        ContentStandIn server = CloudContentTest.contentUp();
        Application app = EntranceStart.startTv(false, true);
        // the user turns on the light theme and opens the launcher screen
        ShadowSystemProperties.override("ro.vt.theme_change_sup", "1");
        ShadowSystemProperties.override("persist.vt.theme_change_default", "1");
        ActivityController<NewEntranceActivity> entrance = Robolectric.buildActivity(NewEntranceActivity.class).setup();
        try {
            saved(app, 2, "d1", false);
            // The downloaded file must match the app's raw airplay_i.mp4 byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/airplay_i.mp4").toPath()),
                    Files.readAllBytes(new File(app.getFilesDir(), "lightTheme_01_a1.mp4").toPath()));
            // The dark variant was never requested, since only the light theme's videos are
            // fetched.
            assertEquals(0, server.requestCount("/videos/airplay_dark.mp4"));

            server.load(new File("src/test/resources/content/content_md5.json"));
            // the network comes back (a broadcast while a pass still runs is ignored)
            saved(app, 2, "d2", true);
            // The file saved under the old md5 d1 is gone once d2 replaces it, because the saved
            // file names carry the md5.
            assertFalse(new File(app.getFilesDir(), "lightTheme_04_d1.mp4").exists());
            assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/miracast_disconnect_i.mp4").toPath()),
                    Files.readAllBytes(new File(app.getFilesDir(), "lightTheme_04_d2.mp4").toPath()));
            // airplay_i.mp4 was requested once across both passes together, so the unchanged video
            // was not downloaded again.
            assertEquals(1, server.requestCount("/videos/airplay_i.mp4"));
        } finally {
            // The activity, VideoHelper and the server are torn down even when an assertion fails.
            entrance.pause().stop().destroy();
            VideoHelper.Companion.getInstance(app).onDestroy();
            server.shutdown();
        }
    }
}
