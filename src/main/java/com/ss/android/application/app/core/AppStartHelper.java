package com.ss.android.application.app.core;

import com.ss.android.application.app.core.startup.StartupConfig;

/**
 * Start-up bookkeeping done once per process: the running version is recorded, so the first start
 * of a new version resets its counts.
 */
public class AppStartHelper {
    public void init(BaseApplication application) {
        StartupConfig.getInstance().recordCurrentVersion();
    }
}
