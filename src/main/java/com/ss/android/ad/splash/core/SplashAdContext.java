package com.ss.android.ad.splash.core;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * Entry of the splash ads' process-wide setup.
 */
public class SplashAdContext {
    private SplashAdContext() {
    }

    /**
     * Only the first call with a context has an effect.
     */
    public static void init(Context context, ExecutorService executorService) {
        SplashAdRuntime.init(context, executorService);
    }
}
