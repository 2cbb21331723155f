/*
 * A job service that declines every job. Returning false from onStartJob tells the system that no
 * work continues in the background, and returning false from onStopJob asks for no reschedule.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Datatransport's upload job service as handlers.TaskRunnable kind 5 reads it (the served transport-runtime class has no field b). */
public class JobInfoSchedulerService extends JobService {
    public static int b;

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
