// Stand-in for the AppsFlyer attribution SDK, which no registry serves: its activity tracker keeps the last activity seen and sends nothing.
package com.appsflyer;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The SDK's tracker of started activities. */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private WeakReference<Activity> mLastActivity;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void reportActivity(Activity activity) {
        mLastActivity = new WeakReference<Activity>(activity);
    }

    public synchronized Activity getLastActivity() {
        return mLastActivity == null ? null : mLastActivity.get();
    }
}
