package com.ss.android.lockscreen.utils;

import android.content.Context;
import android.content.Intent;

public class LockScreenIntents {
    private LockScreenIntents() {
    }

    /**
     * The launcher intent of the package, or null when it has none.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        try {
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            return null;
        }
    }
}
