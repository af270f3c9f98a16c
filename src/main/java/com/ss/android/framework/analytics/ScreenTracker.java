package com.ss.android.framework.analytics;

import com.crashlytics.android.Crashlytics;

/**
 * Hands the name of the screen the user is on to the crash reporter so that a crash report tells
 * where it happened.
 */
public class ScreenTracker {
    private static final ScreenTracker INSTANCE = new ScreenTracker();

    public static ScreenTracker getInstance() {
        return INSTANCE;
    }

    public void setScreenName(String name) {
        Crashlytics.setString("screen_name", name);
    }
}
