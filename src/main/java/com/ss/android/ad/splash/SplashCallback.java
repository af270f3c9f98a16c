/*
 * Callback for a finished load, passed to ImageLoader.loadImage.
 */
package com.ss.android.ad.splash;

public interface SplashCallback {
    void onComplete();
}
