package com.jalnelin.job;

import android.content.Context;
import android.os.Build;

/**
 * Entry point for job scheduling. From Lollipop on the jobs go through JobScheduler
 * (JobManagerImplv21); before it they go through JobManagerImpl.
 */
public class JobManager implements IJobManager {

    private static volatile JobManager sInstance;

    private final IJobManager impl;

    private JobManager(Context context) {
        Context app = context.getApplicationContext();
        impl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new JobManagerImplv21(app) : new JobManagerImpl(app);
    }

    /**
     * The context only matters on the first call.
     */
    public static JobManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (JobManager.class) {
                if (sInstance == null) {
                    sInstance = new JobManager(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void scheduleJobs() {
        impl.scheduleJobs();
    }

    @Override
    public void scheduleGcmHeartBeatJob() {
        impl.scheduleGcmHeartBeatJob();
    }

    @Override
    public void cancelGcmJob() {
        impl.cancelGcmJob();
    }

    @Override
    public void scheduleRefreshTokenJob() {
        impl.scheduleRefreshTokenJob();
    }

    @Override
    public void cancelRefreshTokenJob() {
        impl.cancelRefreshTokenJob();
    }

    @Override
    public void scheduleCleanCacheJob() {
        impl.scheduleCleanCacheJob();
    }

    @Override
    public void cancelCleanCacheJob() {
        impl.cancelCleanCacheJob();
    }

    @Override
    public void markCleanCacheJobFinished() {
        impl.markCleanCacheJobFinished();
    }

    @Override
    public void scheduleIdleCleanCacheJob() {
        impl.scheduleIdleCleanCacheJob();
    }

    @Override
    public void cancelIdleCleanCacheJob() {
        impl.cancelIdleCleanCacheJob();
    }

    @Override
    public void markIdleCleanCacheFinished() {
        impl.markIdleCleanCacheFinished();
    }

    @Override
    public void scheduleLocalPullTask() {
        impl.scheduleLocalPullTask();
    }

    @Override
    public void scheduleLocalPullTask(long sendTime) {
        impl.scheduleLocalPullTask(sendTime);
    }

    @Override
    public void cancelLocalPullTask() {
        impl.cancelLocalPullTask();
    }

    @Override
    public void scheduleNotifyDelayShowJob(long sendTime) {
        impl.scheduleNotifyDelayShowJob(sendTime);
    }

    @Override
    public void cancelNotifyDelayShowJob() {
        impl.cancelNotifyDelayShowJob();
    }
}
