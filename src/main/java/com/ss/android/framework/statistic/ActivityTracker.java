/*
 * Tracks live activities in creation order through weak references: appended on create, pruned on
 * destroy. All access is synchronized on the single instance.
 */
package com.ss.android.framework.statistic;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the activities that were created and not yet destroyed (weakly), oldest first.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Creating the same activity twice adds two entries; onActivityDestroyed removes both.
     */
    public synchronized void onActivityCreated(Activity activity) {
        if (activity != null) {
            activities.add(new WeakReference<>(activity));
        }
    }

    /**
     * Removes every entry for this activity and any entry already cleared by the garbage
     * collector. A null argument removes only the cleared ones.
     */
    public synchronized void onActivityDestroyed(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
