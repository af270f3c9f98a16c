/*
 * Keeps push-related switches and intervals in a multi-process shared-preferences store, exposed
 * as one process-wide singleton whose typed Pref fields each carry a key and a default.
 * fromAppSetting copies a RemoteConfig into those fields inside one bulk edit and writes only the
 * values the config actually carries, so missing keys leave earlier values or defaults in place.
 * Failures while applying are reported to CrashReporter rather than thrown to the caller.
 */
package com.jalnelin.setting;

import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;

import java.util.concurrent.TimeUnit;

public class PushSettingModel extends MultiProcessSharedPrefModel {
    private static final String PREF_NAME = "push_setting_pref_name";
    private static final String TAG = PushSettingModel.class.getSimpleName();

    /**
     * Lazy double-checked singleton. The unlocked null test avoids locking once the instance
     * exists, and the second test inside the class lock stops two threads from both constructing
     * it.
     */
    public static PushSettingModel getInstance() {
        if (sInstance == null) {
            synchronized (PushSettingModel.class) {
                if (sInstance == null) {
                    sInstance = new PushSettingModel();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getPrefName() {
        return PREF_NAME;
    }

    /**
     * Version 0 together with the empty onMigrate below means this store has no migration step.
     */
    @Override
    protected int getMigrationVersion() {
        return 0;
    }


    @Override
    protected void onMigrate(int oldVersion) {
    }

    //-----------attributes-------------

    public BooleanPref mEnableSendScreenStateEvent = new BooleanPref("push_setting_enable_send_screen_state_event", false);
    public BooleanPref mShutPushOnStopService = new BooleanPref("push_setting_shut_push_onstop_service", false);
    public BooleanPref mAllowPushJobService = new BooleanPref("push_setting_allow_job_schedule_alive", false);
    public BooleanPref mAllowPushDaemonMonitor = new BooleanPref("push_setting_allow_push_daemon_alive", false);
    public BooleanPref mAllowOffAlive = new BooleanPref("push_setting_allow_one_pixel_alive", false);
    public BooleanPref mAllowStartNotifyService = new BooleanPref("push_setting_allow_start_notify_service", false);
    /**
     * These defaults apply only until the server sends a value; going by the field names they are
     * seconds, giving three and twelve hours.
     */
    public IntPref mUpdateSenderIntervalTimeSecond = new IntPref("push_setting_update_sender_interval", 10800);
    public IntPref mUpdateTokenIntervalTimeSecond = new IntPref("push_setting_update_token_interval", 43200);
    //防止一段时间内多次接收push消息，统计为多次到达率
    public BooleanPref mEnableFilterMutiPushReach = new BooleanPref("push_setting_enable_filter_muti_push_reach", false);
    /**
     * Stored in seconds: the default converts three minutes to 180.
     */
    public LongPref mMutiPushReachFilterInterval = new LongPref("push_setting_muti_push_reach_filter_interval", TimeUnit.MINUTES.toSeconds(3));


    // 夜间不主动打扰用户进行push
    public BooleanPref mEnableNotDisturbUserAtNight = new BooleanPref("push_setting_enable_not_disturb_user_at_night", false);
    /**
     * The night-window bounds default to 24 and 6 and are overwritten only when the server sends
     * them.
     */
    public IntPref mNotDisturbMinNightHourTime = new IntPref("push_setting_not_disturb_min_night_hour_time", 24);
    public IntPref mNotDisturbMaxMorningHourTime = new IntPref("push_setting_not_disturb_max_morning_hour_time", 6);

    //是否启用客户端时间修正功能
    public BooleanPref mEnableClientTimeFix = new BooleanPref("push_setting_enable_client_time_fix", false);

    /**
     * 读取服务端settings数据
     */
    public void fromAppSetting(final RemoteConfig setting) {
        // Any throwable from the bulk edit, including a NullPointerException when setting is null,
        // is logged here and not rethrown.
        try {
            // Every setBulk call below is given the same editor that is passed into this BulkEdit.
            bulk(new BulkEdit() {
                @Override
                public void run(BulkEditor editor) {
                    // Each config field is a boxed value, and null means the server did not send
                    // it, so skipping it keeps the stored value. For example, a config carrying
                    // only mEnableClientTimeFix changes that one pref and leaves the other
                    // thirteen untouched.
                    if (setting.enableSendScreenStateEvent != null) {
                        mEnableSendScreenStateEvent.setBulk(setting.enableSendScreenStateEvent, editor);
                    }

                    if (setting.mPushSdkShutPushOnStopService != null) {
                        mShutPushOnStopService.setBulk(setting.mPushSdkShutPushOnStopService, editor);
                    }

                    if (setting.mPushSdkAllowPushJobService != null) {
                        mAllowPushJobService.setBulk(setting.mPushSdkAllowPushJobService, editor);
                    }

                    if (setting.mPushSdkAllowPushDaemonMonitor != null) {
                        mAllowPushDaemonMonitor.setBulk(setting.mPushSdkAllowPushDaemonMonitor, editor);
                    }

                    if (setting.mPushSdkAllowOffAlive != null) {
                        mAllowOffAlive.setBulk(setting.mPushSdkAllowOffAlive, editor);
                    }

                    if (setting.mPushSdkAllowStartNotifyService != null) {
                        mAllowStartNotifyService.setBulk(setting.mPushSdkAllowStartNotifyService, editor);
                    }

                    // Interval values are stored exactly as sent, with no bounds applied here.
                    if (setting.mPushSdkUpdateSenderIntervalTimeSecond != null) {
                        mUpdateSenderIntervalTimeSecond.setBulk(setting.mPushSdkUpdateSenderIntervalTimeSecond, editor);
                    }

                    if (setting.mPushSdkUpdateTokenIntervalTimeSecond != null) {
                        mUpdateTokenIntervalTimeSecond.setBulk(setting.mPushSdkUpdateTokenIntervalTimeSecond, editor);
                    }

                    if (setting.mEnableFilterMutiPushReach != null) {
                        mEnableFilterMutiPushReach.setBulk(setting.mEnableFilterMutiPushReach, editor);
                    }

                    if (setting.mMutiPushReachFilterInterval != null) {
                        mMutiPushReachFilterInterval.setBulk(setting.mMutiPushReachFilterInterval, editor);
                    }

                    if (setting.mEnableNotDisturbUserAtNight != null) {
                        mEnableNotDisturbUserAtNight.setBulk(setting.mEnableNotDisturbUserAtNight, editor);
                    }

                    // The two night-hour bounds are written independently, so a config may update
                    // one bound and keep the other's stored value.
                    if (setting.mNotDisturbMinNightHourTime != null) {
                        mNotDisturbMinNightHourTime.setBulk(setting.mNotDisturbMinNightHourTime, editor);
                    }

                    if (setting.mNotDisturbMaxMorningHourTime != null) {
                        mNotDisturbMaxMorningHourTime.setBulk(setting.mNotDisturbMaxMorningHourTime, editor);
                    }

                    if (setting.mEnableClientTimeFix != null) {
                        mEnableClientTimeFix.setBulk(setting.mEnableClientTimeFix, editor);
                    }

                }
            });
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    //-----------private---------------
    private static volatile PushSettingModel sInstance = null;
}
