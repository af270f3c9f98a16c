/*
 * Counts alarm-triggered starts of this service and, once per reporting window, sends a wake-up
 * statistic in both a legacy and a V3 event form. Each start reads three counters from the shared
 * JobModel singleton, updates them, writes them back through saveAlarmWakeUpParams, and then
 * passes the incremented event count to AppActiveEventSender. The window length comes from
 * getInterval. The WakeUpEventV3 type declared here is also used by JobSchedulerService for its
 * own wake-ups.
 */
package com.jalnelin;

import android.content.Intent;
import android.os.IBinder;

import com.jalnelin.event.AppActiveEventSender;
import com.jalnelin.job.JobModel;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.AbsService;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.Logger;

import java.util.concurrent.TimeUnit;

public class AlarmJobService extends AbsService {

    private static final String TEST_TAG = "MY_TEST";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TEST_TAG, "AlarmJobService onCreate");
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service does its work only through
        // start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        JobModel jobModel = JobModel.getInstance();
        // Raised on every start and never reset here, unlike the window count read next.
        int alarmEventWakeTimes = jobModel.mAlarmEventWakeTimes.get() + 1;
        int alarmWakeTimes = jobModel.mAlarmWakeTimes.get();
        long firstWakeTime = jobModel.mAlarmFirstWakeTime.get();
        alarmWakeTimes++;
        long currentTime = System.currentTimeMillis();
        // A stored first wake time of 0 means no window is open: both branches are skipped and the
        // current time is saved as the new window start with a count of 1.
        if (firstWakeTime != 0) {
            // Example: a window opened at T. Starts before T plus the interval keep T and only
            // raise the count. The first start after that reports its duration and the count
            // including itself, then saves the current time as the new start with count 0.
            if (currentTime - firstWakeTime > getInterval()) {
                // Any failure while initialising or reporting is swallowed, so the count is still
                // reset and the counters are still saved below.
                try {
                    // report
                    AppLog.initialize(this);
                    AppLogHelper.init(this);
                    StatisticManager.init(this);

                    AlarmWakeUpEvent event = new AlarmWakeUpEvent();
                    event.mWakeDuration = currentTime - firstWakeTime;
                    event.mWakeTimes = alarmWakeTimes;
                    EventReporter.report(this, event);
                    // The same data goes out twice, once in the legacy form and once converted by
                    // toV3.
                    EventReporter.report(this, event.toV3(new EventParams(AlarmJobService.class)));
                    StatisticManager.flush();

                    Logger.d(TEST_TAG, "send event success");
                } catch (Throwable e) {
                    // ignore
                }

                Logger.d(TEST_TAG, "first wake time-->" + firstWakeTime + ", wakeTimes-->" + alarmWakeTimes);
                alarmWakeTimes = 0;
            } else {
                // Keeps the window start unchanged so the save below does not move it.
                currentTime = firstWakeTime;
            }
        }
        jobModel.saveAlarmWakeUpParams(currentTime, alarmWakeTimes, alarmEventWakeTimes);
        AppActiveEventSender.sendAppActiveEvent(this, "From AlarmManager", alarmEventWakeTimes);
        Logger.i(TEST_TAG, "AlarmJobService onStart alarmEventWakeTimes == " + alarmEventWakeTimes);

        // If the process is killed, the system does not recreate the service until another start
        // request arrives.
        return START_NOT_STICKY;
    }

    private long getInterval() {
        long interval = TimeUnit.SECONDS.toMillis(JobModel.DEFAULT_ALARM_WAKE_UP_EVENT_INTERVAL);
        // The 4-minute window applies only when both the local test channel and this debug setting
        // are on; otherwise the JobModel default, given in seconds, is used.
        if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().isUseImmersiveVideoPlay()) {
            interval = TimeUnit.MINUTES.toMillis(4);
        }

        return interval;
    }

    /**
     * V3 wake-up statistic used both here and by JobSchedulerService; the Gson names set the field
     * keys, and the wake type tells the sources apart.
     */
    public static class WakeUpEventV3 extends AbsTaggedEvent {

        public static final String WAKE_TYPE_ALARM = "Alarm";
        public static final String WAKE_TYPE_SYNC = "Sync";
        public static final String WAKE_TYPE_GCM = "Gcm";

        @SerializedName("wake_times")
        public int mWakeTimes;
        @SerializedName("wake_duration")
        public long mWakeDuration;
        @SerializedName("wake_types")
        public String mWakeTypes;

        @Override
        public String getTagName() {
            return "wake_up";
        }

    }

    /**
     * Alarm Wake up Event
     */
    static class AlarmWakeUpEvent extends BaseEvent {
        @SerializedName("Wake Times")
        public int mWakeTimes;
        @SerializedName("Wake Duration")
        public long mWakeDuration;

        @Override
        public String getTagName() {
            return "Alarm Wake Up";
        }

        @Override
        public AbsTaggedEvent toV3(EventParams params) {
            WakeUpEventV3 v3 = new WakeUpEventV3();
            v3.mWakeTimes = mWakeTimes;
            v3.mWakeDuration = mWakeDuration;
            v3.mWakeTypes = WakeUpEventV3.WAKE_TYPE_ALARM;
            v3.mOriginEvent = this;
            return v3;
        }
    }

}
