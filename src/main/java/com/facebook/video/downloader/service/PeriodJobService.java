/*
 * Runs the job that AlarmService books by restarting the alarm. Returning false means the work is
 * done and needs no retry.
 */
package com.facebook.video.downloader.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class PeriodJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AlarmService.startAlarm(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
