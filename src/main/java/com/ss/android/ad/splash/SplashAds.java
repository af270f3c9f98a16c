/*
 * Static entry point for splash ads. init passes the context and an optional executor to
 * SplashAdContext. getOptions and getProvider both return one shared manager.
 */
package com.ss.android.ad.splash;

import android.content.Context;

import com.ss.android.ad.splash.core.SplashAdContext;
import com.ss.android.ad.splash.core.SplashAdManager;

import java.util.concurrent.ExecutorService;

public class SplashAds {

    /**
     * A single manager backs both options and provider. The cast requires SplashAdManager to
     * implement SplashAdProvider.
     */
    private static SplashOptions options = new SplashAdManager();
    private static SplashAdProvider provider = (SplashAdProvider) options;

    public static void init(Context context) {
        // A null executor is passed when the caller supplies none.
        init(context, null);
    }

    public static void init(Context context, ExecutorService executorService) {
        SplashAdContext.init(context, executorService);
    }

    /**
     * Calls init with a null executor first, so the context is set up even if init was never
     * called.
     */
    public static SplashOptions getOptions(Context context) {
        SplashAdContext.init(context, null);
        return options;
    }

    public static SplashAdProvider getProvider(Context context) {
        SplashAdContext.init(context, null);
        return provider;
    }
}
