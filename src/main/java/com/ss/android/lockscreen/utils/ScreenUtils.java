package com.ss.android.lockscreen.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * The lock screen is not shown while a call rings or is going on.
     */
    public static boolean shouldSkipLock(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            return false;
        }
    }
}
