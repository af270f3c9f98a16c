/*
 * Reports a throttled "app current active" statistic and records the time the app was last
 * launched. sendAppActiveEvent needs a non-empty source and enough time since the previous send,
 * which it reads from the shared JobModel singleton. It sets up logging and statistics, then
 * builds an event from JobModel's wake counters, putting the caller's count in place of the one
 * that matches the source. It reports the event in legacy and V3 form, starts the screen-light
 * report and flushes statistics. It then hands sendTime to JobModel.clearActiveEventParams.
 */
package com.jalnelin.event;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelin.job.JobModel;
import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppActiveEventSender {
    private static final String TEST_TAG = "MY_TEST";
    public final static String SOURCE_FROM_APP_LAUNCH = "From App Launch";
    public final static String SOURCE_FROM_GCM_WAKEUP = "From GCM";
    public final static String SOURCE_FROM_ALARM_WAKEUP = "From AlarmManager";
    public final static String SOURCE_FROM_SYNC_WAKEUP = "From Sync Adapter";
    public final static String SOURCE_FROM_OTHERS = "From Others";
    private static final String TAG = AppActiveEventSender.class.getSimpleName();

    public static void sendAppActiveEvent(Context context, final String source) {
        // A -1 wake count replaces the stored count when the source is GCM, alarm or sync, and is
        // ignored for the other sources.
        sendAppActiveEvent(context, source, -1);
    }

    public static void sendAppActiveEvent(Context context, final String source, int currentWakeTimes) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        final JobModel jobModel = JobModel.getInstance();
        long sendTime = System.currentTimeMillis();
        // isReadyToSend compares now with the last send time kept in JobModel, so calls that come
        // too close together do nothing at all, not even the JobModel reset below.
        if (context != null && sendTime > 0 && isReadyToSend(sendTime, jobModel.mLastActiveEventSendTime.get())) {
            try {
                // All three components are set up on every send, before any report or flush call
                // below.
                AppLog.initialize(context);
                AppLogHelper.init(context);
                StatisticManager.init(context);

                final AppCurrActiveEvent event = new AppCurrActiveEvent();
                event.mSource = source;
                event.mGcmWakeTimes = jobModel.mGcmEventWakeTimes.get();
                event.mAlarmWakeTimes = jobModel.mAlarmEventWakeTimes.get();
                event.mSyncAdapterWakeTimes = jobModel.mSyncEventWakeTimes.get();
                // Only the counter that matches the source is replaced: a GCM source with
                // currentWakeTimes 3 gives gcm 3, while alarm and sync keep their JobModel values.
                if (SOURCE_FROM_GCM_WAKEUP.equals(source)) {
                    event.mGcmWakeTimes = currentWakeTimes;
                } else if (SOURCE_FROM_ALARM_WAKEUP.equals(source)) {
                    event.mAlarmWakeTimes = currentWakeTimes;
                } else if (SOURCE_FROM_SYNC_WAKEUP.equals(source)) {
                    event.mSyncAdapterWakeTimes = currentWakeTimes;
                }
                // Active duration is milliseconds since the stored launch time: launched at 5,000
                // and sent at 65,000 gives 60,000.
                event.mActiveDuration = sendTime - jobModel.mLastAppActiveTime.get();
                EventReporter.report(context, event);

                EventParams params = new EventParams(AppActiveEventSender.class);

                // The V3 copy is reported right after the legacy event and keeps a reference to it
                // through mOriginEvent.
                EventReporter.report(context, event.toV3(params));
                // The screen-light report runs on a pool thread, so it is given the application
                // context.
                ScreenStateEventHelper.sendScreenLightEvent(context.getApplicationContext());
                StatisticManager.flush();
                Logger.d(TEST_TAG, "sendAppActiveEvent success");
            } catch (Throwable t) {
                CrashReporter.logException(t);
            }
            // This call is outside the try, so it also runs when the reporting above threw.
            jobModel.clearActiveEventParams(sendTime);
        }
    }

    /**
     * Non-positive times are ignored, so the stored launch time is never set to zero or below.
     */
    public static void markAppLaunchTime(long time) {
        if (time > 0) {
            JobModel.getInstance().mLastAppActiveTime.set(time);
        }
    }

    private static boolean isReadyToSend(long now, long lastTime) {
        // A stored time of zero or less counts as no earlier send, so the first call always
        // passes.
        if (lastTime <= 0) { //首次启动
            return true;
        }
        long interval = getInterval();
        long distance = now - lastTime;
        // With the 4-minute interval (240,000 ms), a send 200,000 ms after the last one returns
        // false and one after 240,000 ms returns true.
        return distance >= interval;
    }

    private static long getInterval() {
        // The short interval applies only when both the local test channel and the debug setting
        // are on; otherwise the JobModel default, given in seconds, is turned into milliseconds.
        if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().isUseImmersiveVideoPlay()) {
            return TimeUnit.MINUTES.toMillis(4);
        } else {
            return TimeUnit.SECONDS.toMillis(JobModel
                    .DEFAULT_APP_ACTIVE_EVENT_INTERVAL);
        }
    }

    /**
     * V3 form of the event with snake_case keys. Its source holds the mapped lowercase value, not
     * the display string.
     */
    static class AppCurrActiveEventV3 extends AbsTaggedEvent {
        @SerializedName("wake_up_source")
        public String mSource;
        @SerializedName("gcm_wake_times")
        public int mGcmWakeTimes;
        @SerializedName("alarm_wake_times")
        public int mAlarmWakeTimes;
        @SerializedName("sync_adapter_wake_times")
        public int mSyncAdapterWakeTimes;
        @SerializedName("active_duration")
        public long mActiveDuration;
        /**
         * Maps the display source constants to their V3 values.
         */
        static Map<String, String> map = new HashMap<>();

        @Override
        public String getTagName() {
            return "app_current_active";
        }

        static {
            if (map == null) {
                map = new HashMap<>();
            }
            try {
                map.put(SOURCE_FROM_APP_LAUNCH, "from_app_launch");
                map.put(SOURCE_FROM_GCM_WAKEUP, "from_gcm");
                map.put(SOURCE_FROM_ALARM_WAKEUP, "from_alarm_manager");
                map.put(SOURCE_FROM_SYNC_WAKEUP, "from_sync_adapter");
                map.put(SOURCE_FROM_OTHERS, "from_others");
            } catch (Exception e) {
            }
        }

        /**
         * Returns null for an empty or unknown source, so "From X" gives a V3 event with no
         * source.
         */
        public String mapSourceValue(String source) {
            if (map != null && !TextUtils.isEmpty(source)) {
                return map.get(source);
            } else {
                return null;
            }
        }
    }

    /**
     * Legacy form of the event, whose JSON keys have spaces and capitals.
     */
    static class AppCurrActiveEvent extends BaseEvent {
        @SerializedName("Wake Up Source")
        public String mSource;
        @SerializedName("Gcm Wake Times")
        public int mGcmWakeTimes;
        @SerializedName("Alarm Wake Times")
        public int mAlarmWakeTimes;
        @SerializedName("Sync Adapter Wake Times")
        public int mSyncAdapterWakeTimes;
        @SerializedName("Active Duration")
        public long mActiveDuration;

        @Override
        public String getTagName() {
            return "App Current Active";
        }


        @Override
        public AbsTaggedEvent toV3(EventParams params) {
            // The params argument is not used. mOriginEvent is set after the try block, so the V3
            // event keeps its link to this event even if copying fails.
            AppCurrActiveEventV3 v3 = new AppCurrActiveEventV3();
            try {
                v3.mSource = v3.mapSourceValue(mSource);
                v3.mGcmWakeTimes = mGcmWakeTimes;
                v3.mAlarmWakeTimes = mAlarmWakeTimes;
                v3.mActiveDuration = mActiveDuration;
                v3.mSyncAdapterWakeTimes = mSyncAdapterWakeTimes;
            } catch (Exception e) {

            }
            v3.mOriginEvent = this;
            return v3;
        }
    }


}
