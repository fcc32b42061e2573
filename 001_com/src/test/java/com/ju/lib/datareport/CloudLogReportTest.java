/*
 * Tests business and crash event reporting. It drives CloudLogJuHaoKan and ReportService against
 * ReportServerStandIn servers and reads the report database directly. Before each test, reflection
 * nulls the static singletons of the reporter, ReportManager and ReportDatabase so each test
 * builds its own. The first test reports while the strategy server is down, checks the stored
 * events, then starts the server and waits for the upload. The second seeds the database and a
 * stored strategy, then starts ReportService once.
 */
package com.ju.lib.datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Usage events as the screens send them through CloudLogJuHaoKan, to the report server stand-in
 * (the launch report from the app's start: EntranceReportVoiceTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLogReportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshReporter() throws Exception {
        // The reporter, its manager and report.db are process singletons: start each test afresh.
        clear(CloudLogJuHaoKan.class, "mReport");
        clear(ReportManager.class, "INSTANCE");
        clear(ReportDatabase.class, "INSTANCE");
    }

    @Test
    public void eventsWaitInReportDbWhileTheServerIsDownAndUntaggedOnesAreNotSent() throws Exception {
        // Built with the codes 200000 and 200002. 201000 is not in that list: it is stored but
        // must never be uploaded.
        try (ReportServerStandIn server = new ReportServerStandIn("200000", "200002")) {
            // Set before Init so the reporter asks this server for its strategy.
            ShadowSystemProperties.override(StrategyHelper.PROP_STRATEGY_URL, server.strategyUrl());
            // Stopped before any event is reported, so the first strategy request fails.
            server.stop();
            CloudLogJuHaoKan.Init(app);
            CloudLogJuHaoKan.EventLogReportHicast("200000", null, null, null, null);
            CloudLogJuHaoKan.EventLogReportHicast("201000", null, "Компьютер", null, null);
            // waits for the strategy request those events started; it fails
            assertFalse(ReportManager.getInstance(app, "-", "-").getReporter("YOUR_LOG_ID").isStrategyReady());
            // Both events sit in report.db as business records under YOUR_LOG_ID. The list is
            // sorted, so storage order does not matter.
            assertEquals(Arrays.asList("200000", "201000"), stored());

            // After the restart, the next event's strategy request can succeed. The upload must
            // include the earlier stored 200000 along with 200002, within 20 seconds.
            server.start();
            CloudLogJuHaoKan.EventLogReportHicast("200002", null, null, null, null);
            assertEquals(Arrays.asList("200000", "200002"), sorted(server.awaitEvents(2, 20000)));
            assertFalse(server.eventCodes().contains("201000"));
        }
    }

    @Test
    public void crashesOfAnAppKeyWithAStrategyAreSentWhenAnotherKeyHasNone() throws Exception {
        try (ReportServerStandIn down = new ReportServerStandIn();
             ReportServerStandIn uploads = new ReportServerStandIn()) {
            // Only uploads receives anything. down stays stopped, so key "a" gets no strategy.
            down.stop();
            ReportDatabase db = ReportDatabase.getInstance(app);
            // "a" comes first in ReportService's HashMap of app keys; it has no strategy (the server is
            // down and none is kept); "b" has the one it received before.
            String exceptionUrl = uploads.strategyUrl().replace("/strategy", "/upload/exception");
            db.putStrategyBean(new StrategyBean("b", "{\"compress\":true,\"exception\":{\"url\":\""
                    + exceptionUrl + "\",\"status\":true}}", 0));
            // One crash record per key, each with its event code in the JSON body.
            db.insert(new ReportBean("a", Reporter.TYPE_CRASH, "300001", 0, "{\"eventcode\":\"300001\"}"));
            db.insert(new ReportBean("b", Reporter.TYPE_CRASH, "300002", 0, "{\"eventcode\":\"300002\"}"));

            Intent intent = new Intent(app, ReportService.class)
                    .putExtra(ReportService.KEY_DEVICE_ID, "-")
                    .putExtra(ReportService.KEY_EXTERNAL_STRTEGY_URL, down.strategyUrl());
            // create followed by startCommand runs the service once, with the stopped server as
            // its external strategy URL.
            Robolectric.buildService(ReportService.class, intent).create().startCommand(0, 1);

            // Only b's crash reaches the server: a missing strategy for "a" must not block b's
            // upload.
            assertEquals(Collections.singletonList("300002"), uploads.awaitEvents(1, 20000));
        }
    }

    /**
     * The event codes of business records stored for YOUR_LOG_ID, sorted so comparisons are
     * stable.
     */
    private List<String> stored() {
        List<String> codes = new ArrayList<>();
        for (ReportBean b : ReportDatabase.getInstance(app).query("YOUR_LOG_ID", Reporter.TYPE_BUSINESS)) {
            codes.add(b.getEventCode());
        }
        return sorted(codes);
    }

    /**
     * Sorts in place and returns the same list, so results compare the same whatever the arrival
     * order.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    /**
     * Sets a static field to null. Passing a null target to f.set works only for static fields.
     */
    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
