package com.fcm.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.application.app.notify.MessageHandler;

/**
 * Receives push messages and hands them to the app's MessageHandler.
 */
public class SSGcmListenerService extends Service {
    /**
     * Only type 1 (a notification message) is handled; msgId names the push channel and msgExtra
     * carries the message's extra JSON.
     */
    public static void handleMessage(Context context, int type, String msg, int msgId, String msgExtra) {
        if (context != null && type == 1) {
            MessageHandler.handleMessage(context, msg, msgId, msgExtra);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
