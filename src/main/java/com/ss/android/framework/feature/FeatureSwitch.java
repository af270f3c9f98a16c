package com.ss.android.framework.feature;

/**
 * Whether the session tracker is on, under the name the main page reads it by (the Me tab gets
 * its dot then, as MeTabFragment does with the tracker itself).
 */
public class FeatureSwitch extends com.ss.android.framework.tracker.FacebookTracker {

    private static final FeatureSwitch INSTANCE = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }
}
