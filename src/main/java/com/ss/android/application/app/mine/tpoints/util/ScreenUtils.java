/*
 * Returns the pixel height of the activity's default display, or 0 when the activity is null.
 * DailyLimitCondition uses this value as the basis of its limit.
 */
package com.ss.android.application.app.mine.tpoints.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class ScreenUtils {
    public static int getScreenHeight(Activity activity) {
        if (activity == null) return 0;
        @SuppressWarnings("deprecation")
        int result = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        return result;
    }
}
