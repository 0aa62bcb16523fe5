/*
 * Adds two things to a base alarm service: the list of checkers it runs, which holds only the
 * clipboard watcher, and a JobScheduler job. startAlarm passes this class, a one-second delay and
 * the tag "APPLICATION_START" to the base class's scheduleAlarm. On Lollipop and above,
 * scheduleJob books a job that runs PeriodJobService, which calls startAlarm again and so keeps
 * the cycle going.
 */
package com.facebook.video.downloader.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.facebook.video.downloader.util.SystemUtil;
import com.facebook.video.downloader.util.config.Config;

import java.util.ArrayList;
import java.util.List;

public class AlarmService extends com.facebook.video.downloader.service.base.AlarmService {
    /**
     * The ID comes from the class name, so every scheduleJob call uses the same ID. Cancelling
     * that ID first leaves at most one pending job.
     */
    private static final int JOB_ID = AlarmService.class.getName().hashCode();

    public static void startAlarm(Context context) {
        // The delay is one second's worth of milliseconds.
        scheduleAlarm(context, 1 * Config.Const.MILLIS_PER_SECOND, "APPLICATION_START", AlarmService.class);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJob() {
        try {
            if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.LOLLIPOP)) {
                ComponentName componentName = new ComponentName(this, PeriodJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
                // run after 4 hours, at the latest after 6 hours
                builder.setMinimumLatency(14400000L)
                        .setOverrideDeadline(21600000L)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (scheduler != null) {
                    scheduler.cancel(JOB_ID);
                    scheduler.schedule(builder.build());
                }
            }
        } catch (Exception ex) {
        }
        // The base class's scheduling still runs when the job setup above fails, because that
        // exception is swallowed first.
        super.scheduleJob();
    }

    @Override
    protected List<AlarmChecker> createCheckerList() {

        Log.d("AlarmService", "initCheckerList: ");

        List<AlarmChecker> checkerList = new ArrayList<>();

        checkerList.add(new com.facebook.video.downloader.service.ClipboardCheckTask());

        return checkerList;
    }
}
