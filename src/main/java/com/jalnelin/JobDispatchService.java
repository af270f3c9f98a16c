/*
 * Runs background jobs handed over by the JobDispatcher library, choosing the work from the job
 * tag, which must be a number: 4 and 5 clean the cache, 6 runs a local pull task and 7 runs the
 * delayed-show task. onStartJob stores the parameters in a field, and each helper copies them
 * before starting async work so that its callback calls jobFinished for the right job. A true
 * result keeps the job open until that callback runs. False ends it at once, which is also what
 * happens for unknown tags and for errors caught here.
 */
package com.jalnelin;

import android.content.Context;
import android.text.TextUtils;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.jalnelin.job.JobManager;
import com.jalnelin.task.DelayShowTask;
import com.jalnelin.task.LocalPullTask;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.usage.CacheCleanService;
import com.ss.android.framework.usage.CacheUtils;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

public class JobDispatchService extends JobService {

    private static final String TAG = JobDispatchService.class.getSimpleName();

    /**
     * Holds the latest job's parameters. Tasks copy it when they start, so each callback
     * finishes its own job.
     */
    private JobParameters mJobParameters;

    @Override
    public boolean onStartJob(JobParameters params) {
        boolean result = false;
        try {
            // Tags that are not all digits are rejected before parsing; a number too large for an
            // int still throws, is caught below and yields false.
            if (params == null || !TextUtils.isDigitsOnly(params.getTag())) {
                return false;
            }
            mJobParameters = params;
            int tag = Integer.valueOf(params.getTag());
            Logger.d(TAG, "onStartJob, tag-->" + tag);
            switch (tag) {
                case 4:
                case 5:
                    // In the foreground the result follows tryCleanCache. In the background the
                    // call still runs so the job gets marked finished, but the result stays false.
                    if (ForegroundMonitor.getInstance().isForeground()) {
                        if (tryCleanCache(tag, this)) {
                            result = true;
                        }
                    } else {
                        tryCleanCache(tag, this);
                    }
                    break;
                case 6:
                    result = tryLocalPullTask();
                    break;
                case 7:
                    result = tryNotifyDelayShow();
                    break;
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

        return result;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the dispatcher not to reschedule a job that the system stops.
        return false;
    }

    private boolean tryCleanCache(final int jobId, final Context context) {
        Logger.d("cache_clean", "JobDispatcher do cache clean, background: " + ForegroundMonitor.getInstance().isForeground());
        final Context app = context.getApplicationContext();
        final JobParameters jobParameters = mJobParameters;

        // The job is marked finished in JobManager first, so this is recorded even when cleaning
        // is skipped in the background.
        if (4 == jobId) {
            JobManager.getInstance(app).markCleanCacheJobFinished();
        } else if (5 == jobId) {
            JobManager.getInstance(app).markIdleCleanCacheFinished();
        }

        // No cleaning happens in the background; the false result lets onStartJob end the job at
        // once.
        if (!ForegroundMonitor.getInstance().isForeground()) {
            return false;
        } else {
            try {
                AppLog.initialize(app);
                AppLogHelper.init(app);
                StatisticManager.init(app);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        // Cleaning runs on a pool thread. The finally block reports the result with a label for
        // job 4 or 5 and ends the job without rescheduling, even if cleaning throws.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    result = CacheUtils.cleanCache(app, CacheCleanService.keepPaths);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                } finally {
                    EventReporter.report(app, new ArticleEvents.CacheClean(
                            (jobId == 4) ? "Job Dispatcher" : "Job Dispatcher Idle", "Clean End",
                            result));
                    jobFinished(jobParameters, false);
                }
            }
        });
        // True keeps the job open until the worker calls jobFinished.
        return true;
    }

    private boolean tryLocalPullTask() {
        Logger.i("MY_TEST", "JobDispatchService tryLocalPullTask");
        final JobParameters jobParameters = mJobParameters;
        try {
            // Both completion and error end the job; emitted values are ignored.
            LocalPullTask task = new LocalPullTask() {

                @Override
                public void onCompleted() {
                    finishJob(jobParameters, false);
                }

                @Override
                public void onError(Throwable e) {
                    finishJob(jobParameters, false);
                }

                @Override
                public void onNext(String s) {
                    //empty
                }
            };
            task.execute(this);
        } catch (Throwable e) {
            Logger.d(TAG, "tryLocalPullTask Error " + e);
        }

        // True keeps the job open for the task callbacks.
        return true;
    }

    private boolean tryNotifyDelayShow() {
        try {
            DelayShowTask.executeJob(this);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        // False ends the job as soon as DelayShowTask.executeJob returns.
        return false;
    }

    /**
     * Skips null parameters and logs, rather than throws, any error from jobFinished.
     */
    private void finishJob(JobParameters jobParameters, boolean needsReschedule) {
        try {
            if (jobParameters != null) {
                jobFinished(jobParameters, needsReschedule);
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }
}
