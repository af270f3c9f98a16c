/*
 * Keeps the persisted state of the background polling jobs in a preference store named "Jobs".
 * This covers wake-up counters and first-wake times for gcm, alarm and sync wake-ups, local pull
 * timing, job intervals and the cache-clean delay choice. One instance is built eagerly and shared
 * through getInstance. fromAppSetting merges remote config values into the store and sets a
 * changed flag for each one that differs. It then asks JobManager to reschedule the affected jobs,
 * sends the local pull status event and clears the local pull change flags. The save methods write
 * related fields together through one bulk editor.
 */
package com.jalnelin.job;

import com.jalnelin.task.LocalPullTask;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.utils.kit.Logger;

import java.util.concurrent.TimeUnit;

/**
 * 保存轮训后台任务的信息
 */

public class JobModel extends MultiProcessSharedPrefModel {

    /**
     * A negative interval is the stored default for both the gcm wake and token refresh jobs until
     * remote config supplies a value.
     */
    public static final int DEFAULT_GCM_WAKE_JOB_INTERVAL = -1;
    public static final int DEFAULT_REFRESH_TOKEN_JOB_INTERVAL = -1;
    /**
     * 30 minutes in seconds, i.e. 1800; it seeds both mNextLocalPullDuration and
     * mDefaultLocalPullInterval.
     */
    public static final long DEFAULT_NEXT_LOCAL_PULL_DURATION = TimeUnit.MINUTES.toSeconds(30);
    /**
     * Failed-pull retry default, also 1800 seconds.
     */
    public static final long DEFAULT_RETRY_INTERVAL = TimeUnit.MINUTES.toSeconds(30);

    /**
     * Auto-clean delay bounds: the 30–60 pair is used normally, the 5–10 pair when
     * mCleanCacheInShortDelay is true.
     */
    public static final int DEFAULT_CLEAN_MIN_DELAY = 30;
    public static final int DEFAULT_CLEAN_MAX_DELAY = 60;
    public static final int SHORT_CLEAN_MIN_DELAY = 5;
    public static final int SHORT_CLEAN_MAX_DELAY = 10;

    /**
     * 12 hours in seconds, i.e. 43200.
     */
    public static final long DEFAULT_APP_ACTIVE_EVENT_INTERVAL = TimeUnit.HOURS.toSeconds(12);
    /**
     * 4 hours in seconds, i.e. 14400.
     */
    public static final long DEFAULT_ALARM_WAKE_UP_INTERVAL = TimeUnit.HOURS.toSeconds(4);
    public static final long DEFAULT_ALARM_WAKE_UP_EVENT_INTERVAL = TimeUnit.HOURS.toSeconds(12);
    /**
     * 1 hour in seconds, i.e. 3600; the default of mSyncWakeInterval.
     */
    public static final long DEFAULT_SYNC_WAKE_UP_INTERVAL = TimeUnit.HOURS.toSeconds(1);

    /**
     * TAG marks interval logs; TEST_TAG marks local pull change logs in fromAppSetting.
     */
    private static final String TAG = JobModel.class.getSimpleName();
    private static final String TEST_TAG = "MY_TEST";

    // 放在默认值常量之后创建, 保证字段默认值已初始化
    private static JobModel sInstance = new JobModel();

    /**
     * Returns the eagerly built instance, so no lazy creation or locking happens here.
     */
    public static JobModel getInstance() {
        return sInstance;
    }

    @Override
    protected String getPrefName() {
        // Name of the preference file behind every pref field below; changing it leaves the stored
        // values unreachable.
        return "Jobs";
    }

