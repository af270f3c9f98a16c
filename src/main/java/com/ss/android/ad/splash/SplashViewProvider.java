/*
 * Creates the splash container view; setListener takes the show and end callbacks and returns this
 * provider for chaining.
 */
package com.ss.android.ad.splash;

import android.content.Context;
import android.view.ViewGroup;

public interface SplashViewProvider {
    ViewGroup createView(Context context);

    SplashViewProvider setListener(SplashAdListener adListener);
}
