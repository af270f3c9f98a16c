/*
 * Reads the next system alarm clock (API 21 and above) and reports it as a UserAlarmEvent together
 * with the device time zone. The report is skipped when the same alarm time, zone name and offset
 * were already reported on the same calendar day. The last reported values are stored in
 * AlarmPushModel, so that check survives process restarts. Any Throwable is sent to CrashReporter.
 */
package com.jalnelin.alarm.clock;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.common.utility.DebugUtils;
import com.ss.android.application.app.notify.ClientTimeFix;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AlarmPushConfig {

    private static final String TAG = "AlarmPushConfig";

    public static final String KEY_ALARM_TIME = "alarm_time";
    public static final String KEY_LOG_TIME = "log_time";
    public static final String KEY_TZ_OFFSET = "tz_offset";
    public static final String KEY_TZ_NAME = "tz_name";

    private static volatile AlarmPushConfig sInstance = null;

    /**
     * Double-checked lazy singleton; the volatile field makes the unlocked check see a fully built
     * instance.
     */
    public static AlarmPushConfig getInstance() {
        if (sInstance == null) {
            synchronized (AlarmPushConfig.class) {
                if (sInstance == null) {
                    sInstance = new AlarmPushConfig();
                }
            }
        }
        return sInstance;
    }

    public void uploadAlarmTriggerTime(Context context) {
        try {
            if (null != context) {
                final AlarmPushModel model = AlarmPushModel.getInstance();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // getNextAlarmClock exists only from Lollipop on, so older devices never report.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AlarmManager.AlarmClockInfo info = am.getNextAlarmClock();
                    // No alarm is set: nothing is reported and nothing stored.
                    if (info != null) {
                        long alarmTime = info.getTriggerTime();
                        long logTime = System.currentTimeMillis();
                        String tzName = "";
                        // Fallbacks when no time zone is available. An empty name makes the
                        // duplicate check fail, so such calls always report.
                        int tzOffset = -1;
                        boolean enable = true;
                        TimeZone timeZone = Calendar.getInstance().getTimeZone();
                        if (timeZone != null) {
                            tzName = timeZone.getID();
                            // Offset in seconds at the current instant. For example, a UTC+8 zone
                            // gives 28800000 / 1000 = 28800.
                            tzOffset = timeZone.getOffset(System.currentTimeMillis()) / 1000;
                        }
                        long alarmTimeSp = model.mAlarmTime.get();
                        // The -1 default means nothing has been reported yet, so the first alarm
                        // seen is always reported.
                        if (-1L != alarmTimeSp) {
                            long lastLogTime = model.mLogTime.get();
                            // Both dates are formatted in the default zone as day strings, so
                            // "same day" means the same local calendar date.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String curTime = sdf.format(new Date());
                            String lastTime = sdf.format(new Date(lastLogTime));
                            // All conditions must hold to suppress. An alarm reported at 09:00
                            // with zone and offset unchanged is skipped until tomorrow, while a
                            // moved alarm reports again at once.
                            if (lastTime.equals(curTime) && alarmTime == alarmTimeSp && !TextUtils.isEmpty(tzName) && tzName.equals(model.mTzName.get()) && tzOffset == model.mTzOffset.get()) {
                                enable = false;
                            }
                        }

                        if (enable) {
                            StatEventLabels.UserAlarmEvent event = new StatEventLabels.UserAlarmEvent();
                            // The client time fix is applied to the alarm time only. Both times
                            // are sent in seconds.
                            event.mAlarmTime = TimeUnit.MILLISECONDS.toSeconds(ClientTimeFix.applyClientTimeFix(alarmTime));
                            event.mLogTime = TimeUnit.MILLISECONDS.toSeconds(logTime);
                            if (timeZone != null) {
                                event.mTzName = tzName;
                                event.mTzOffset = tzOffset;
                            }
                            EventReporter.report(context, event);
                            // The raw alarm time is stored, matching the raw value compared
                            // against it on the next call.
                            model.mAlarmTime.set(alarmTime);
                            model.mLogTime.set(logTime);
                            model.mTzName.set(tzName);
                            model.mTzOffset.set(tzOffset);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Formats alarmTime as hour and minute in the default zone and logs it alongside the full
     * Date.
     */
    private void testLogTime(long alarmTime) {
        Date date = new Date(alarmTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String alarmTimeStr = simpleDateFormat.format(date);
        DebugUtils.info(TAG, "uploadAlarmTriggerTime: info getTriggerTime date = " + date);
        DebugUtils.info(TAG, "uploadAlarmTriggerTime: alarmTimeStr = " + alarmTimeStr);
    }
}
