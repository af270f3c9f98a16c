package com.ss.android.application.app.notify.display;

import android.content.Intent;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.NotifyMessage;

/**
 * Controls the system notification bar around a floating popup.
 */
public class NotifyBarController {
    private NotifyBarController() {
    }

    /**
     * Closes the pulled-down notification bar so it does not cover the popup of the message.
     */
    public static void suppressDragDown(NotifyMessage msg) {
        if (msg == null) {
            return;
        }
        try {
            BaseApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            // the bar stays as it is
        }
    }
}
