/*
 * A process-wide singleton that holds a weak reference to the current popup-window activity, so
 * holding it never keeps a finished activity alive. Callers set the activity, read it back, and
 * clear it. clearActivity clears only when it is given the activity currently held, so an older
 * activity cannot clear a newer one.
 */
package com.ss.android.application.app.notify;

import com.ss.android.application.app.notify.lockscreen.AbsNotifyPopupWindowActivity;

import java.lang.ref.WeakReference;

public class PopupWindowHolder {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static PopupWindowHolder instance = null;

    public static PopupWindowHolder getInstance() {
        if (instance == null) {
            synchronized (PopupWindowHolder.class) {
                if (instance == null) {
                    instance = new PopupWindowHolder();
                }
            }
        }
        return instance;
    }

    private PopupWindowHolder() {
    }

    private WeakReference<AbsNotifyPopupWindowActivity> activityRef;


    public void setActivity(AbsNotifyPopupWindowActivity activity) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        } else if (null != activityRef) {
            activityRef.clear();
        }
    }

    public void clearActivity(AbsNotifyPopupWindowActivity activity) {
        if (null != activity
                && activityRef != null && activity == activityRef.get()) {
            activityRef.clear();
        }
    }

    public AbsNotifyPopupWindowActivity getActivity() {
        return null != activityRef ? activityRef.get() : null;
    }
}
