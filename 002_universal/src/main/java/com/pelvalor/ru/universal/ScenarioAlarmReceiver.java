/*
 * Runs a scheduled scenario when its alarm fires. onReceive accepts only
 * ScenarioScheduler.ACTION_RUN. On a worker thread it loads the scenario, runs it if an occurrence
 * is due and its claim succeeds, and then schedules the next alarm.
 */
package com.pelvalor.ru.universal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires a scenario's alarm: runs the scenario once for the occurrence that is due (off the main
 * thread), then schedules its next alarm.
 */
public final class ScenarioAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ScenarioScheduler.ACTION_RUN.equals(intent.getAction())) return;
        final String id = intent.getStringExtra(ScenarioScheduler.EXTRA_ID);
        final Context app = context.getApplicationContext();
        // goAsync keeps the broadcast alive after onReceive returns, until finish is called in the
        // finally block.
        final PendingResult pending = goAsync();
        new Thread(new Runnable() { @Override public void run() {
            try {
                ScenarioModel scenario = ScenarioStore.find(app, id);
                // A scenario that is no longer stored is not rescheduled.
                if (scenario == null) return;
                long occurrence = ScenarioScheduler.dueOccurrence(scenario, System.currentTimeMillis());
                // An occurrence of 0 or less means nothing is due. The claim is keyed by the
                // occurrence's minute, so both 60_000 and 90_000 ms give minute 1. The scenario
                // runs only when that claim succeeds.
                if (occurrence > 0L && ScenarioStore.claimScheduledRun(app, scenario.id, occurrence / 60_000L)) {
                    ScenarioExecutor.runBlocking(app, scenario, "schedule");
                }
                // The next alarm is scheduled whether or not this one ran.
                ScenarioScheduler.schedule(app, scenario);
            } finally {
                pending.finish();
            }
        }}, "pelvalor-scenario-alarm").start();
    }
}
