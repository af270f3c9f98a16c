package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;

import com.ss.android.utils.app.AppUtils;

/** Launch intents, as {@link AppUtils} makes them. */
public class AppLaunchUtils {

    public static Intent getLaunchIntent(Context context, String packageName) {
        return AppUtils.getLaunchIntent(context, packageName);
    }
}
