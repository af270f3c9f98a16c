/*
 * Keeps a static list of live activities in creation order by hooking application lifecycle
 * callbacks, and skips any activity that implements SlideBackExempt. register must be called on
 * the Application before the lookups return anything. getActivityBelow reports which activity sits
 * beneath a given one, for slide-back previews, while getTopActivity and getActivities read the
 * same list.
 */
package com.ss.android.framework.page.slideback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public final class ActivityStack {

    private static LinkedList<Activity> stack = new LinkedList<>();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!(activity instanceof SlideBackExempt)) {
                    // Removing before appending keeps one entry per activity and moves a
                    // re-created activity to the end, which is the top.
                    stack.remove(activity);
                    stack.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (!(activity instanceof SlideBackExempt)) {
                    stack.remove(activity);
                }
            }
        });
    }


    public static Activity getActivityBelow(final Activity activity) {
        final LinkedList<Activity> list = stack;
        boolean found = false;
        // Walks from top to bottom, and after passing the given activity returns the first entry
        // that is not finishing. Example: with the list [A, B, C] and B finishing, asking for C
        // gives A; an activity that is not in the list, or the bottom one, gives null.
        for (int i=list.size()-1;i>=0;i--) {
            Activity current = list.get(i);
            if(found) {
                if(current != null && !current.isFinishing()){
                    return current;
                }
            } else if (current == activity){
                found = true;
            }
        }
        return null;
    }

    public static Activity getTopActivity() {
        return stack.isEmpty() ? null : stack.getLast();
    }

    public synchronized static Activity[] getActivities() {
        Activity[] activities = new Activity[stack.size()];
        return stack.toArray(activities);
    }

}
