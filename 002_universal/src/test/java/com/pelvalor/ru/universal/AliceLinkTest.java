/*
 * Runs the Alice link end to end under Robolectric: pairing by code, a volume command that is
 * delivered twice but applied once, and unlinking when the switch goes off. Robolectric does not
 * run services on its own, so the test takes each start intent that setEnabled queues and drives
 * AliceControlService with it. Asynchronous steps are waited on with UpdateCheckTest.await.
 */
package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The Alice link against the Alice service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AliceLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linkPairsRunsAQueuedCommandOnceAcknowledgesItAndUnlinksWhenSwitchedOff() throws Exception {
        try (AliceServiceStandIn alice = AliceServiceStandIn.start()) {
            AliceControlService.setEnabled(app, true);
            // setEnabled only queues a start intent here; the controller below creates the service
            // from it and delivers the command.
            Intent start = shadowOf(app).getNextStartedService();
            ServiceController<AliceControlService> service =
                    Robolectric.buildService(AliceControlService.class, start).create().startCommand(0, 1);
            try {
                UpdateCheckTest.await(() -> AliceControlPreferences.pairCode(app).length() > 0);
                assertTrue(alice.link(AliceControlPreferences.pairCode(app)));
                UpdateCheckTest.await(() -> AliceControlPreferences.isPaired(app));

                // The starting volume is 40, so a relative +10 should end at 50.
                ScenarioExecutor.setVolume(app, 40);
                alice.failAcks = 1; // the reply to the first acknowledgement is lost, so the command comes again
                JSONObject command = alice.queue(new JSONObject().put("type", "volume").put("value", 10).put("relative", true));
                // Two acknowledgements show that the command really came a second time after the
                // first reply was lost.
                UpdateCheckTest.await(() -> alice.acks().size() == 2);
                for (JSONObject ack : alice.acks()) {
                    assertEquals(command.getString("id"), ack.getString("command_id"));
                    assertTrue(ack.getBoolean("ok"));
                }
                // 50 rather than 60 shows that the redelivered command was acknowledged again but
                // not applied twice.
                assertEquals(50, AliceCommandExecutor.snapshot(app).getInt("volume"));
                assertEquals("Привязано", AliceControlPreferences.status(app).label);

                // Switched off: the device is unlinked and the link state cleared.
                AliceControlService.setEnabled(app, false);
                // Second start, with startId 2; the disabled state makes this run unlink the
                // device.
                Robolectric.buildService(AliceControlService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
                UpdateCheckTest.await(() -> "Отключено".equals(AliceControlPreferences.status(app).label));
                assertFalse(AliceControlPreferences.isPaired(app));
            } finally {
                // Destroyed in finally, so the first service instance never outlives the test,
                // even after a failure.
                service.destroy();
            }
        }
    }
}
