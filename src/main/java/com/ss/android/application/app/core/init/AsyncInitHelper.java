package com.ss.android.application.app.core.init;

import com.ss.android.application.app.core.startup.HomeInitConfig;
import com.ss.android.application.app.core.startup.StartupConfig;

/**
 * Reads the start-up configs from disk on a pool thread, so the main thread finds them loaded.
 */
public class AsyncInitHelper {
    public static void init() {
        StartupConfig.getInstance();
        HomeInitConfig.getInstance();
    }
}
