package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ju.lib.datareport.ReportServerStandIn;
import com.keylab.speech.core.AiCoreStandIn;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.keylab.speech.uicmd.UiCmds;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** The entry screen's usage reports and voice commands, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class EntranceReportVoiceTest {

    @Test
    public void openingTheEntryScreenReportsTheLaunch() throws Exception {
        try (ReportServerStandIn server = new ReportServerStandIn("200000", "201000")) {
            ShadowSystemProperties.override("persist.ju.report.strategy_url", server.strategyUrl());
            // a new process: no reporter, manager or report.db open yet
            ReflectionHelpers.setStaticField(CloudLogJuHaoKan.class, "mReport", null);
            ReflectionHelpers.setStaticField(Class.forName("com.ju.lib.datareport.ReportManager"), "INSTANCE", null);
            ReflectionHelpers.setStaticField(Class.forName("com.ju.lib.datareport.ReportDatabase"), "INSTANCE", null);
            // Started with no USB cast and the network shown as down.
            EntranceStart.startTv(false, false);
            Robolectric.buildActivity(NewEntranceActivity.class).setup();
            // Arrival order is not fixed, so the codes are sorted before they are compared.
            List<String> codes = server.awaitEvents(2, 20000);
            Collections.sort(codes);
            assertEquals(Arrays.asList("200000", "201000"), codes);
        }
    }

    @Test
    public void spokenEntryTitleOpensTheEntry() throws Exception {
        Application app = EntranceStart.startTv(false, true);
        AiCoreStandIn core = new AiCoreStandIn();
        // Registered after startTv's own binding for the same intent, so the app binds to this
        // instance and the test holds the core it talks to.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.zalmevik.speech.core.STARTSERVICE").setPackage("com.keylab.speech.core.vidaa"),
                new ComponentName("com.keylab.speech.core.vidaa", "com.keylab.speech.core.AiCoreService"), core);
        ActivityController<NewEntranceActivity> entrance = Robolectric.buildActivity(NewEntranceActivity.class).setup();
        // The map is the live field, so later checks see the app's updates; keys are the
        // lower-cased titles, for example iphone for iPhone.
        Map<String, String> titles = ReflectionHelpers.getField(UiCmds.getInstance(app), "mLocal");
        // Both are needed before speaking: the app's listener set on the core, and the entry
        // titles loaded as commands.
        waitFor(() -> core.listener() != null && titles.containsKey("iphone"));
        // An unmatched title answers fail and starts no activity.
        assertEquals("fail", say(core, "погода"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A matched title answers with its lower-cased key and opens ActivityMediashare.
        assertEquals("iphone", say(core, "iPhone"));
        assertEquals(ActivityMediashare.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the entry list changes: back on the screen, the old titles are no longer commands
        ShareCenterApplication.sMainBannerList.removeIf(b -> "iPhone".equals(b.getTitle()));
        // Pause and resume is what makes the screen rebuild its commands from the list as it now
        // stands.
        entrance.pause().resume();
        waitFor(() -> !titles.containsKey("iphone"));
        // Once the removed title has left the map, saying it fails again.
        assertEquals("fail", say(core, "iPhone"));
    }

    /**
     * Polls every 10 ms for up to 10 s of real time, idling the main looper on each pass; it
     * returns quietly on timeout, so the assertion that follows is what reports the failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // real time: Robolectric's SystemClock stands still while the test waits
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The core calls in on a binder thread and waits while the app matches on its main thread. */
    public static String say(AiCoreStandIn core, String title) throws Exception {
        // Builds the NLU result JSON with the action Открыть and the spoken title placed inside
        // it.
        FutureTask<String> call = new FutureTask<>(
                () -> core.sendNluResult("{\"action\":\"Открыть\",\"title\":\"" + title + "\"}", title));
        // Run on its own thread so the test thread stays free to idle the main looper, where the
        // app does the matching that the call waits on.
        new Thread(call).start();
        while (!call.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Returns the core's answer, or rethrows, wrapped, whatever the call threw.
        return call.get();
    }
}
