/*
 * Remembers the class name of the most recently resumed activity and passes each resume on to the
 * app-active tracker.
 */
package com.ss.android.framework.statistic;

import android.app.Activity;

/** Keeps the last resumed activity and hands each resume to the {@link AppActiveTracker}. */
public class ActivityStatistic {

    private static final ActivityStatistic INSTANCE = new ActivityStatistic();

    /**
     * Null until the first resume; read and written under this instance's lock.
     */
    private String lastActivity;

    public static ActivityStatistic getInstance() {
        return INSTANCE;
    }

    /**
     * A null activity is ignored before anything else. The name is set under the lock, and the
     * tracker is called outside it.
     */
    public void onActivityResume(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            lastActivity = activity.getClass().getName();
        }
        AppActiveTracker.getInstance().onActivityResume(activity);
    }

    public synchronized String getLastActivity() {
        return lastActivity;
    }
}
