/*
 * Static helpers for push notifications: reading the item id from an open URL, checking whether
 * notifications may be shown, and copying a NotifyMessage's identifying fields into an Intent as
 * extras.
 */
package com.ss.android.application.app.notify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnelin.job.JobModel;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.framework.device.NotificationHelper;
import com.ss.android.framework.statistic.CrashReporter;

public class NotifyUtils {

    private static final String TAG = NotifyUtils.class.getSimpleName();

    /**
     * Returns 0 for a null or empty URL and when parsing throws. It also passes 0 as
     * SchemeRouter's fallback for a missing item_id.
     */
    public static long getItemId(String openUrl) {
        long itemId = 0l;
        if (!TextUtils.isEmpty(openUrl)) {
            try {
                Uri openUri = Uri.parse(openUrl);
                itemId = SchemeRouter.getLongParamOr(openUri, "item_id", 0l);
            } catch (Exception e) {
                //ignore
            }
        }
        return itemId;
    }


    /**
     * Both the app's own setting in JobModel and NotificationHelper's system-level check must
     * allow notifications.
     */
    public static boolean isNotifyEnabled(Context context) {
        return (JobModel.getInstance().isNotifyEnabled() && NotificationHelper.isNotificationEnabled(context));
    }


    /**
     * Does nothing when either argument is null. Extras are written in order, so an exception
     * partway leaves the earlier ones on the intent; it is reported, not thrown.
     */
    public static void putNotifyExtras(Intent intent, NotifyMessage message) {
        if (intent != null && message != null) {
            try {
                intent.putExtra("from_notification", true);
                intent.putExtra("message_msg_id", message.id);
                intent.putExtra("message_group_id", message.groupId);
                intent.putExtra("message_impr_id", message.imprId);
                intent.putExtra("has_image", message.hasImage);
                intent.putExtra("has_image_url", message.hasImageUrl());
                intent.putExtra("message_is_local_pull", message.isFromLocalPull());
                intent.putExtra("message_is_delay_show", message.isFromDelayShow());
                intent.putExtra("message_open_url", message.openUrl);
                intent.putExtra("push_article_class", message.mPushArticleClass);
                intent.putExtra("push_article_type", message.mPushArticleType);
                // Stored as a String, so a receiver reading it with getLongExtra gets its default
                // instead.
                intent.putExtra("media_id", String.valueOf(message.mMediaId));
                // Added only when non-empty, so a missing message_push_extra means the message had
                // none.
                if (!TextUtils.isEmpty(message.pushExtra)) {
                    intent.putExtra("message_push_extra", message.pushExtra);
                }
            } catch (Exception exception) {
                CrashReporter.logException(exception);
            }


        }
    }
}
