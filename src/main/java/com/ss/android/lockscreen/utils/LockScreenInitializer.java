package com.ss.android.lockscreen.utils;

import android.content.Context;

import com.ss.android.lockscreen.LockScreenManager;

public class LockScreenInitializer {
    private LockScreenInitializer() {
    }

    /**
     * Makes sure the lock screen is initialized before a screen that changes its settings runs.
     */
    public static void setup(Context context) {
        LockScreenManager.getInstance().init(context);
    }
}
