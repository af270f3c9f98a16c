package com.ss.android.application.app.notify.lockscreen;

import android.os.Bundle;
import android.view.WindowManager;

import com.ss.android.application.app.notify.window.NotifyPopupWindowActivity;

/**
 * The popup of window mode 2: shown over the lock screen, keeping the keyguard in place.
 */
public class NotifyLockScreenActivity extends NotifyPopupWindowActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
