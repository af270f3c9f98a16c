package com.fcm.util;

import android.content.Context;

import com.jalnelin.token.SendGCMTokenThread;

/**
 * Sends the push token to the app's server.
 */
public final class FcmPushUtil {
    private FcmPushUtil() {
    }

    public static void sendToken(Context context, int triggeredBy) {
        SendGCMTokenThread.uploadGcmToken(context, String.valueOf(triggeredBy), false);
    }
}
