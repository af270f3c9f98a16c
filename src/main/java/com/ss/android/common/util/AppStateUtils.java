package com.ss.android.common.util;

import android.app.Activity;
import android.content.Context;

import com.ss.android.utils.app.AppUtils;

/** Whether a context can still be used for UI. */
public class AppStateUtils {

    /** False for null and for an activity that is finishing or destroyed. */
    public static boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity) || !AppUtils.isDestroyed(context);
    }
}
