/*
 * Runs app background jobs through FirebaseJobDispatcher on the Google Play driver, each job
 * starting JobDispatchService under a fixed string tag. Cache cleaning is a one-shot job inside a
 * time window, and idle cache cleaning waits for charging and a network. The local pull and
 * notify-delay jobs recur inside four-hour windows. Two in-memory booleans track whether each
 * cache job is queued: they come from the schedule result and are cleared by a successful cancel
 * or by the mark*Finished calls. Heartbeat and token methods only log. Methods that check for a
 * null dispatcher return early.
 */
package com.jalnelin.job;

import android.content.Context;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.jalnelin.JobDispatchService;
import com.jalnelin.task.LocalPullTask;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.Logger;

import java.util.concurrent.TimeUnit;

class JobManagerImpl implements IJobManager {
    //For scheduling APIs
    private FirebaseJobDispatcher mDispatcher;
    private Context mContext;
    /**
     * These flags live only in this instance, so they start as false again in a new process.
     */
    private boolean mCacheCleanScheduled;
    private boolean mIdleCacheCleanScheduled;
    private static final String TEST_TAG = "MY_TEST";

    private static final String TAG = JobManagerImpl.class.getSimpleName();

    public JobManagerImpl(Context context) {
        mContext = context.getApplicationContext();
        try {
            mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        } catch (Throwable e) {
            Logger.e(TEST_TAG, "JobManagerImpl mDispatcher Create Error " + e.getMessage());
        }
    }

    @Override
    public void scheduleJobs() {
        Logger.d(TEST_TAG, "scheduleJobs, do nothing");
        // Here scheduleJobs schedules only the local pull task.
        scheduleLocalPullTask();
    }

    @Override
    public void scheduleGcmHeartBeatJob() {
        // do nothing
        Logger.d(TAG, "scheduleGcmHeartBeatJob, do nothing");
    }

    @Override
    public void cancelGcmJob() {
        // do nothing
        Logger.d(TAG, "cancelGcmJob, do nothing");
    }

    @Override
    public void scheduleRefreshTokenJob() {
        // do nothing
        Logger.d(TAG, "scheduleRefreshTokenJob, do nothing");
    }

    @Override
    public void cancelRefreshTokenJob() {
        // do nothing
        Logger.d(TAG, "cancelRefreshTokenJob, do nothing");
    }

    @Override
    public void scheduleCleanCacheJob() {
        // The flag stops a second schedule while one is queued, until it is cancelled or marked
        // finished.
        if (mDispatcher == null || mCacheCleanScheduled) {
            return;
        }
        try {
            // One-shot job, kept across reboots, that runs between the JobModel minimum and
            // maximum delay seconds.
            Job job = mDispatcher.newJobBuilder()
                    .setLifetime(Lifetime.FOREVER)
                    .setService(JobDispatchService.class)
                    .setTag(String.valueOf(4))
                    .setRecurring(false)
                    .setTrigger(Trigger.executionWindow(JobModel.getInstance().getMinAutoCleanDelaySeconds(),
                            JobModel.getInstance().getMaxAutoCleanDelaySeconds()))
                    .build();
            // A result of 0 means success in FirebaseJobDispatcher; any other code makes res
            // false.
            boolean res = mDispatcher.schedule(job) == 0;
            Logger.d("cache_clean", "schedule cache clean: " + res);
            // A failed schedule leaves the flag false, so the next call tries again.
            mCacheCleanScheduled = res;
            EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Dispatcher", "Start Schedule", res));
        } catch (Throwable throwable) {
            EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Dispatcher", "Start Schedule", false));
            CrashReporter.logException(throwable);
        }
    }

    @Override
    public void cancelCleanCacheJob() {
        if (mDispatcher == null || !mCacheCleanScheduled) {
            return;
        }
        try {
            boolean res = mDispatcher.cancel(String.valueOf(4)) == 0;
            Logger.d("cache_clean", "cancel cache clean: " + res);
            // The flag clears only on a successful cancel; a failed one leaves it true, so cancel
            // can be tried again.
            mCacheCleanScheduled = res ? false : true;
            EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Dispatcher", "Cancel Schedule", res));

        } catch (Throwable throwable) {
            EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Dispatcher", "Cancel Schedule", false));
            CrashReporter.logException(throwable);
        }
    }

    @Override
    public void markCleanCacheJobFinished() {
        // Clearing this after the job has run lets scheduleCleanCacheJob queue the one-shot job
        // again.
        mCacheCleanScheduled = false;
    }

    @Override
    public void scheduleIdleCleanCacheJob() {
        if (mDispatcher == null || mIdleCacheCleanScheduled) {
            return;
        }
        try {
            // No trigger is set, so the dispatcher's default immediate trigger applies once the
            // device is charging and on any network.
            Job job = mDispatcher.newJobBuilder()
                    .setLifetime(Lifetime.FOREVER)
                    .setService(JobDispatchService.class)
                    .setTag(String.valueOf(5))
                    .addConstraint(Constraint.DEVICE_CHARGING)
                    .addConstraint(Constraint.ON_ANY_NETWORK)
                    .build();
            boolean res = mDispatcher.schedule(job) == 0;
            mIdleCacheCleanScheduled = res;
            EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Dispatcher Idle", "Start Schedule", res));
            Logger.d("cache_clean", "schedule cache clean idle: " + res);
        } catch (Throwable throwable) {
            EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Dispatcher Idle", "Start Schedule", false));
            CrashReporter.logException(throwable);
        }
    }

