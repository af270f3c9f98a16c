package com.ss.android.lockscreen.activity.lock.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.android.lockscreen.LockScreenManager;

/**
 * Follows the device lock: the screen going off locks it, the user unlocking frees it.
 */
public class LockActionListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            LockScreenManager.getInstance().setScreenLocked(true);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            LockScreenManager.getInstance().setScreenLocked(false);
        }
    }
}