    @Override
    protected int getMigrationVersion() {
        // Version 0 together with the empty onMigrate means no migration step runs.
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {}
    /*===============定义成员变量======================*/
    //当前gcm唤醒回来的第一次时间，毫秒数
    public LongPref mFirstWakeTime = new LongPref("first_wake_time", 0L);
    // 当前gcm唤醒回来的次数
    public IntPref mWakeTimes = new IntPref("wake_times", 0);
    //当前gcm唤醒回来的第一次时间，毫秒数
    public LongPref mFirstRouseTime = new LongPref("first_rouse_time", 0L);
    //gcm唤醒间隔时间, 秒数
    public IntPref mGcmWakeJobIntervalSeconds = new IntPref("gcm_wake_job_interval", DEFAULT_GCM_WAKE_JOB_INTERVAL);
    //token刷新间隔时间，秒数
    public IntPref mRefreshTokenJobIntervalSeconds = new IntPref("refresh_token_job_interval", DEFAULT_REFRESH_TOKEN_JOB_INTERVAL);
    //gcm唤醒间隔时间是否改变了
    public BooleanPref mGcmWakeJobIntervalChanged = new BooleanPref("gcm_wake_job_interval_changed", false);
    //token刷新间隔时间，是否改变了
    public BooleanPref mRefreshTokenJobIntervalChanged = new BooleanPref("refresh_token_job_interval_changed", false);
    //最近一次token上传成功的时间
    public LongPref mLastUploadTokenTime = new LongPref("last_upload_token_time", 0L);
    // 是否启用通知
    public BooleanPref mNotifyEnabled = new BooleanPref("notify_enabled", true);
    // 下次下拉的间隔
    public LongPref mNextLocalPullDuration = new LongPref("next_local_pull_duration", DEFAULT_NEXT_LOCAL_PULL_DURATION);
    // 上次下拉的时间
    public LongPref mLastLocalPullTime = new LongPref("curr_local_pull_time", 0L);
    //记录上次gcm启动回来的时间，毫秒数
    public LongPref mLastPushReceiveTime = new LongPref("last_push_receive_time", 0L);
    //记录上次local_pull启动回来的时间，毫秒数
    public LongPref mLastLocalPushReceiveTime = new LongPref("last_local_push_receive_time", 0L);
    //本地push是否允许显示
    public IntPref mEnableShowMessage = new IntPref("local_push_enable_show", 1);
    // 记录本地push初始化的时间
    public LongPref mFirstLastPushInitTime = new LongPref("first_local_push_init_time", 0L);


    /**
     * Local pull stays off until config turns it on; the paired changed flag tells fromAppSetting
     * to reset and reschedule the pull task.
     */
    public BooleanPref mEnableLocalPull = new BooleanPref("enable_local_push", false);
    public BooleanPref mEnableLocalPullChanged = new BooleanPref("enable_local_push_changed", false);

    // 默认的本地拉取间隔
    public LongPref mDefaultLocalPullInterval = new LongPref("default_local_push_interval", DEFAULT_NEXT_LOCAL_PULL_DURATION);
    // 默认的重试间隔
    public LongPref mDefaultRetryInterval = new LongPref("default_retry_interval", DEFAULT_RETRY_INTERVAL);

    /**
     * Change markers for the two default intervals, set and later cleared inside fromAppSetting.
     * The key strings are what is stored, so editing them drops saved values.
     */
    public BooleanPref mDefaultLocalPullIntervalChanged = new BooleanPref("default_local_push_interval_chaned", false);
    public BooleanPref mDefaultRetryIntervalChanged = new BooleanPref("default_retry_interval_changed", false);

    // 本地push调试用的分流因子
    public IntPref mLocalPushDebugDivisor = new IntPref("local_push_debug_divisor", 10);

    // 是否使用较短的自动清除缓存延迟
    public BooleanPref mCleanCacheInShortDelay = new BooleanPref("clean_cache_in_short_delay", false);

    // 上次上报active event的时间
    public LongPref mLastActiveEventSendTime = new LongPref("last_active_event_send_time", 0L);

    // 记录gcm wake up 的次数（上报event）
    public IntPref mGcmEventWakeTimes = new IntPref("gcm_event_wake_times", 0);
    // 记录alarm wake up 的次数(上报event)
    public IntPref mAlarmEventWakeTimes = new IntPref("alarm_event_wake_times", 0);

    /**
     * Starts at 0 until a time is first written.
     */
    public LongPref mLastAppActiveTime = new LongPref("last_app_active_time", 0L);

    // 记录sync wake up 的次数（用于唤醒后续的操作）
    public IntPref mSyncAdapterWakeTimes = new IntPref("sync_adapter_wake_times", 0);
    // 记录第一次 sync wake up的开始时间
    public LongPref mSyncAdapterFirstWakeTime = new LongPref("sync_adapter_first_wake_times", 0L);
    // 记录sync wake up 的次数（用于event上报）
    public IntPref mSyncEventWakeTimes = new IntPref("sync_event_wake_times", 0);
    // 记录sync wake up 的间隔
    public LongPref mSyncWakeInterval = new LongPref("sync_wake_interval", DEFAULT_SYNC_WAKE_UP_INTERVAL);

    // 记录当前alarm wake up 的次数（用于唤醒后续操作）
    public IntPref mAlarmWakeTimes = new IntPref("gcm_wake_times", 0);
    // 记录第一次 alarm wake up的开始时间
    public LongPref mAlarmFirstWakeTime = new LongPref("alarm_first_wake_time", 0L);

    // 用于标记是否已经设置了重复的 alarm
    public BooleanPref mAlarmRepeatedSeted = new BooleanPref("alarm_repeated_seted", false);

    /**
     * Writes the gcm first wake time and wake count through one bulk editor, so both are saved as
     * a pair.
     */
    public void saveWakeUpParams(final long firstWakeTime, final int wakeTimes) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                mFirstWakeTime.setBulk(firstWakeTime, editor);
                mWakeTimes.setBulk(wakeTimes, editor);
            }
        });
    }

    /**
     * Same pair as above, plus the gcm event counter that clearActiveEventParams later resets to
     * zero.
     */
    public void saveWakeUpParams(final long firstWakeTime, final int wakeTimes, final int gcmWakeUpTimes) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                mFirstWakeTime.setBulk(firstWakeTime, editor);
                mWakeTimes.setBulk(wakeTimes, editor);
                mGcmEventWakeTimes.setBulk(gcmWakeUpTimes, editor);
            }
        });
    }

    // 通过config接口下发参数信息
    public void fromAppSetting(final RemoteConfig setting) {
        // Any Throwable from the edit or the rescheduling is reported and swallowed, and the steps
        // after the failing one are skipped.
        try {
            bulk(new BulkEdit() {
                @Override
                public void run(BulkEditor editor) {
                    // Each setting follows one rule: only a non-null value that differs from the
                    // stored one is written and gets its changed flag set to true. A missing or
                    // equal value leaves both untouched.
                    if (setting.gcmWakeJobInterval != null && !setting.gcmWakeJobInterval.equals(mGcmWakeJobIntervalSeconds.get())) {
                        mGcmWakeJobIntervalSeconds.setBulk(setting.gcmWakeJobInterval, editor);
                        mGcmWakeJobIntervalChanged.setBulk(true, editor);
                        Logger.d(TAG, "mGcmWakeJobInterval changed true");
                    }

                    if (setting.refreshTokenJobInterval != null && !setting.refreshTokenJobInterval.equals(mRefreshTokenJobIntervalSeconds.get())) {
                        mRefreshTokenJobIntervalSeconds.setBulk(setting.refreshTokenJobInterval, editor);
                        mRefreshTokenJobIntervalChanged.setBulk(true, editor);
                        Logger.d(TAG, "mRefreshTokenJobInterval changed true");
                    }

                    // 是否开启本地push
                    if (setting.enableLocalPush != null && !setting.enableLocalPush.equals(mEnableLocalPull.get())) {
                        mEnableLocalPull.setBulk(setting.enableLocalPush, editor);
                        mEnableLocalPullChanged.setBulk(true, editor);
                        Logger.d(TEST_TAG, "mEnableLocalPull changed " + setting.enableLocalPush);
                    }
                    // 本地push间隔时间修改
                    if (setting.defaultLocalPushInterval != null && !setting.defaultLocalPushInterval.equals(mDefaultLocalPullInterval.get())) {
                        mDefaultLocalPullInterval.setBulk(setting.defaultLocalPushInterval, editor);
                        mDefaultLocalPullIntervalChanged.setBulk(true, editor);
                        Logger.d(TEST_TAG, "mDefaultLocalPullInterval changed " + setting.defaultLocalPushInterval);
                    }
                    //拉取失败重试时间
                    if (setting.defaultLocalPushRetryInterval != null && !setting.defaultLocalPushRetryInterval.equals(mDefaultRetryInterval.get())) {
                        mDefaultRetryInterval.setBulk(setting.defaultLocalPushRetryInterval, editor);
                        mDefaultRetryIntervalChanged.setBulk(true, editor);
                        Logger.d(TEST_TAG, "mDefaultRetryInterval changed " + setting.defaultLocalPushRetryInterval);
                    }

                    // Logs the raw config values even when nothing changed.
                    Logger.d(TAG, "saveJobIntervals, gcmWakeJobInterval-->" + setting.gcmWakeJobInterval + ", refreshTokenJobInterval-->" + setting.refreshTokenJobInterval);
                }
            });

            // Flags are read back after the bulk edit, so they reflect this call's changes plus
            // any flag still true from before.
            if (mGcmWakeJobIntervalChanged.get()) {
                JobManager.getInstance(mContext).scheduleGcmHeartBeatJob();
            }

            if (mRefreshTokenJobIntervalChanged.get()) {
                JobManager.getInstance(mContext).scheduleRefreshTokenJob();
            }

            // Turning pull on or off, or a new pull interval, resets the pull state to the default
            // interval before the pull task is rescheduled.
            if (mEnableLocalPullChanged.get() || mDefaultLocalPullIntervalChanged.get()) {
                clearPullParams();
                // 启动local_pull的定时任务
                JobManager.getInstance(mContext).scheduleLocalPullTask();
            }

            // A changed retry interval only triggers the status event; it does not reschedule the
            // pull task.
            if (mEnableLocalPullChanged.get() || mDefaultLocalPullIntervalChanged.get() || mDefaultRetryIntervalChanged.get()) {
                LocalPullTask.sendStatusEvent();
            }

            // The three local pull flags are cleared only after scheduling and the status event.
            // If either of those throws, the flags stay set and the next call acts on them again.
            if (mEnableLocalPullChanged.get()) {
                mEnableLocalPullChanged.set(false);
            }

            if (mDefaultLocalPullIntervalChanged.get()) {
                mDefaultLocalPullIntervalChanged.set(false);
            }

            if (mDefaultRetryIntervalChanged.get()) {
                mDefaultRetryIntervalChanged.set(false);
            }

        } catch (Throwable t) {
            // Logged, not rethrown, so callers never see a failure from this method.
            CrashReporter.logException(t);
        }
    }

    /**
     * Defaults to true until setNotifyEnable stores otherwise.
     */
    public boolean isNotifyEnabled() {
        return mNotifyEnabled.get();
    }

    public void setNotifyEnable(boolean enable) {
        mNotifyEnabled.set(enable);
    }

    /**
     * Example: with the short-delay flag false this returns 30, with it true 5.
     */
    public int getMinAutoCleanDelaySeconds() {
        return mCleanCacheInShortDelay.get() ? SHORT_CLEAN_MIN_DELAY : DEFAULT_CLEAN_MIN_DELAY;
    }

    /**
     * Example: with the short-delay flag false this returns 60, with it true 10.
     */
    public int getMaxAutoCleanDelaySeconds() {
        return mCleanCacheInShortDelay.get() ? SHORT_CLEAN_MAX_DELAY : DEFAULT_CLEAN_MAX_DELAY;
    }

    /**
     * Zeroes the gcm, alarm and sync event counters and stores sendTime as the last active event
     * time, all through one bulk editor.
     */
    public void clearActiveEventParams(final long sendTime) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                mGcmEventWakeTimes.setBulk(0, editor);
                mAlarmEventWakeTimes.setBulk(0, editor);
                mSyncEventWakeTimes.setBulk(0, editor);
                mLastActiveEventSendTime.setBulk(sendTime, editor);
            }
        });
    }

    /**
     * Alarm counterpart of saveWakeUpParams: first wake time, wake count and event counter are
     * written together.
     */
    public void saveAlarmWakeUpParams(final long firstWakeTime, final int wakeTimes, final int alarmEventWakeTimes) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                mAlarmFirstWakeTime.setBulk(firstWakeTime, editor);
                mAlarmWakeTimes.setBulk(wakeTimes, editor);
                mAlarmEventWakeTimes.setBulk(alarmEventWakeTimes, editor);
            }
        });
    }

    /**
     * Sync counterpart: first wake time, wake count and event counter are written together.
     */
    public void saveSyncWakeUpParams(final long firstWakeTime, final int wakeTimes, final int eventWakeTimes) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                mSyncAdapterFirstWakeTime.setBulk(firstWakeTime, editor);
                mSyncAdapterWakeTimes.setBulk(wakeTimes, editor);
                mSyncEventWakeTimes.setBulk(eventWakeTimes, editor);
            }
        });
    }


    /**
     * Stores the gap until the next pull together with the last pull time, so the two never get
     * out of step.
     */
    public void setLocalPullParams(final long nextLocalPullDuration, final long lastLocalPullTime) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                mNextLocalPullDuration.setBulk(nextLocalPullDuration, editor);
                mLastLocalPullTime.setBulk(lastLocalPullTime, editor);
            }
        });
    }


    public void clearPullParams() {
        // The next gap becomes the current default interval, e.g. 1800 seconds. The last pull time
        // becomes -1, unlike the 0 it starts at.
        setLocalPullParams(mDefaultLocalPullInterval.get(), (long)-1);
        // Written separately from the bulk edit above, as wall-clock milliseconds.
        mFirstLastPushInitTime.set(System.currentTimeMillis());
    }

}
