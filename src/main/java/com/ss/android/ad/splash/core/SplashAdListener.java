package com.ss.android.ad.splash.core;

/**
 * Splash ads lifecycle callback API
 */
interface SplashAdListener {

    /**
     * Start displaying ads
     */
    void onSplashStart();

    /**
     * An ad was selected
     */
    void onAdSelected(com.ss.android.ad.splash.core.model.SplashAd splashAd);


    /**
     * The ad is displayed successfully
     */
    void onAdDisplayed(com.ss.android.ad.splash.core.model.SplashAd splashAd, boolean shouldHotStartLog);

    /**
     * Ad progress
     */
    void onAdProgress(com.ss.android.ad.splash.core.model.SplashAd splashAd, int progress);

    /**
     * Ad end
     */
    void onSplashEnd();

    /**
     * The ad is skipped
     */
    void onAdSkipped(com.ss.android.ad.splash.core.model.SplashAd splashAd);

    /**
     * Advertising automatically closed or manually closed
     */
    void onSplashDestroy();
}
