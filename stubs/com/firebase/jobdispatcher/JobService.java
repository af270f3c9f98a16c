// Stand-in for the Firebase job dispatcher, which no registry serves: its only driver needs Play services, which are never present here.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {
    private final Map<String, JobParameters> mRunning = new HashMap<String, JobParameters>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Starts a job the way the dispatcher would; a job that goes on in the background stays until jobFinished. */
    public final void startJob(JobParameters job) {
        boolean moreWork = onStartJob(job);
        if (moreWork) {
            synchronized (mRunning) {
                mRunning.put(job.getTag(), job);
            }
        }
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (job == null) {
            return;
        }
        synchronized (mRunning) {
            mRunning.remove(job.getTag());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
