/*
 * Initializes the lock-screen library with a PushAppDepend host and pushes the stored
 * LockScreenSettings values into it. Each public method first calls init, so callers need no
 * separate setup step. Each method wraps its library calls, so any Throwable goes to CrashReporter
 * instead of reaching the caller.
 */
package com.ss.android.application.app.lockscreen;

import android.content.Context;

import com.ss.lockscreen.api.LockScreenManager;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.lockscreen.settings.LockScreenSettings;
import com.ss.android.framework.statistic.CrashReporter;

public class PushManager {
    private volatile static boolean sInitialized = false;

    public static void initPush(Context application) {
        // A null context skips initialization and leaves the flag unset, so a later call can still
        // initialize.
        if (application != null) {

            if (!sInitialized) {
                // The flag is set before the attempt, so a failed initialize is logged once and
                // not retried by later calls.
                sInitialized = true;
                try{
                    LockScreenManager.getInstance().initialize(application, new PushAppDepend());
                } catch (Throwable t){
                    CrashReporter.logException(t);
                }
            }
        }
    }

    public static void init() {
        initPush(BaseApplication.getInstance());
    }

    public static void syncSettings() {
        try {
            init();
            // setLockStyle receives the close-setting tip max count (default 3), and
            // setShowNotification below receives the little-video flag. Each value is whatever is
            // stored, by default or from applySettings.
            LockScreenManager.getInstance().setLockStyle(LockScreenSettings.getInstance().closeSettingTipMaxTimes.get());

            LockScreenManager.getInstance().setLockEnabled(LockScreenSettings.getInstance().enableLockScreen.get());

            LockScreenManager.getInstance().setScreenMode(LockScreenSettings.getInstance().lockScreenCardType.get());

            LockScreenManager.getInstance().setShowNotification(LockScreenSettings.getInstance().supportLittleVideo.get());

        } catch (Throwable t){
            CrashReporter.logException(t);
        }
    }

    public static boolean isPushActive() {
        boolean active = false;
        try {
            init();
            // Active only when both the stored preference and the library's own enabled state are
            // true; if anything throws, the result stays false.
            if(LockScreenSettings.getInstance().enableLockScreen.get() && LockScreenManager.getInstance().isLockEnabled()){
                active = true;
            }

        } catch (Throwable t){
            CrashReporter.logException(t);
        }
        return active;
    }

    public static void unregisterPush() {
        try {
            init();
            // Only the library is switched off. The stored enableLockScreen preference is left
            // unchanged, so a later syncSettings turns the lock screen back on if that preference
            // is true.
            LockScreenManager.getInstance().setLockEnabled(false);
        } catch (Throwable t){
            CrashReporter.logException(t);
        }
    }

}
