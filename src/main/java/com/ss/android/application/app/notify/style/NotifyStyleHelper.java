package com.ss.android.application.app.notify.style;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ss.android.application.app.notify.NotifyMessage;

/**
 * Notification styles of push messages.
 */
public class NotifyStyleHelper {
    private NotifyStyleHelper() {
    }

    /**
     * The message's title and text are the notification's; a message with text gets the
     * expandable big-text style, so a long text can be read in full.
     */
    public static NotificationCompat.Builder applyStyle(Context context, NotificationCompat.Builder nb,
                                                        NotifyMessage notifyMessage) {
        if (nb == null || notifyMessage == null) {
            return nb;
        }
        nb.setContentTitle(notifyMessage.title).setContentText(notifyMessage.text);
        if (TextUtils.isEmpty(notifyMessage.text)) {
            return nb;
        }
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(notifyMessage.text);
        if (!TextUtils.isEmpty(notifyMessage.title)) {
            style.setBigContentTitle(notifyMessage.title);
        }
        return nb.setStyle(style);
    }

    /**
     * Whether the message must not drop down over the screen: a fantasy message that asks so, or
     * any message that asks so while the screen is in landscape.
     */
    public static boolean isDragDownDisabled(NotifyMessage notifyMessage) {
        if (notifyMessage == null) {
            return false;
        }
        if (notifyMessage.mFantasyDisableDragdown) {
            return true;
        }
        return notifyMessage.mDisableLandscapeDragdown
                && android.content.res.Resources.getSystem().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
