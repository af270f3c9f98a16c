/*
 * Lock-screen operations the app calls: setup with a host, style, mode, notification and enabled
 * settings, activity binding, an availability check and showing the lock screen.
 */
package com.ss.lockscreen.api;

import android.app.Activity;
import android.content.Context;

public interface LockScreenController {
    void initialize(Context context, LockScreenHost host);
    void setLockStyle(int lockStyle);
    void setLockEnabled(boolean enabled);
    boolean isLockEnabled();
    void setScreenMode(int screenMode);
    void setShowNotification(boolean showNotification);
    boolean isShowing();
    void bindActivity(Activity activity);

    boolean isAvailable(Context context);

    void showLockScreen(Context context);
}
