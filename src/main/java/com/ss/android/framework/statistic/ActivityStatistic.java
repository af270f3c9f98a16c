package com.ss.android.framework.statistic;

import android.app.Activity;

/** Counts activity resumes and hands each to the {@link AppActiveTracker}. */
public class ActivityStatistic {

    private static final ActivityStatistic INSTANCE = new ActivityStatistic();

    private int resumeCount;
    private String lastActivity;

    public static ActivityStatistic getInstance() {
        return INSTANCE;
    }

    public void onActivityResume(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            resumeCount++;
            lastActivity = activity.getClass().getName();
        }
        AppActiveTracker.getInstance().onActivityResume(activity);
    }

    public synchronized int getResumeCount() {
        return resumeCount;
    }

    public synchronized String getLastActivity() {
        return lastActivity;
    }
}
