package com.ss.android.framework.statistic;

import android.app.Activity;

import com.ss.android.framework.page.ForegroundMonitor;

/**
 * Tells when the app becomes active: at the first activity resume of the process, and at the
 * first resume after the app went to the background. The callback may leave some activities out.
 */
public class AppActiveTracker implements ForegroundMonitor.ForegroundListener {

    public interface Callback {
        void onActive(Activity activity);

        boolean isIgnored(Activity activity);
    }

    private static volatile AppActiveTracker sInstance;

    private Callback callback;
    private boolean inactive = true;

    public static AppActiveTracker getInstance() {
        if (sInstance == null) {
            synchronized (AppActiveTracker.class) {
                if (sInstance == null) {
                    AppActiveTracker tracker = new AppActiveTracker();
                    ForegroundMonitor.getInstance().addListener(tracker);
                    sInstance = tracker;
                }
            }
        }
        return sInstance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public synchronized void onActivityResume(Activity activity) {
        Callback cb = callback;
        if (cb != null && cb.isIgnored(activity)) {
            return;
        }
        if (inactive) {
            inactive = false;
            if (cb != null) {
                cb.onActive(activity);
            }
        }
    }

    @Override
    public void onForeground(String activityName) {
    }

    @Override
    public synchronized void onBackground(String activityName) {
        inactive = true;
    }
}
