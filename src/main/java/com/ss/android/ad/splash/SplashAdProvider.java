package com.ss.android.ad.splash;

/**
 * Loads splash ads: the stored ones into memory, and new ones from the server.
 */
public interface SplashAdProvider {
    void load();
}
