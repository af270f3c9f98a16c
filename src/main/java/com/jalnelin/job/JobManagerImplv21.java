/*
 * Schedules and cancels a fixed set of persisted Android JobScheduler jobs, each under a
 * hard-coded id (1, 2, 4, 5, 6, 7) and all handled by JobSchedulerService. The heartbeat and token
 * jobs are periodic, with intervals read from the JobModel singleton; when its changed flag is
 * set, the old job is cancelled before rescheduling. The two cache-clean jobs are one-shot,
 * guarded by in-memory flags that cancel or the mark...Finished methods clear so the next schedule
 * can proceed. The scheduler is fetched once in the constructor, and methods that null-check it do
 * nothing if that failed. Scheduling and cancelling failures are caught and logged or reported,
 * not thrown to callers.
 */
package com.jalnelin.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.jalnelin.JobSchedulerService;
import com.jalnelin.task.LocalPullTask;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.utils.kit.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Callers are expected to use this implementation only on API 21 or higher, where JobScheduler
 * exists.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class JobManagerImplv21 implements IJobManager {
    private Context mContext;
    private JobScheduler mJobScheduler;

    /**
     * True only after job 4 was accepted by the scheduler; cleared by cancelCleanCacheJob or
     * markCleanCacheJobFinished. Being in memory, it starts false after a process restart even
     * though the persisted job may still be pending.
     */
    private boolean mCacheCleanScheduled;
    /**
     * Same role as mCacheCleanScheduled, for idle-only job 5.
     */
    private boolean mIdleCacheCleanScheduled;
    private final String TAG = "MY_TEST";
    private static final String TEST_TAG = "MY_TEST";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public JobManagerImplv21(Context context) {
        // The application context is kept so the manager outlives any Activity passed in without
        // holding a reference to it.
        mContext = context.getApplicationContext();
        try {
            // The JobScheduler service is available only on v21+.
            mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        } catch (Throwable throwable) {
            // mJobScheduler then stays null, turning the null-guarded methods into no-ops.
            CrashReporter.logException(throwable);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJobs() {
        // Each call catches its own failures, so a failure in one does not stop the jobs after it
        // from being scheduled.
        scheduleGcmHeartBeatJob();
        scheduleRefreshTokenJob();
        scheduleLocalPullTask();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleGcmHeartBeatJob() {
        if (mJobScheduler != null) {
            try {
                JobModel model = JobModel.getInstance();
                // Interval in seconds; a negative value means the job is not scheduled.
                int time = model.mGcmWakeJobIntervalSeconds.get();
                Logger.d(TAG, "scheduleGcmHeartBeatJob, interval-->" + time);
                // The flag is consumed before cancelling, so one change causes one cancel. This
                // matters when the new interval is negative: the old job is removed and the return
                // below leaves none.
                if (model.mGcmWakeJobIntervalChanged.get()) {
                    model.mGcmWakeJobIntervalChanged.set(false);

                    //Cancel job when HeartBeat interval has changed
                    cancelGcmJob();
                }

                // A negative interval with no pending change leaves any previously scheduled job
                // untouched.
                if (time < 0) {
                    return;
                }
                ComponentName componentName = new ComponentName(mContext, JobSchedulerService.class);
                // time * 1000 is computed in int before widening, e.g. 900 seconds gives a 900000
                // ms period; values above 2147483 seconds wrap.
                JobInfo.Builder builder = new JobInfo.Builder(1, componentName)
                        .setPeriodic(time * 1000).setPersisted(true);
                // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so any value up to 0
                // counts as failure.
                if (mJobScheduler.schedule(builder.build()) <= 0) {
                    Logger.d(TAG, "start GcmHeartBeatJob failed");
                } else {
                    Logger.d(TAG, "start GcmHeartBeatJob success");
                }
            } catch (Throwable throwable) {
                CrashReporter.logException(throwable);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancelGcmJob() {
        if (mJobScheduler != null) {
            try {
                mJobScheduler.cancel(1);
                Logger.d(TAG, "cancel job, id-->" + 1);
            } catch (Throwable throwable) {
                CrashReporter.logException(throwable);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleRefreshTokenJob() {
        if (mJobScheduler != null) {
            try {
                JobModel model = JobModel.getInstance();
                int time = model.mRefreshTokenJobIntervalSeconds.get();
                Logger.d(TAG, "scheduleRefreshTokenJob, interval-->" + time);
                // Same cancel-on-change pattern as the heartbeat job, using job id 2.
                if (model.mRefreshTokenJobIntervalChanged.get()) {
                    model.mRefreshTokenJobIntervalChanged.set(false);

                    //Cancel job when RefreshToken interval has changed
                    cancelRefreshTokenJob();
                }

                if (time < 0) {
                    return;
                }
                ComponentName componentName = new ComponentName(mContext, JobSchedulerService.class);
                // Unlike job 1, this job also waits for any network connection.
                JobInfo.Builder builder = new JobInfo.Builder(2, componentName)
                        .setPeriodic(time * 1000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true);
                if (mJobScheduler.schedule(builder.build()) <= 0) {
                    Logger.d(TAG, "start RefreshTokenJob failed");
                } else {
                    Logger.d(TAG, "start RefreshTokenJob success");
                }
            } catch (Throwable throwable) {
                CrashReporter.logException(throwable);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancelRefreshTokenJob() {
        if (mJobScheduler != null) {
            try {
                mJobScheduler.cancel(2);
                Logger.d(TAG, "cancel job, id-->" + 2);
            } catch (Throwable throwable) {
                CrashReporter.logException(throwable);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleCleanCacheJob() {
        if (mJobScheduler != null) {
            // Scheduling the same id again would replace the pending job and restart its delay
            // window, so a job already scheduled is left alone.
            if (mCacheCleanScheduled) {
                return;
            }
            try {
                ComponentName componentName = new ComponentName(mContext, JobSchedulerService.class);
                // The job may run no sooner than the minimum delay and is forced to run by the
                // maximum delay even if no network is available.
                JobInfo.Builder builder = new JobInfo.Builder(4, componentName)
                        .setMinimumLatency(JobModel.getInstance().getMinAutoCleanDelaySeconds() * 1000)
                        .setOverrideDeadline(JobModel.getInstance().getMaxAutoCleanDelaySeconds() * 1000)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true);
                boolean success = mJobScheduler.schedule(builder.build()) > 0;
                Logger.d("cache_clean", "schedule cache clean: " + success);
                // A failed attempt leaves the flag false, so the next call tries again.
                mCacheCleanScheduled = success;
                // The event is reported for both outcomes, with success as its flag.
                EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Scheduler", "Start Schedule", success));
            } catch (Throwable throwable) {
                EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Scheduler", "Start Schedule", false));
                CrashReporter.logException(throwable);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancelCleanCacheJob() {
        if (mJobScheduler != null) {
            // Nothing is cancelled when the flag is false, including after a restart while a
            // persisted job 4 is pending.
            if (!mCacheCleanScheduled) {
                return;
            }
            try {
                mJobScheduler.cancel(4);
                // Only cleared when cancel did not throw; otherwise the flag stays set.
                mCacheCleanScheduled = false;
                Logger.d("cache_clean", "cancel cache clean: true");
                EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Scheduler", "Cancel Schedule", true));
            } catch (Throwable throwable) {
                EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Scheduler", "Cancel Schedule", false));
                CrashReporter.logException(throwable);
            }
        }
    }

    @Override
    public void markCleanCacheJobFinished() {
        // No scheduler call; this only lets the next scheduleCleanCacheJob schedule again.
        mCacheCleanScheduled = false;
    }

    @Override
    public void scheduleIdleCleanCacheJob() {
        if (mJobScheduler != null) {
            if (mIdleCacheCleanScheduled) {
                return;
            }
            try {
                ComponentName componentName = new ComponentName(mContext, JobSchedulerService.class);
                // No delay or deadline is set, so the job runs only once the device is idle and
                // has a network.
                JobInfo.Builder builder = new JobInfo.Builder(5, componentName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setRequiresDeviceIdle(true)
                        .setPersisted(true);
                boolean success = mJobScheduler.schedule(builder.build()) > 0;
                Logger.d("cache_clean", "schedule cache clean idle: " + success);
                // Same rule as mCacheCleanScheduled: a failed attempt is retried on the next call.
                mIdleCacheCleanScheduled = success;
                EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Scheduler Idle", "Start Schedule", success));
            } catch (Throwable throwable) {
                EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Scheduler Idle", "Start Schedule", false));
                CrashReporter.logException(throwable);
            }
        }
    }

    @Override
    public void cancelIdleCleanCacheJob() {
        if (mJobScheduler != null) {
            if (!mIdleCacheCleanScheduled) {
                return;
            }
            try {
                // As with job 4, nothing is cancelled when the in-memory flag is false.
                mJobScheduler.cancel(5);
                Logger.d("cache_clean", "cancel cache clean idle: true");
                mIdleCacheCleanScheduled = false;
                EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Scheduler Idle", "Cancel Schedule", true));
            } catch (Throwable throwable) {
                EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Scheduler Idle", "Cancel Schedule", false));
                CrashReporter.logException(throwable);
            }
        }
    }

    @Override
    public void markIdleCleanCacheFinished() {
        // No scheduler call; this only lets the next scheduleIdleCleanCacheJob schedule again.
        mIdleCacheCleanScheduled = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void scheduleLocalPullTask() {
        try {
            // When local push is disabled, any pending job 6 is removed rather than left to run.
            if (!LocalPullTask.isEnableToLocalPush()) {
                cancelLocalPullTask();
                return;
            }

            // Passed on in milliseconds, as the overload below treats it.
            long interval = LocalPullTask.getInterval();

            scheduleLocalPullTask(interval);
        } catch (Throwable throwable) {
            Logger.d(TEST_TAG, "scheduleLocalPullTask Error " + throwable);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void scheduleLocalPullTask(long interval) {
        try {
            // If isAnotherIsRunning reports true, the existing job is kept; otherwise job 6 is
            // cancelled before a new one is set up.
            if (!LocalPullTask.isAnotherIsRunning(interval)) {
                cancelLocalPullTask();
            } else {
                return;
            }

            // A zero or negative interval runs the push right away instead of creating a job.
            if (interval <= 0) {
                LocalPullTask.immediateLocalPush(BaseApplication.getInstance());
                return;
            }

            ComponentName componentName = new ComponentName(mContext, JobSchedulerService.class);
            JobInfo.Builder builder = new JobInfo.Builder(6, componentName)
                    .setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(interval))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true);

            if (mJobScheduler.schedule(builder.build()) <= 0) {
                Logger.d(TEST_TAG, "start Local Pull Task job failed");
            } else {
                Logger.d(TEST_TAG, "start Local Pull Task job success");
            }
        } catch (Throwable throwable) {
            // Errors here are only logged, not sent to CrashReporter as the heartbeat and token
            // methods do.
            Logger.d(TEST_TAG, "scheduleLocalPullTask Error " + throwable);
        }
    }

    /**
     * Uses getPendingJob(jobId) on API 24 and above; older versions scan getAllPendingJobs for a
     * matching id. Returns false if the scheduler is null or the lookup throws.
     */
    private boolean isJobExit(int jobId) {
        boolean contains = false;
        if (mJobScheduler != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    JobInfo jobInfo = mJobScheduler.getPendingJob(jobId);
                    if (jobInfo != null) {
                        contains = true;
                    }
                } else {
                    List<JobInfo> jobInfoList = mJobScheduler.getAllPendingJobs();
                    if (jobInfoList != null) {
                        for (JobInfo jobInfo : jobInfoList) {
                            if (jobInfo != null) {
                                if (jobInfo.getId() == jobId) {
                                    contains = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d(TEST_TAG, "isJobExit Error " + e);
            }
        }
        return contains;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void cancelLocalPullTask() {
        if (mJobScheduler != null) {
            try {
                // Cancelling an id with no pending job has no effect, so this is called without
                // checking first.
                mJobScheduler.cancel(6);
                Logger.i(TEST_TAG, "Local Pull Task Canceled");
            } catch (Throwable throwable) {
                Logger.e(TEST_TAG, "Local Pull Task Cancel Failed : " + throwable);
            }
        }
    }

    @Override
    public void scheduleNotifyDelayShowJob(long showTime) {
        try {
            // Cancelling first keeps at most one job 7, which the new delay replaces.
            cancelNotifyDelayShowJob();

            ComponentName componentName = new ComponentName(mContext, JobSchedulerService.class);
            JobInfo.Builder builder = new JobInfo.Builder(7, componentName)
                    .setMinimumLatency(TimeUnit.SECONDS.toMillis(showTime))
                    .setPersisted(true);
            if (mJobScheduler.schedule(builder.build()) <= 0) {
                Logger.d("DELAY_TEST", "NotifyDelayShowJob failed");
            } else {
                Logger.d("DELAY_TEST", "NotifyDelayShowJob success " + showTime);
            }
        } catch (Throwable throwable) {
            Logger.d(TEST_TAG, "NotifyDelayShowJob Error " + throwable);
        }
    }

    @Override
    public void cancelNotifyDelayShowJob() {
        if (mJobScheduler != null) {
            try {
                // Called unconditionally by scheduleNotifyDelayShowJob before each reschedule.
                mJobScheduler.cancel(7);
                Logger.i("DELAY_TEST", "NotifyDelayShowJob Canceled");
            } catch (Throwable throwable) {
                Logger.e("DELAY_TEST", "NotifyDelayShowJob Cancel Failed : " + throwable);
            }
        }
    }

}
