/*
 * Mutes a notification during a configured night window instead of dropping it. When the setting
 * is on, it reads the corrected current hour and the start and end hours from PushSettingModel. If
 * the hour falls in that window, it clears sound, vibration, screen light-up and floating display
 * on the message. shouldFilter returns false in every case.
 */
package com.ss.android.application.app.notify.filter;

import android.content.Context;

import com.jalnelin.setting.PushSettingModel;
import com.ss.android.application.app.notify.ClientTimeFix;
import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.application.app.notify.handler.MessageShowHandler;
import com.ss.android.framework.statistic.CrashReporter;

import java.util.Calendar;

public class NightFilter implements NotifyFilter {
    private static final String TAG = NightFilter.class.getSimpleName();

    @Override
    public boolean shouldFilter(Context context, NotifyMessage msg) {
        boolean queitedTime = false;
        if (PushSettingModel.getInstance().mEnableNotDisturbUserAtNight.get()) {
            try {
                Calendar calendar = Calendar.getInstance();
                // Uses the client-corrected clock rather than the raw system time.
                calendar.setTimeInMillis(ClientTimeFix.getFixedCurrentTimeMillis());
                // Range 0-23.
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int notDisturbMinNightHour = PushSettingModel.getInstance().mNotDisturbMinNightHourTime.get();
                int notDisturbMaxMorningHour = PushSettingModel.getInstance().mNotDisturbMaxMorningHourTime.get();
                // Both bounds are inclusive: start 1 and end 6 makes hours 1 to 6 quiet, while
                // start 22 and end 7 takes the wrapping branch, so 23 and 3 are quiet and 12 is
                // not.
                if (notDisturbMinNightHour <= notDisturbMaxMorningHour) {
                    if (currentHour >= notDisturbMinNightHour && currentHour <= notDisturbMaxMorningHour) {
                        queitedTime = true;
                    }
                } else if (currentHour >= notDisturbMinNightHour || currentHour <= notDisturbMaxMorningHour) {
                    // quiet period wraps past midnight
                    queitedTime = true;
                }
                if (queitedTime) {
                    // The message is changed in place, so builder code run later sees the cleared
                    // flags.
                    MessageShowHandler.clearAlertEffects(msg);
                }
            } catch (Throwable t) {
                // On failure the message keeps its original effects.
                CrashReporter.logException(t);
            }
        }
        return false;
    }
}
