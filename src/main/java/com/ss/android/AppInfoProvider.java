package com.ss.android;

import com.ss.android.common.AppInfo;

/**
 * Hands out the app's identity (the one the log library is given) to other libraries.
 */
public class AppInfoProvider {
    private static final AppInfo INSTANCE = new com.ss.android.framework.applog.AppInfoProvider();

    public static AppInfo get() {
        return INSTANCE;
    }
}
