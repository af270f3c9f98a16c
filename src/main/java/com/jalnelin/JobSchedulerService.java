/*
 * Runs jobs from the platform JobScheduler (Lollipop and later) and picks the work by job id: 1
 * sends heartbeat broadcasts and counts wake-ups, 2 uploads the GCM token, 4 and 5 clean the
 * cache, 6 runs a local pull task and 7 runs the delayed-show task. onStartJob keeps the current
 * parameters in a field. Each async helper copies them first, so its callback finishes the right
 * job through finishJob or jobFinished. Wake-up counting follows AlarmJobService but uses a fixed
 * 12-hour window, stores its counters in JobModel and reports through the V3 event type declared
 * there.
 */
package com.jalnelin;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalnelin.event.AppActiveEventSender;
import com.jalnelin.job.JobManager;
import com.jalnelin.job.JobModel;
import com.jalnelin.task.DelayShowTask;
import com.jalnelin.task.LocalPullTask;
import com.jalnelin.token.SendGCMTokenThread;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.usage.CacheCleanService;
import com.ss.android.framework.usage.CacheUtils;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.Logger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    private static final String TAG = JobSchedulerService.class.getSimpleName();

    /**
     * Overwritten by every onStartJob call; helpers copy it into a final local before any async
     * work.
     */
    private JobParameters mJobParameters;

    @Override
    public boolean onStartJob(JobParameters params) {
        boolean result = false;
        try {
            // A null params throws when its id is read; the error is swallowed below and false is
            // returned.
            mJobParameters = params;
            int tag = params.getJobId();
            Logger.d(TAG, "onStartJob, tag-->" + tag);
            switch (tag) {
                case 1:
                    result = tryTriggerGcmHeartBeat();
                    break;
                case 2:
                    result = tryRefreshToken();
                    break;
                case 4:
                case 5:
                    // Both branches run the clean so the job is marked finished either way; only a
                    // foreground run can keep the job open.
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
            // ignore
        }

        return result;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to reschedule a stopped job.
        return false;
    }

    private boolean tryTriggerGcmHeartBeat() {
        // Without a network the job ends at once, with no broadcasts sent and no counters changed.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return false;
        }
        sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        Logger.d(TAG, "tryTriggerGcmHeartBeat [Job invoked]");
        JobModel jobModel = JobModel.getInstance();
        int wakeTimes = jobModel.mWakeTimes.get();
        long firstWakeTime = jobModel.mFirstWakeTime.get();

        wakeTimes++;
        // This event count rises on every call that passes the network check and is never reset
        // here.
        int gcmWakeEventTimes = jobModel.mGcmEventWakeTimes.get() + 1;

        long currentTime = System.currentTimeMillis();
        // A stored first wake time of 0 means no window is open, so the current time is saved as
        // the start with a count of 1.
        if (firstWakeTime != 0) {
            // Example: a window opens at T with count 1, and three more wakes within 12 hours
            // raise the count to 4. A wake at T plus 13 hours reports a 13-hour duration and a
            // count of 5, then saves 0 and 0, so the next wake opens a fresh window.
            if (currentTime - firstWakeTime > TimeUnit.HOURS.toMillis(12)) {
                // Reporting failures are swallowed so the reset below still happens.
                try {
                    // report
                    AppLog.initialize(this);
                    StatisticManager.init(this);
                    AppLogHelper.init(this);

                    GcmWakeUpEvent event = new GcmWakeUpEvent();
                    event.mWakeDuration = currentTime - firstWakeTime;
                    event.mWakeTimes = wakeTimes;
                    EventReporter.report(this, event);
                    EventReporter.report(this, event.toV3(new EventParams(JobSchedulerService.class)));
                    StatisticManager.flush();

                    Logger.d(TAG, "send event success");
                } catch (Throwable e) {
                    // ignore
                }

                Logger.d(TAG, "first wake time-->" + firstWakeTime + ", wakeTimes-->" + wakeTimes);
                wakeTimes = 0;
                currentTime = 0;
            } else {
                // Inside the window the start time is kept and only the count grows.
                currentTime = firstWakeTime;
            }
        }

        // Saves the window start, the window count and the event count together; the event count
        // is then passed to AppActiveEventSender.
        jobModel.saveWakeUpParams(currentTime, wakeTimes, gcmWakeEventTimes);
        AppActiveEventSender.sendAppActiveEvent(this, "From GCM", gcmWakeEventTimes);

        // All work here is synchronous, so false ends the job immediately.
        return false;
    }

    private boolean tryRefreshToken() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return false;
        } else {
            Logger.d(TAG, "tryRefreshToken [Job invoked]");
            // Copied before the async work so the subscriber finishes this job even if onStartJob
            // runs again meanwhile.
            final JobParameters jobParams = mJobParameters;
            AppLog.initialize(this);
            StatisticManager.init(this);
            AppLogHelper.init(this);

            // The upload runs on the IO scheduler and its result is delivered on the main thread.
            // Completion and error both end the job without rescheduling, and the returned value
            // is ignored.
            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    int ret = SendGCMTokenThread.uploadGcmTokenUseSdk(JobSchedulerService.this, 3, false);
                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                }
            }).subscribeOn(ThreadPools.getIoScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {
                    finishJob(jobParams, false);
                }

                @Override
                public void onError(Throwable e) {
                    finishJob(jobParams, false);
                }

                @Override
                public void onNext(Integer integer) {
                }
            });

            // True keeps the job open until the subscriber calls finishJob.
            return true;

        }
    }

    private boolean tryCleanCache(final int jobId, final Context context) {
        Logger.d("cache_clean", "JobScheduler do cache clean: " + ForegroundMonitor.getInstance().isForeground());
        final Context app = context.getApplicationContext();
        final JobParameters jobParams = mJobParameters;

        // Marks the job done before the foreground check, so the record is kept even when no
        // cleaning happens.
        if (4 == jobId) {
            JobManager.getInstance(getApplicationContext()).markCleanCacheJobFinished();
        } else if (5 == jobId) {
            JobManager.getInstance(getApplicationContext()).markIdleCleanCacheFinished();
        }

        // In the background nothing is cleaned, and false lets onStartJob end the job.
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

        // The finally block reports the result labelled by job id and ends the job even when
        // cleaning throws.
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
                            (jobId == 4) ? "Job Scheduler" : "Job Scheduler Idle", "Clean End",
                            result));
                    jobFinished(jobParams, false);
                }
            }
        });
        return true;
    }

    private boolean tryLocalPullTask() {
        try {
            Logger.i("MY_TEST", "JobSchedulerService tryLocalPullTask");
            final JobParameters jobParams = mJobParameters;
            // Completion or error of the local pull task ends the job; emitted items are ignored.
            LocalPullTask task = new LocalPullTask() {
                @Override
                public void onCompleted() {
                    finishJob(jobParams, false);
                }

                @Override
                public void onError(Throwable e) {
                    finishJob(jobParams, false);
                }

                @Override
                public void onNext(String s) {
                    //empty
                }
            };
            task.execute(this);
        } catch (Throwable e) {
            CrashReporter.logException(e);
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

        // False ends the job once DelayShowTask.executeJob returns.
        return false;
    }

    /**
     * Ignores null parameters and sends any jobFinished error to CrashReporter instead of
     * throwing.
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

    /**
     * Gcm Wake up Event
     */
    static class GcmWakeUpEvent extends BaseEvent {
        /**
         * These legacy-form fields are keyed by their Gson names, and toV3 copies the same two
         * values into the V3 event.
         */
        @SerializedName("Wake Times")
        public int mWakeTimes;

        @SerializedName("Wake Duration")
        public long mWakeDuration;

        @Override
        public String getTagName() {
            return "Gcm Wake Up";
        }

        /**
         * Reuses AlarmJobService.WakeUpEventV3, so alarm wake-ups and these share one V3 tag and
         * field set and are told apart only by the GCM wake type; params is not used.
         */
        @Override
        public AbsTaggedEvent toV3(EventParams params) {
            AlarmJobService.WakeUpEventV3 v3 = new AlarmJobService.WakeUpEventV3();
            v3.mWakeTimes = mWakeTimes;
            v3.mWakeDuration = mWakeDuration;
            v3.mWakeTypes = AlarmJobService.WakeUpEventV3.WAKE_TYPE_GCM;
            v3.mOriginEvent = this;
            return v3;
        }
    }

}
