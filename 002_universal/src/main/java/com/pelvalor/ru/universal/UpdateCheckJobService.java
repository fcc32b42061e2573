package com.pelvalor.ru.universal;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the automatic update check UpdateCheckScheduler plans. A failed check asks for a retry,
 * so the job's back-off applies.
 */
public final class UpdateCheckJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        AppUpdateManager.checkSilentlyIfDue(this, new AppUpdateManager.SilentCallback() {
            @Override public void onFinished(boolean success) {
                jobFinished(params, !success);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
