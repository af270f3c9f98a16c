/*
 * Reschedules the jobs through JobManager.scheduleJobs whenever this receiver gets a broadcast,
 * without looking at the intent's action or extras.
 */
package com.jalnelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnelin.job.JobManager;
import com.ss.android.utils.kit.Logger;

public class JobEvokeReceiver extends BroadcastReceiver {

    private static final String TAG = JobEvokeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive, start JobDispatcher");

        reschedule(context);
    }

    private void reschedule(Context context) {
        JobManager jobManager = JobManager.getInstance(context);
        jobManager.scheduleJobs();
    }

}
