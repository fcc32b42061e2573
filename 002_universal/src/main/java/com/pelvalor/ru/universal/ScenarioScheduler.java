/*
 * Turns scenario schedules into AlarmManager alarms that broadcast to ScenarioAlarmReceiver, and
 * computes occurrence times from the weekday mask, hour and minute in the device's default time
 * zone. schedule always cancels the scenario's existing alarm first, so calling it after any edit
 * leaves at most one alarm per scenario. dueOccurrence lets a caller check whether a fired alarm
 * is still within MAX_LATE_MS of its slot.
 */
package com.pelvalor.ru.universal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;

final class ScenarioScheduler {
    static final String ACTION_RUN = "com.pelvalor.ru.universal.SCENARIO_ALARM";
    static final String EXTRA_ID = "scenario_id";
    /**
     * Ten minutes, which is 600000 ms.
     */
    static final long MAX_LATE_MS = 10L * 60L * 1000L;

    private ScenarioScheduler() {}

    static void rescheduleAll(Context context) {
        for (ScenarioModel scenario : ScenarioStore.list(context)) schedule(context, scenario);
    }

    static void schedule(Context context, ScenarioModel scenario) {
        if (scenario == null) return;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) return;
        PendingIntent pending = pendingIntent(context, scenario.id);
        // Cancelling first means that disabling a scenario, clearing its days or removing its
        // actions also removes an alarm set earlier.
        alarms.cancel(pending);
        if (!scenario.scheduled || !scenario.enabled || scenario.daysMask == 0 || scenario.actions.isEmpty()) return;
        long next = nextOccurrence(scenario, System.currentTimeMillis());
        // This check also rejects the -1 that nextOccurrence returns when it finds no slot.
        if (next <= System.currentTimeMillis()) return;
        try {
            // On Android 12 and above, without permission for exact alarms, it uses an inexact
            // alarm instead; a SecurityException leads to the same inexact alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarms.canScheduleExactAlarms()) {
                alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pending);
            } else {
                alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pending);
            }
        } catch (SecurityException ignored) {
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pending);
        }
    }

    static void cancel(Context context, String scenarioId) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null && scenarioId != null) alarms.cancel(pendingIntent(context, scenarioId));
    }

    static boolean isDueNow(ScenarioModel scenario, long now) {
        return dueOccurrence(scenario, now) > 0L;
    }

    /** Returns the latest scheduled occurrence if it passed no more than MAX_LATE_MS ago, otherwise -1. */
    static long dueOccurrence(ScenarioModel scenario, long now) {
        if (scenario == null || !scenario.scheduled || !scenario.enabled || scenario.daysMask == 0) return -1L;
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        // Walks back from today over up to seven days, and the first matching slot that is not in
        // the future decides the result. With 22:00 daily: at 22:05 it returns today's 22:00; at
        // 22:15 it returns -1; at 21:00 today's slot is still ahead, so yesterday's slot, 23 hours
        // late, gives -1.
        for (int dayOffset = 0; dayOffset >= -7; dayOffset--) {
            Calendar candidate = (Calendar) current.clone();
            candidate.add(Calendar.DAY_OF_YEAR, dayOffset);
            if ((scenario.daysMask & dayBit(candidate.get(Calendar.DAY_OF_WEEK))) == 0) continue;
            candidate.set(Calendar.HOUR_OF_DAY, scenario.hour);
            candidate.set(Calendar.MINUTE, scenario.minute);
            candidate.set(Calendar.SECOND, 0);
            candidate.set(Calendar.MILLISECOND, 0);
            long occurrence = candidate.getTimeInMillis();
            long late = now - occurrence;
            if (late >= 0L) return late <= MAX_LATE_MS ? occurrence : -1L;
        }
        return -1L;
    }

    static long nextOccurrence(ScenarioModel scenario, long now) {
        Calendar base = Calendar.getInstance();
        base.setTimeInMillis(now);
        base.set(Calendar.SECOND, 0);
        base.set(Calendar.MILLISECOND, 0);
        // A slot must lie more than 1 s ahead. With a 22:00 slot at 22:00:00.500, today's slot
        // fails that test, so tomorrow's is used. Offset 7 reaches the same weekday next week when
        // only today's day is set.
        for (int dayOffset = 0; dayOffset <= 7; dayOffset++) {
            Calendar candidate = (Calendar) base.clone();
            candidate.add(Calendar.DAY_OF_YEAR, dayOffset);
            int dayBit = dayBit(candidate.get(Calendar.DAY_OF_WEEK));
            if ((scenario.daysMask & dayBit) == 0) continue;
            candidate.set(Calendar.HOUR_OF_DAY, scenario.hour);
            candidate.set(Calendar.MINUTE, scenario.minute);
            if (candidate.getTimeInMillis() > now + 1_000L) return candidate.getTimeInMillis();
        }
        return -1L;
    }

    /**
     * Calendar.SUNDAY and any unmatched value map to the Sunday bit.
     */
    private static int dayBit(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.MONDAY: return ScenarioModel.MONDAY;
            case Calendar.TUESDAY: return ScenarioModel.TUESDAY;
            case Calendar.WEDNESDAY: return ScenarioModel.WEDNESDAY;
            case Calendar.THURSDAY: return ScenarioModel.THURSDAY;
            case Calendar.FRIDAY: return ScenarioModel.FRIDAY;
            case Calendar.SATURDAY: return ScenarioModel.SATURDAY;
            default: return ScenarioModel.SUNDAY;
        }
    }

    /**
     * The data URI carries the encoded id, which makes each scenario's Intent distinct for
     * PendingIntent matching. The request code is the id's hash with the sign bit cleared, so it
     * is never negative.
     */
    private static PendingIntent pendingIntent(Context context, String scenarioId) {
        Intent intent = new Intent(context, ScenarioAlarmReceiver.class)
                .setAction(ACTION_RUN)
                .setData(Uri.parse("pelvalor-nova://scenario/" + Uri.encode(scenarioId)))
                .putExtra(EXTRA_ID, scenarioId);
        return PendingIntent.getBroadcast(context, scenarioId.hashCode() & 0x7FFFFFFF, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
