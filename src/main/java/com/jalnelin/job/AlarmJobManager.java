/*
 * Schedules a repeating AlarmManager wake-up that starts AlarmJobService, as a lazily created
 * singleton. Only scheduleJobs, scheduleGcmHeartBeatJob and cancelGcmJob do any work; every other
 * IJobManager method has an empty body. The JobModel flag mAlarmRepeatedSeted stops repeat
 * registrations: scheduling sets it, and cancelGcmJob clears it so the alarm can be set again.
 * Both working methods build the same PendingIntent, which lets cancel find the alarm that was
 * set.
 */
package com.jalnelin.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.jalnelin.AlarmJobService;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.utils.kit.Logger;

import java.util.concurrent.TimeUnit;

public class AlarmJobManager implements IJobManager {
    private static final String TEST_TAG = "MY_TEST";
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile AlarmJobManager mInstance;
    private Context mContext;
    private AlarmManager mAlarmManager;
    private static final String TAG = AlarmJobManager.class.getSimpleName();

    private AlarmJobManager() {
        mContext = BaseApplication.getInstance().getApplicationContext();

        // If this throws, mAlarmManager stays null; the later setRepeating or cancel calls then
        // throw, and their catch blocks log the error.
        try {
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        } catch (Throwable e) {
            Logger.e(TAG, "AlarmJobManager init", e);
        }
    }

    public static AlarmJobManager getInstance() {
        if (null == mInstance) {
            synchronized (AlarmJobManager.class) {
                if (null == mInstance) {
                    mInstance = new AlarmJobManager();
                }
            }
        }
        return mInstance;
    }


    @Override
    public void scheduleJobs() {
        scheduleGcmHeartBeatJob();
    }

    @Override
    public void scheduleGcmHeartBeatJob() {
        try {
            // Once the flag is true this does nothing until cancelGcmJob clears it.
            if (!JobModel.getInstance().mAlarmRepeatedSeted.get()) {
                PendingIntent pendingIntent = getAlarmWakeUpIntent();
                if (pendingIntent != null) {
                    long intervalMillis = getWakeUpInterval();
                    // RTC does not wake a sleeping device. The first run comes one interval from
                    // now, then it repeats: in test mode after 60,000 ms and every 60,000 ms after
                    // that.
                    mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMillis, intervalMillis, pendingIntent);
                    Logger.d(TEST_TAG, "AlarmJobManager scheduleAlarmHeartBeatJob");
                }
                // The flag is set even when no PendingIntent was returned, so no alarm is tried
                // again until it is cancelled.
                JobModel.getInstance().mAlarmRepeatedSeted.set(true);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "scheduleGcmHeartBeatJob", e);
            Crashlytics.logException(e);
        }

    }

    private long getWakeUpInterval() {
        // One minute only when both the local test channel and the debug setting are on; otherwise
        // the JobModel default in seconds, turned into milliseconds.
        if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().isUseImmersiveVideoPlay()) {
            return TimeUnit.MINUTES.toMillis(1);
        } else {
            return TimeUnit.SECONDS.toMillis(JobModel
                    .DEFAULT_ALARM_WAKE_UP_INTERVAL);
        }
    }

    private PendingIntent getAlarmWakeUpIntent() {
        Intent intent = new Intent(mContext, AlarmJobService.class);
        // Request code 0 and the same intent each time, so with FLAG_UPDATE_CURRENT scheduling and
        // cancelling refer to the same PendingIntent.
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void cancelGcmJob() {
        try {
            // mAlarmRepeatedSeted is cleared here, so scheduleGcmHeartBeatJob can set the alarm
            // again.
            PendingIntent pendingIntent = getAlarmWakeUpIntent();
            if (pendingIntent != null) {
                mAlarmManager.cancel(pendingIntent);
                Logger.d(TEST_TAG, "AlarmJobManager cancelGcmJob");
            }
            JobModel.getInstance().mAlarmRepeatedSeted.set(false);
        } catch (Throwable e) {
            Logger.e(TAG, "cancelGcmJob", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * The IJobManager operations from here to the end have empty bodies in this manager.
     */
    @Override
    public void scheduleRefreshTokenJob() {

    }

    @Override
    public void cancelRefreshTokenJob() {

    }

    @Override
    public void scheduleCleanCacheJob() {

    }

    @Override
    public void cancelCleanCacheJob() {

    }

    @Override
    public void markCleanCacheJobFinished() {

    }

    @Override
    public void scheduleIdleCleanCacheJob() {

    }

    @Override
    public void cancelIdleCleanCacheJob() {

    }

    @Override
    public void markIdleCleanCacheFinished() {

    }

    @Override
    public void scheduleLocalPullTask() {

    }

    @Override
    public void scheduleLocalPullTask(long sendTime) {

    }

    @Override
    public void cancelLocalPullTask() {

    }

    @Override
    public void scheduleNotifyDelayShowJob(long delay) {

    }

    @Override
    public void cancelNotifyDelayShowJob() {

    }
}
