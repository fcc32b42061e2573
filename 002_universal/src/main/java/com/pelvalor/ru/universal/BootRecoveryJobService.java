package com.pelvalor.ru.universal;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * Repeats the per-boot recovery a minute after the boot broadcast. Every step it starts skips
 * work already done for this boot or session, so only what failed or was refused runs again.
 */
public final class BootRecoveryJobService extends JobService {
    private static final int JOB_ID = 3601;

    static void schedule(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler)
                    context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) return;
            scheduler.schedule(new JobInfo.Builder(JOB_ID,
                    new ComponentName(context, BootRecoveryJobService.class))
                    .setMinimumLatency(60_000L)
                    .setOverrideDeadline(120_000L)
                    .build());
        } catch (Exception ignored) {}
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        BootRecoveryService.run(this, "job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
