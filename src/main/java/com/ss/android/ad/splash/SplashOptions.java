package com.ss.android.ad.splash;

/**
 * Setters return the options object so calls can be chained.
 */
public interface SplashOptions {
    /**
     * The timeout is given in seconds.
     */
    SplashOptions setTimeout(int seconds);

    SplashOptions setExpireTime(long expireTime);

    SplashOptions setAdRequest(SplashAdRequest request);

    SplashOptions setCallback(SplashEventListener callback);

    SplashOptions setImageLoader(ImageLoader imageLoader);

    SplashOptions setDataStore(SplashDataStore dataStore);

    SplashOptions setFlag(String key, boolean value);

    SplashOptions setEnabled(boolean enable);

    SplashOptions setFlags(int flags);

    SplashViewProvider getViewProvider();

    /**
     * The delay is given in seconds.
     */
    SplashOptions setDelay(int seconds);

    boolean isReady();

    /**
     * Whether an ad is ready to be shown now; the view provider then shows that ad.
     */
    boolean shouldShowSplash();
}
