package com.ss.android.application.app.core.preload;

import android.view.View;

import com.ss.android.application.app.splash.BaseSplashActivity;

/**
 * Hands the splash ad view, built ahead of the splash activity, over to it. The activity waits on
 * lock until initialized is set, at most a short while.
 */
public class SplashPreloader {
    public static final Object lock = new Object();
    public static volatile boolean initialized;
    public static volatile View splashView;
    public static volatile BaseSplashActivity splashActivity;

    /** Drops the reference to the activity, so it is not kept after it has taken the view. */
    public static void clearSplashActivity() {
        splashActivity = null;
    }
}
