package com.ss.android.application.app.core.launch;

import android.view.View;

/**
 * Holds the main page's layout when it was inflated ahead of the main activity; null otherwise,
 * and the activity inflates it itself.
 */
public class MainLayoutPreloader {
    public static View preloadedView;

    /** Drops the view, so the finished activity's layout is not kept. */
    public static void clear() {
        preloadedView = null;
    }
}
