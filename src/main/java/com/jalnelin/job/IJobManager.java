package com.jalnelin.job;

/**
 * Schedules and cancels the app's background jobs: the GCM heart beat, the token refresh, the
 * cache cleans, the local push pull and the delayed notification show.
 */
public interface IJobManager {

    void scheduleJobs();

    void scheduleGcmHeartBeatJob();

    void cancelGcmJob();

    void scheduleRefreshTokenJob();

    void cancelRefreshTokenJob();

    void scheduleCleanCacheJob();

    void cancelCleanCacheJob();

    void markCleanCacheJobFinished();

    void scheduleIdleCleanCacheJob();

    void cancelIdleCleanCacheJob();

    void markIdleCleanCacheFinished();

    void scheduleLocalPullTask();

    void scheduleLocalPullTask(long sendTime);

    void cancelLocalPullTask();

    void scheduleNotifyDelayShowJob(long sendTime);

    void cancelNotifyDelayShowJob();
}
