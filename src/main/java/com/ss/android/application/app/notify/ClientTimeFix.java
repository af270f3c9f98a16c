/*
 * Keeps the offset between a server-supplied time and the device clock, stored in LocaleModel, and
 * adds it to timestamps when the client time fix setting is on. fixClientTime parses the server
 * time on a background scheduler and stores server millis minus local millis through
 * setClientTimeFix. applyClientTimeFix and getFixedCurrentTimeMillis add the stored offset. Both
 * paths check the same setting, so while it is off no offset is stored and reads return raw times.
 */
package com.ss.android.application.app.notify;

import android.text.TextUtils;

import com.jalnelin.setting.PushSettingModel;
import com.ss.android.application.app.config.LocaleModel;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class ClientTimeFix {
    private static final String TAG = ClientTimeFix.class.getSimpleName();

    private static final long toleranceMillis = TimeUnit.SECONDS.toMillis(0);

    public static void fixClientTime(final String time) {
        boolean enableFix =  PushSettingModel.getInstance().mEnableClientTimeFix.get();
        if (enableFix) {
            try {
                // Parsing runs off the caller's thread, and both the inner and outer catch send
                // failures to the crash reporter instead of throwing.
                rx.Observable.<Object>just(time).subscribeOn(ThreadPools.backgroundScheduler()).subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        try {
                            parseAndApplyTime((String)o);
                        } catch (Throwable e) {
                            CrashReporter.logException(e);
                        }
                    }

                    public void parseAndApplyTime(String time) {
                        if(!TextUtils.isEmpty(time)) {
                            // The string holds seconds, possibly fractional: "12.345" becomes
                            // 12345 ms, and longValue drops any sub-millisecond digits. A
                            // non-numeric string throws NumberFormatException, which the catch in
                            // call logs.
                            BigDecimal sTime = new BigDecimal(time);
                            long serverMills = sTime.multiply(BigDecimal.valueOf(1000)).longValue();
                            if (serverMills > 0) {
                                long timeDeltaMills = serverMills - System.currentTimeMillis();
                                ClientTimeFix.setClientTimeFix(timeDeltaMills);
                            }
                        }
                    }
                });
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
        }
    }

    public static void setClientTimeFix(long diff) {
        Logger.d(TAG, "setClientTimeFix " + diff);
        // small deltas are treated as no drift
        if (diff <= toleranceMillis && diff >= -10000) {
            diff = 0;
        }
        Logger.d(TAG, "setted " + diff);
        LocaleModel.getInstance().clientTimeFix.set(diff);
    }

    public static long applyClientTimeFix(long time) {
        // A time of 0 or less comes back unchanged, and so does any time while the setting is off.
        boolean enableFix = time > 0 && PushSettingModel.getInstance().mEnableClientTimeFix.get();
        return enableFix ? time + LocaleModel.getInstance().clientTimeFix.get() : time;
    }

    public static long getFixedCurrentTimeMillis() {
        return applyClientTimeFix(System.currentTimeMillis());
    }
}
