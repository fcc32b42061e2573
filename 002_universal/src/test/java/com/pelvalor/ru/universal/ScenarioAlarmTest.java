/*
 * Checks the schedule path of a scenario. The test saves a scheduled, enabled scenario for the
 * current hour and minute and reads the resulting alarm from ShadowAlarmManager. It then fires the
 * alarm's PendingIntent and checks the run record in the device-protected "scenarios" preferences
 * and the re-armed alarm. Last, it fires the same occurrence again to show it is not run twice.
 * fire cancels the alarm first, so that a scheduled alarm showing up again means the receiver has
 * set it.
 */
package com.pelvalor.ru.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A scenario saved with a schedule gets its alarm; the alarm runs it once and sets the next one. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Run records live in device-protected storage, the same store the test later overwrites with
     * recordRun.
     */
    private final SharedPreferences runs = app.createDeviceProtectedStorageContext().getSharedPreferences("scenarios", 0);

    @Test
    public void alarmRunsTheScheduledScenarioOnceAndSchedulesTheNextOne() throws Exception {
        // Using the current hour and minute puts the scenario's time at the edge of the present,
        // which is where nextOccurrence must decide.
        Calendar now = Calendar.getInstance();
        ScenarioModel scenario = new ScenarioModel(null, "Вечер");
        scenario.scheduled = true;
        scenario.enabled = true;
        scenario.hour = now.get(Calendar.HOUR_OF_DAY);
        scenario.minute = now.get(Calendar.MINUTE);
        scenario.actions.add(new ScenarioModel.ScenarioAction("volume", "40"));
        ScenarioStore.save(app, scenario);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Computed after the save, and expected to equal the trigger time the save set.
        long next = ScenarioScheduler.nextOccurrence(scenario, System.currentTimeMillis());
        assertEquals(next, alarm.triggerAtTime);

        fire(alarm.operation);
        assertEquals(scenario.id, runs.getString("last_run_id", ""));
        // The record gives the source "schedule" and the count for the one volume action, "1/1".
        assertEquals("schedule:1/1", runs.getString("last_run_result", ""));
        // After the run, the re-armed alarm has the same trigger time that was computed before the
        // run.
        assertEquals(next, alarms.getNextScheduledAlarm().triggerAtTime);

        // The same occurrence delivered again is not run a second time.
        ScenarioStore.recordRun(app, "other", "");
        fire(alarm.operation);
        assertEquals("other", runs.getString("last_run_id", ""));
    }

    /** Delivers the alarm's intent and waits until the receiver has set the next alarm. */
    private void fire(PendingIntent operation) throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // With the pending alarm cancelled, peekNextScheduledAlarm stays null until the receiver
        // schedules the next one, which is what await polls for.
        app.getSystemService(AlarmManager.class).cancel(operation);
        operation.send();
        UpdateCheckTest.await(() -> alarms.peekNextScheduledAlarm() != null);
    }
}
