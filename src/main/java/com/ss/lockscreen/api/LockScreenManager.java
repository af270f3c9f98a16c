/*
 * Process-wide LockScreenController that forwards every call to an implementation created by
 * reflection from a fixed class name. If that class is missing, cannot be created or is not a
 * LockScreenController, each call does nothing and each boolean query returns false. initialize
 * tries the load again before forwarding.
 */
package com.ss.lockscreen.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class LockScreenManager implements LockScreenController {
    private static final String IMPL_CLASS = "com.ss.android.lockscreen.wrapper.LockScreenBridge";

    private static final String TAG = LockScreenManager.class.getSimpleName();

    private LockScreenController wrapper;

    /**
     * Double-checked locking on the class, with instance declared volatile, so only one manager is
     * created even when several threads make the first call at once.
     */
    public static LockScreenManager getInstance() {
        if (instance == null) {
            synchronized (LockScreenManager.class) {
                if (instance == null) {
                    instance = new LockScreenManager();
                }
            }
        }
        return instance;
    }

    private static volatile LockScreenManager instance = null;

    private LockScreenManager() {
        loadWrapper();
    }


    /**
     * Any Throwable from loading or creating the class, including a missing class, is printed and
     * leaves wrapper null; an object of the wrong type is ignored in the same way.
     */
    private void loadWrapper() {
        if (wrapper != null) {
            return;
        }
        if (!TextUtils.isEmpty(IMPL_CLASS)) {
            try {
                Object controller = Class.forName(IMPL_CLASS).newInstance();
                if (controller instanceof LockScreenController) {
                    wrapper = (LockScreenController) controller;
                }

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void initialize(Context context, LockScreenHost host) {
        // Loading is retried here, so a failed attempt in the constructor can still succeed on a
        // later initialize; once wrapper is set, loadWrapper returns at once.
        loadWrapper();
        if (wrapper != null) {
            wrapper.initialize(context, host);
        }
    }

    @Override
    public void setLockStyle(int lockStyle) {
        if (wrapper != null) {
            wrapper.setLockStyle(lockStyle);
        }
    }

    @Override
    public void setLockEnabled(boolean enabled) {
        if (wrapper != null) {
            wrapper.setLockEnabled(enabled);
        }
    }

    @Override
    public boolean isLockEnabled() {
        return wrapper != null ? wrapper.isLockEnabled() : false;
    }


    @Override
    public boolean isShowing() {
        return wrapper != null ? wrapper.isShowing() : false;
    }

    @Override
    public void setScreenMode(int screenMode) {
        if (wrapper != null) {
            wrapper.setScreenMode(screenMode);
        }
    }

    @Override
    public void setShowNotification(boolean showNotification) {
        if (wrapper != null) {
            wrapper.setShowNotification(showNotification);
        }
    }

    @Override
    public void bindActivity(Activity activity) {
        if (wrapper != null) {
            wrapper.bindActivity(activity);
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        return wrapper != null ? wrapper.isAvailable(context) : false;
    }

    @Override
    public void showLockScreen(Context context) {
        if (wrapper != null) {
            wrapper.showLockScreen(context);
        }
    }
}
