package com.ss.android.lockscreen.activity.lock;

import android.content.Context;
import android.os.PowerManager;

import com.ss.android.lockscreen.LockScreenManager;

/**
 * Shows the lock screen right after start-up when it is enabled and the screen is already off,
 * since the screen-off broadcast that normally starts it has been missed.
 */
public class LockActivityLauncher {
    public void launch(Context context) {
        if (context == null || !LockScreenManager.getInstance().isLockOpen()) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isScreenOn()) {
            LockScreenManager.getInstance().startLockActivity(context);
        }
    }
}
