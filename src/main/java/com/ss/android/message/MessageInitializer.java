/*
 * Runs its setup once per process: the first call with a non-null context sets the flag, and every
 * later call returns at once.
 */
package com.ss.android.message;

import android.content.Context;

import com.ss.android.pushmanager.PushConstants;

/**
 * Starts the push service of the app: hands the app's notification handler its context.
 */
public class MessageInitializer {
    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        // The flag is set before the notify manager is checked, so a call made while it is null is
        // not repeated later.
        initialized = true;
        if (PushConstants.getNotifyManager() != null) {
            PushConstants.getNotifyManager().onPushInit(context.getApplicationContext());
            NotificationHandler handler = PushConstants.getNotifyManager().getNotificationHandler();
            if (handler != null) {
                handler.onContext(context.getApplicationContext());
            }
        }
    }
}
