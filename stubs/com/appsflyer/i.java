// Stand-in for the AppsFlyer attribution SDK, which no registry serves: its activity tracker keeps the last activity seen and sends nothing.
package com.appsflyer;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The SDK's tracker of started activities; a() gives the instance and a(Activity) reports an activity. */
public class i {
    private static final i INSTANCE = new i();

    private WeakReference<Activity> mLastActivity;

    public static i a() {
        return INSTANCE;
    }

    public synchronized void a(Activity activity) {
        mLastActivity = new WeakReference<Activity>(activity);
    }

    public synchronized Activity getLastActivity() {
        return mLastActivity == null ? null : mLastActivity.get();
    }
}
