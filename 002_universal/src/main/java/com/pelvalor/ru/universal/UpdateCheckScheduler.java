/*
 * Schedules the update-check job service with JobScheduler, using two job IDs. A persisted
 * periodic job runs every twelve hours on any network. A one-time job running two minutes later is
 * added only when AppUpdateManager reports that an automatic check is due. hasJob() keeps repeated
 * calls from replacing jobs that are already pending, and any scheduler error is swallowed.
 */
package com.pelvalor.ru.universal;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

final class UpdateCheckScheduler {
    private static final int PERIODIC_JOB_ID = 3501;
    private static final int INITIAL_JOB_ID = 3502;
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, a twelve-hour period.
     */
    private static final long PERIOD_MS = 12L * 60L * 60L * 1000L;
    /**
     * 2 × 60 × 1000 = 120,000 ms before the catch-up check may run.
     */
    private static final long INITIAL_DELAY_MS = 2L * 60L * 1000L;

    static void schedule(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler)
                    context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) return;
            ComponentName service = new ComponentName(context, UpdateCheckJobService.class);
            // Calling schedule() again with the same ID would replace the pending job, so the
            // periodic job is scheduled only when it is absent.
            if (!hasJob(scheduler, PERIODIC_JOB_ID)) {
                scheduler.schedule(new JobInfo.Builder(PERIODIC_JOB_ID, service)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .setPeriodic(PERIOD_MS)
                        .setBackoffCriteria(30L * 60L * 1000L,
                                JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                        .build());
            }
            // Если автоматическая проверка уже просрочена, добавляется одноразовая
            // задача с короткой задержкой.
            if (AppUpdateManager.isAutomaticCheckDue(context)
                    && !hasJob(scheduler, INITIAL_JOB_ID)) {
                // This job is not persisted, so it covers only the current boot. Retries start at
                // 15 minutes.
                scheduler.schedule(new JobInfo.Builder(INITIAL_JOB_ID, service)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(INITIAL_DELAY_MS)
                        .setBackoffCriteria(15L * 60L * 1000L,
                                JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                        .build());
            }
        } catch (Exception ignored) {}
    }

    /**
     * Matches on job ID alone among all pending jobs for this app. Null entries and a null list
     * count as no match.
     */
    private static boolean hasJob(JobScheduler scheduler, int jobId) {
        List<JobInfo> pending = scheduler.getAllPendingJobs();
        if (pending == null) return false;
        for (JobInfo job : pending) {
            if (job != null && job.getId() == jobId) return true;
        }
        return false;
    }

    private UpdateCheckScheduler() {}
}
