package com.ss.android.framework.analytics;

import com.crashlytics.android.Crashlytics;

/**
 * Keeps the name of the screen the user is on, and hands it to the crash reporter so that a crash
 * report tells where it happened.
 */
public class ScreenTracker {
    private static final ScreenTracker INSTANCE = new ScreenTracker();
    private volatile String screenName;

    public static ScreenTracker getInstance() {
        return INSTANCE;
    }

    public void setScreenName(String name) {
        this.screenName = name;
        Crashlytics.setString("screen_name", name);
    }

    public String getScreenName() {
        return screenName;
    }
}
