package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalor.cloud.standin.CloudKeys;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.zalmevik.multiscreen.imagedownload.LoadGuidData;
import com.zalmevik.multiscreen.screenhelper.utils.PersistenceHelper;
import com.zalmevik.multiscreen.screenhelper.widgets.MainBanner;
import com.zalmevik.multiscreen.standin.AccountProviderStandIn;
import com.zalmevik.multiscreen.standin.ContentStandIn;
import com.zalmevik.multiscreen.standin.LicenseProviderStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's content as the app fetches it at start (LoadGuidData -> BeanRequest ->
 * TvFeatureRequest -> HttpDnsMIX) from the content stand-in, signed as HiCloudKey defines.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class CloudContentTest {
    /**
     * Path relative to the module's working directory; the server serves this file, and the
     * empty-topic test reads it as the base for its edited copy.
     */
    static final File CONTENT = new File("src/test/resources/content/content.json");
    private ContentStandIn mServer;
    private Application mApp;

    /** The TV's account and licence providers and the content servers are up before the app starts. */
    public static ContentStandIn contentUp() throws Exception {
        ShadowContentResolver.registerProviderInternal(AccountProviderStandIn.AUTHORITY, new AccountProviderStandIn());
        ShadowContentResolver.registerProviderInternal(LicenseProviderStandIn.AUTHORITY, new LicenseProviderStandIn());
        // The server is given the keys that CloudKeys.install returns, so its replies are signed
        // with the keys the app checks against.
        ContentStandIn server = new ContentStandIn(CloudKeys.install(), CONTENT);
        server.start();
        // the JVM now trusts the stand-in: an HTTP client another test made before is made again
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig());
        // a new process: the loader keeps the first context it was given
        LoadGuidData.mLoadGuidData = null;
        // Cleared so the widget data the broadcast test reads comes from this start's fetch and
        // not from an earlier test's.
        ShareCenterApplication.sWidgetData = null;
        return server;
    }

    @Before
    public void setUp() throws Exception {
        // Order matters: the server must already be running when startTv starts the app, because
        // the fetch happens at start; online is true so the network the app sees is up.
        mServer = contentUp();
        mApp = EntranceStart.startTv(false, true);
        // Waiting up to 30 s on an empty task returns once the tasks queued before it on this pool
        // have run; idling the main looper afterwards applies whatever those tasks posted back to
        // the UI thread.
        ShareCenterApplication.getExecutorPoolSingle().submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    /**
     * Reduces banners to their titles in order, so whole lists can be compared by value with
     * assertEquals.
     */
    private static List<String> titles(List<MainBanner> banners) {
        List<String> titles = new ArrayList<>();
        for (MainBanner banner : banners) {
            titles.add(banner.getTitle());
        }
        return titles;
    }

    @Test
    public void launcherListsTheBannersOfTheContentFileAndKeepsThemForTheNextStart() {
        // The two banner titles of content.json, in the order the file gives them.
        List<String> expected = java.util.Arrays.asList("Трансляция с телефона", "Кабель");
        assertEquals(expected, titles(ShareCenterApplication.getMainBannerList()));
        ActivityController<NewEntranceActivity> entrance = Robolectric.buildActivity(NewEntranceActivity.class).setup();
        RecyclerView list = entrance.get().findViewById(R.id.mainpage_recyclerview);
        // The entry screen's list must hold exactly the two fetched banners, not the built-in
        // entries that startTv makes ready.
        assertEquals(2, list.getAdapter().getItemCount());
        entrance.pause().stop().destroy();
        // Read back only after the activity has been paused, stopped and destroyed, so this checks
        // what stays saved once the screen is gone.
        assertEquals(expected, titles(PersistenceHelper.getRecyclerListForSp(mApp)));
    }

    @Test
    public void widgetDataIsBroadcast() throws Exception {
        Intent sent = null;
        // Every recorded broadcast is scanned, and the last one with the widget action is kept if
        // the app sent several.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.zalmevik.multiscreen.screenhelper.send.widget".equals(intent.getAction())) {
                sent = intent;
            }
        }
        assertNotNull(sent);
        // The extra holds a JSON document; the check follows pageParamsFV to the first entry of
        // the projection widget array and reads its scene code.
        assertEquals("hiThrowingScreen", new JSONObject(sent.getStringExtra("widgetdata")).getJSONObject("pageParamsFV")
                .getJSONArray("WIDGET_JUMP_APP_HI_PORJECTION_FV").getJSONObject(0).getString("widgetSceneCode"));
    }

    private ActivityController<ActivityMediashare> openTopic(int subBanner) throws Exception {
        // Opens the sub-banner at the given position under main banner 0.
        Intent intent = new Intent(mApp, ActivityMediashare.class).putExtra("MainBannerPosition", 0)
                .putExtra("SubBannerPosition", subBanner);
        ActivityController<ActivityMediashare> screen = Robolectric.buildActivity(ActivityMediashare.class, intent).setup();
        // Same drain as in setUp, so the topic request and the UI update that follows it have both
        // happened before the caller asserts.
        ShareCenterApplication.getExecutorPoolSingle().submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void unknownTopicShowsThePageLostView() throws Exception {
        ActivityController<ActivityMediashare> screen = openTopic(1);
        // The screen asks for the topic exactly once, and a reply it cannot show leaves the
        // page-lost view visible.
        assertEquals(1, mServer.requestCount("/api/topicDetail"));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.page_lost_view).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void emptyTopicShowsThePageLostView() throws Exception {
        // Two empty shapes: no topic infos at all, and a single topic info with no columns; each
        // must end on the page-lost view.
        for (String topicInfos : new String[]{"[]", "[{\"columns\": []}]"}) {
            JSONObject content = new JSONObject(new String(Files.readAllBytes(CONTENT.toPath()), StandardCharsets.UTF_8));
            content.getJSONObject("topicDetail").put("102",
                    new JSONObject("{\"resultCode\": 0, \"name\": \"iPhone\", \"topicInfos\": " + topicInfos + "}"));
            File emptyTopic = new File("target/content-empty-topic.json");
            Files.write(emptyTopic.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
            // The edited copy goes under target/ and is loaded into the running server, so no
            // restart is needed; each pass overwrites the same file.
            mServer.load(emptyTopic);
            ActivityController<ActivityMediashare> screen = openTopic(1);
            assertEquals(View.VISIBLE, screen.get().findViewById(R.id.page_lost_view).getVisibility());
            // Each screen is torn down before the next pass opens a new one.
            screen.pause().stop().destroy();
        }
    }
}
