/*
 * Records screen-on and screen-off timestamps and reports them in batches. markScreenState appends
 * the current epoch second to a JSON array held in one of two PushModel string prefs.
 * sendScreenLightEvent reports both arrays, together with time-zone data, and then clears them.
 * Both methods do their work on ThreadPools, and only while the PushSettingModel flag is on. The
 * static sLock makes the read, report and clear steps one unit with respect to appends, so a
 * timestamp cannot land between the read and the clear and be lost.
 */
package com.jalnelin.event;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelin.setting.PushSettingModel;
import com.ss.android.application.app.notify.PushModel;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class ScreenStateEventHelper {

    private static final String TAG = ScreenStateEventHelper.class.getSimpleName();
    /**
     * A plain Java monitor, so it orders only the threads of this process.
     */
    private static final Object sLock = new Object();

    //发送 用户 点亮 熄灭 屏的 事件
    public static void sendScreenLightEvent(final Context context) {
        try {
            // The flag is read on the calling thread when the call is made, not when the task
            // later runs.
            if (PushSettingModel.getInstance().mEnableSendScreenStateEvent.get()) {
                ThreadPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        doSendScreenLightEvent(context);
                    }
                });
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    private static void doSendScreenLightEvent(Context context) {
        try {
            StatEventLabels.UserScreenLightEvent event = new StatEventLabels.UserScreenLightEvent();
            TimeZone tz = Calendar.getInstance().getTimeZone();
            if (tz != null) {
                event.mTzName = tz.getID();
                // getOffset counts daylight saving for the current instant; an offset of
                // 19,800,000 ms is stored as 19,800 seconds.
                event.mTzOffset = tz.getOffset(System.currentTimeMillis()) / 1000;
            }
            event.mLogTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            // The same lock as addScreenLightTime, so no append can happen between reading the two
            // lists and clearing them.
            synchronized (sLock) {
                PushModel pushModel = PushModel.getInstance();
                event.mLightOffTime = pushModel.lightOffTimes.get();
                event.mLightUpTime = pushModel.lightUpTimes.get();
                EventReporter.report(context, event);
                // The lists are cleared only after the report returns; if it throws, the catch
                // skips the clear and the lists stay for the next send.
                pushModel.clearLightTimes();
            }

            Logger.d(TAG, "doSendScreenLightEvent == " + Thread.currentThread());
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    //screen: true 亮屏, false: 熄屏
    public static void markScreenState(final boolean screen) {
        try {
            if (PushSettingModel.getInstance().mEnableSendScreenStateEvent.get()) {
                ThreadPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        addScreenLightTime(screen);
                    }
                });
            }

        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
    }

    private static void addScreenLightTime(boolean screen) {
        PushModel pushModel = PushModel.getInstance();
        String origin;
        long lightTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // true picks the light-up list and false the light-off list.
        MultiProcessSharedPrefModel.StringPref list = screen ? pushModel.lightUpTimes : pushModel.lightOffTimes;
        try {
            synchronized (sLock) {
                origin = list.get();
                JSONArray array;
                // An empty or null pref starts a new array. Stored text that is not valid JSON
                // throws, the throw is caught below, and this timestamp is dropped.
                if (TextUtils.isEmpty(origin)) {
                    array = new JSONArray();
                } else {
                    array = new JSONArray(origin);
                }
                // The second is appended and the array is written back: "[100]" plus 160 becomes
                // "[100,160]".
                array.put(lightTime);
                list.set(array.toString());

                Logger.d(TAG, "origin == " + origin
                        + "; screen == " + screen
                        + "; lightTime == " + lightTime);
            }
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }
}
