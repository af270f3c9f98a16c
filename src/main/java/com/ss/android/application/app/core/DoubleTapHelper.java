/*
 * Lazily created process-wide singleton that decides whether to show a double-tap tip and reads
 * the double-tap like switch, keeping its state in the double_tap_sp preferences. Whichever method
 * runs first fetches the preferences handle. Once markTipTriggered records a trigger,
 * shouldShowTip returns false from then on. Until then, each shown tip raises a stored count that
 * maxShowTimes caps.
 */
package com.ss.android.application.app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.guide.GuideScheduler;

public class DoubleTapHelper {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile transient DoubleTapHelper sInstance;

    public static DoubleTapHelper getInstance() {
        if (sInstance == null) {
            synchronized (DoubleTapHelper.class) {
                if (sInstance == null) {
                    sInstance = new DoubleTapHelper();
                }
            }
        }
        return sInstance;
    }

    boolean alwaysShowTip = false;
    int maxShowTimes = 1;
    int delayMillis = 3000;
    private SharedPreferences sharedPrefs;

    private DoubleTapHelper() { }

    public boolean shouldShowTip() {
        return shouldShowTip(false);
    }

    /**
     * Returns false at once unless alwaysShowTip or ignoreMaxTime is set. With a stored count of 0
     * and maxShowTimes 1, the first call returns true and stores 1. The next call fails 1 < 1 and
     * returns false. An active guide also suppresses the tip without raising the count.
     */
    public boolean shouldShowTip(boolean ignoreMaxTime){
        if (alwaysShowTip || ignoreMaxTime) {
            boolean showed = false;
            if (sharedPrefs == null) {
                sharedPrefs = BaseApplication.getInstance()
                        .getSharedPreferences("double_tap_sp", Context.MODE_PRIVATE);
            }

            if (!sharedPrefs.getBoolean("double_tap_triggered", false)) {
                int showTime = sharedPrefs.getInt("double_tap_tip_show_times", 0);
                if (showTime < maxShowTimes && !GuideScheduler.getInstance().isCurrentActive()) {
                    showed = true;
                    sharedPrefs.edit().putInt("double_tap_tip_show_times", ++showTime)
                            .apply();
                }
            }

            return showed;
        }
        return false;
    }

    public int getDelayMillis(){
        return delayMillis;
    }

    public boolean getAlwaysShowTip(){
        return alwaysShowTip;
    }

    /** Double tap likes unless it was turned off in the double_tap_sp prefs. */
    public boolean isDoubleTapLikeEnabled() {
        if (sharedPrefs == null) {
            sharedPrefs = BaseApplication.getInstance()
                    .getSharedPreferences("double_tap_sp", Context.MODE_PRIVATE);
        }
        // Defaults to true when the key was never written.
        return sharedPrefs.getBoolean("double_tap_like_enabled", true);
    }

    public void markTipTriggered(){
        if (sharedPrefs == null) {
            sharedPrefs = BaseApplication.getInstance()
                    .getSharedPreferences("double_tap_sp", Context.MODE_PRIVATE);
        }
        if (!sharedPrefs.getBoolean("double_tap_triggered", false)) {
            sharedPrefs.edit().putBoolean("double_tap_triggered", true).apply();
        }
    }

}
