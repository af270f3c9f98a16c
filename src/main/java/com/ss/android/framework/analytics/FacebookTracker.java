package com.ss.android.framework.analytics;

/** {@link com.ss.android.framework.tracker.FacebookTracker} under the name some callers import. */
public class FacebookTracker extends com.ss.android.framework.tracker.FacebookTracker {

    private static final FacebookTracker INSTANCE = new FacebookTracker();

    public static FacebookTracker getInstance() {
        return INSTANCE;
    }
}
