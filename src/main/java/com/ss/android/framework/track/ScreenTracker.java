package com.ss.android.framework.track;

/** {@link com.ss.android.framework.analytics.ScreenTracker} under the name some callers import. */
public class ScreenTracker extends com.ss.android.framework.analytics.ScreenTracker {

    private static final ScreenTracker INSTANCE = new ScreenTracker();

    public static ScreenTracker getInstance() {
        return INSTANCE;
    }
}
