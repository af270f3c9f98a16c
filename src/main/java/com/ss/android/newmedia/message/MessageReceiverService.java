package com.ss.android.newmedia.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that receives pushed messages. An intent with a "message_type" extra delivers the
 * message in "message_body" (with "message_id" and "message_extra") to onReceiveMessage; one with
 * a "notify_type" extra reports a notification to onNotifyMessage.
 */
public abstract class MessageReceiverService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(this, intent);
        return START_NOT_STICKY;
    }

    protected void handleIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (intent.hasExtra("message_type")) {
            onReceiveMessage(context, intent.getIntExtra("message_type", 0),
                    intent.getStringExtra("message_body"), intent.getIntExtra("message_id", 0),
                    intent.getStringExtra("message_extra"));
        } else if (intent.hasExtra("notify_type")) {
            onNotifyMessage(context, intent.getIntExtra("notify_type", 0), intent.getStringExtra("notify_id"),
                    intent.getIntExtra("task_id", 0), intent.getStringExtra("message_extra"));
        }
    }

    public abstract void onReceiveMessage(Context context, int type, String msg, int msgId, String msgExtra);

    public abstract void onNotifyMessage(Context context, int type, String id, int taskId, String extra);
}