    @Override
    public void cancelIdleCleanCacheJob() {
        if (mDispatcher == null || !mIdleCacheCleanScheduled) {
            return;
        }
        try {
            boolean res = mDispatcher.cancel(String.valueOf(5)) == 0;
            Logger.d("cache_clean", "cancel cache clean idle: " + res);
            mIdleCacheCleanScheduled = res ? false : true;
            EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Dispatcher Idle", "Cancel Schedule", res));
        } catch (Throwable throwable) {
            EventReporter.report(mContext, new ArticleEvents.CacheClean("Job Dispatcher Idle", "Cancel Schedule", false));
            CrashReporter.logException(throwable);
        }
    }

    @Override
    public void markIdleCleanCacheFinished() {
        mIdleCacheCleanScheduled = false;
    }


    @Override
    public void scheduleLocalPullTask() {
        if (mDispatcher == null) {
            return;
        }

        try {
            // When local push is off, any queued pull job is cancelled; otherwise the job is
            // scheduled with LocalPullTask's interval.
            if (!LocalPullTask.isEnableToLocalPush()) {
                cancelLocalPullTask();
            } else {
                scheduleLocalPullTask(LocalPullTask.getInterval());
            }
        } catch (Throwable e) {
            Logger.d(TAG, "JobManagerImpl scheduleLocalPullTask Error " + e);
        }
    }

    @Override
    public void scheduleLocalPullTask(long sendTime) {
        try {
            // Returns without changing anything when LocalPullTask reports another run for this
            // time.
            if (LocalPullTask.isAnotherIsRunning(sendTime)) {
                return;
            }
            // The old tag-6 job is cancelled before the new one is built, and setReplaceCurrent
            // also replaces any job left under that tag.
            cancelLocalPullTask();
            boolean res;
            // A negative time runs the local push at once, on the calling thread, and schedules
            // nothing.
            if (sendTime < 0) {
                LocalPullTask.immediateLocalPush(BaseApplication.getInstance());
            } else {
                // Milliseconds become seconds for the window: 3,600,000 ms gives a window from
                // 3,600 to 18,000 seconds, since 4 hours is 14,400 seconds.
                sendTime = TimeUnit.MILLISECONDS.toSeconds(sendTime);
                Job job = mDispatcher.newJobBuilder()
                        .setService(JobDispatchService.class)
                        .setTag(String.valueOf(6))
                        .setRecurring(true)
                        .setLifetime(Lifetime.FOREVER)
                        .setTrigger(Trigger.executionWindow((int)sendTime,
                                (int)(sendTime + TimeUnit.HOURS.toSeconds(4)))) //在接下来的4小时内执行
                        .setReplaceCurrent(true)
                        .addConstraint(Constraint.ON_ANY_NETWORK)
                        .build();
                res = mDispatcher.schedule(job) == 0;
                Logger.d(TEST_TAG, "JobManagerImpl scheduleLocalPullTask: " + res);
            }
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
    }

    @Override
    public void cancelLocalPullTask() {
        if (mDispatcher != null) {
            try {
                boolean res = mDispatcher.cancel(String.valueOf(6)) == 0;
                Logger.d(TEST_TAG, "JobManagerImpl cancelLocalPullTask: " + res);
            } catch (Throwable throwable) {
                CrashReporter.logException(throwable);
            }
        }
    }

    @Override
    public void scheduleNotifyDelayShowJob(long sendTime) {
        try {
            // Any queued tag-7 job is cancelled first.
            cancelNotifyDelayShowJob();
            // Converting seconds to seconds leaves the value unchanged, so sendTime is taken as
            // seconds: 600 gives a window from 600 to 15,000.
            sendTime = TimeUnit.SECONDS.toSeconds(sendTime);
            Job job = mDispatcher.newJobBuilder()
                    .setService(JobDispatchService.class)
                    .setTag(String.valueOf(7))
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow((int)sendTime, (int)(sendTime + TimeUnit.HOURS.toSeconds(4))))
                    .setReplaceCurrent(true)
                    .build();
            // A result of 0 from schedule means success; here the result is only logged.
            boolean res = mDispatcher.schedule(job) == 0;
            Logger.d(TEST_TAG, "JobManagerImpl scheduleNotifyDelayShowJob: " + res);
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
    }

    @Override
    public void cancelNotifyDelayShowJob() {
        if (mDispatcher != null) {
            try {
                // Cancels by tag only; no flag tracks the notify-delay job, so this runs whether
                // or not one is queued.
                boolean res = mDispatcher.cancel(String.valueOf(7)) == 0;
                Logger.d(TEST_TAG, "JobManagerImpl cancelNotifyDelayShowJob: " + res);
            } catch (Throwable throwable) {
                CrashReporter.logException(throwable);
            }
        }
    }
}
