/*
 * A service that receives push messages and passes them on for display. onReceiveMessage accepts
 * only type 1 messages and routes them through handleMessage into handleMessageWithOption. That
 * method reads the local-pull flag from the extra JSON, records receipt stats when
 * isFromGoogleCloud is true, and hands the message to MessageShowHandler.
 * PushNotifyManager.handleMessage calls the same method with isFromGoogleCloud false, so its
 * messages skip the receipt stats. Delete broadcasts take a separate path that drops the message
 * from the delayed-show store and reports the deletion.
 */
package com.ss.android.application.app.notify;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalnelin.job.JobModel;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.notify.util.PushMessageParser;
import com.ss.android.application.app.notify.strategy.DelayShowStore;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.newmedia.message.MessageReceiverService;
import com.ss.android.utils.kit.Logger;

import org.json.JSONObject;

public class MessageHandler extends MessageReceiverService {
    public MessageHandler() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The base class handles the start first. START_NOT_STICKY means the system does not recreate
     * the service after killing it unless new start intents arrive.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onNotifyMessage(final Context context, final int type, final String id, final int taskId, final String extra) {
        // Intentionally not handled here.
    }
    @Override
    protected void handleIntent(final Context context, final Intent intent) {
        // The base class sees every intent first; only the delete action gets extra handling here.
        super.handleIntent(context, intent);
        if(context != null && intent != null) {
            if("com.ss.android.message.delete.action".equals(intent.getAction())) {
                onMessageDeleted(context, intent);
            }
        }
    }

    @Override
    public void onReceiveMessage(Context context, int type, String msg, int msgId, String msgExtra) {
        // A null context or any type other than 1 is ignored. Exceptions from handling go to the
        // crash reporter.
        if (context != null && type == 1) {
            try {
                handleMessage(context, msg, msgId, msgExtra);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

        }
    }

    public static void handleMessage(Context context, String msg, int msgId, String msgExtra) {
        handleMessageWithOption(context, msg, msgId, msgExtra, true);
    }

    public static void handleMessageWithOption(Context context, String msg, int msgId,
                                               String msgExtra, boolean isFromGoogleCloud) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            AppCore appCore = AppCore.getInstance();

            Logger.d("MessageHandler", "message received, msg is: " + msg);

            try {
                String channelName = PushMessageParser.getChannelName(msgId);
                // If parsing throws, the catch below logs it, and the message is neither recorded
                // nor shown.
                final JSONObject extraJson = PushMessageParser.parseJson(msgExtra);
                extraJson.optString("message_push_type");
                // A missing flag counts as a normal push rather than a local pull.
                boolean isLocalPull = extraJson.optBoolean("message_is_local_pull", false);
                MessageExtra messageExtra = new MessageExtra();
                messageExtra.mFromLocalPull = isLocalPull;

                // Messages that enter through PushNotifyManager pass false here, so they skip both
                // the stats report and the last-receive-time update.
                if (isFromGoogleCloud) {
                    recordReceivedMessage(context, channelName, msg, messageExtra);
                }

                Logger.d("DELAY_TEST", "onReceiveFromPush handleMessage "
                        + "Thread " + Thread.currentThread());
                MessageShowHandler.showMessageWithExtras(context, msg, appCore, messageExtra);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    private void onMessageDeleted(final Context context, final Intent intent) {
        if(context != null && intent != null) {
            try {
                // Falls back to -1 when the intent carries no id, and that value is still passed
                // to discardMessageById.
                final int msgId = intent.getIntExtra("message_msg_id", -1);
                DelayShowStore.getInstance().discardMessageById(msgId);
                Logger.d("DELAY_TEST", "onNotificationDelete " + msgId);
            } catch (Exception e) {
                Logger.d("MessageHandler", "onNotificationDelete Error " + e);
            }
            // Sits outside the try, so the deletion is reported even when discarding the stored
            // message failed.
            PushStatHelper.reportNotificationDelete(context, intent);
        }
    }

    private static void recordReceivedMessage(Context context, String channelName, final String msg, MessageExtra messageExtra) {
        try {
            PushStatHelper.reportGcmPush(context, channelName, msg, messageExtra);
            // Local-pull messages are still reported but do not move the last push receive time. A
            // null extra counts as a normal push.
            if (messageExtra == null || !messageExtra.mFromLocalPull) {
                JobModel.getInstance().mLastPushReceiveTime.set(
                        System.currentTimeMillis());
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

    }

    /**
     * Flags describing how a message arrived or is shown; only mFromLocalPull is set in this
     * class. The serialized names set the JSON keys Gson uses for these fields.
     */
    public static class MessageExtra {
        @SerializedName("is_floating_window")
        public boolean mIsFloatingWindow;

        @SerializedName("is_interaction")
        public boolean mIsInteraction;

        @SerializedName("from_local_push")
        public boolean mFromLocalPull;

        @SerializedName("from_delay_show")
        public boolean mFromDelayShow;
    }
}
