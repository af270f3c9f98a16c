/*
 * Turns a NotifyMessage's alert flags into NotificationCompat builder settings and offers helpers
 * that strip those flags. applyToBuilder sets the message priority and then, unless drag-down is
 * disabled, combines vibrate, lights and sound defaults and tries a raw-resource custom sound. It
 * then either attaches a full-screen intent or raises the priority to max. The filters call
 * suppressDragDown and clearAlertEffects to change a message before it reaches the builder.
 */
package com.ss.android.application.app.notify.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

public class MessageShowHandler {
    /**
     * msg must be non-null here, since its priority is read before any null check.
     */
    public static NotificationCompat.Builder applyToBuilder(Context context, NotificationCompat.Builder builder, NotifyMessage msg) {
        Logger.d("MessageShowHandler", "usePriority: " + msg.priority);
        builder.setPriority(msg.priority);
        if (!isDragDownDisabled(msg)) {
            int defaults = 0;
            Logger.d("MessageShowHandler", "useVibrate: " + msg.useVibrate);
            if (msg.useVibrate) {
                // Defaults start at 0, so a message with every effect off gets setDefaults(0): no
                // vibration, lights or default sound.
                defaults = 0 | NotificationCompat.DEFAULT_VIBRATE;
            }
            Logger.d("MessageShowHandler", "useLed: " + msg.useLed);
            if (msg.useLed) {
                defaults |= NotificationCompat.DEFAULT_LIGHTS;
            }
            Logger.d("MessageShowHandler", "useSound: " + msg.useSound);
            // The default sound is added only when a sound was requested and setCustomSound could
            // not set one; on success the builder already holds the custom sound Uri.
            if (msg.useSound && !setCustomSound(context, msg, builder)) {
                defaults |= NotificationCompat.DEFAULT_SOUND;
            }
            builder.setDefaults(defaults);
            // Messages that are not high priority get a full-screen PendingIntent wrapping an
            // empty Intent; high-priority ones, including delayed shows of type 1 and autoHide
            // messages, only get max priority.
            if (!isHighPriority(msg)) {
                // msg.id is the request code.
                // The full-screen intent is applied only on API 21 and later.
                PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(), msg.id, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    builder.setFullScreenIntent(pendingIntent, true);
                }
            } else {
                builder.setPriority(NotifyMessage.parsePriority("max"));
            }
        }
        return builder;
    }

    private static boolean hasCustomSound(Context context, NotifyMessage msg) {
        // An empty or "default" sound name, or a pass-through message, falls back to the system
        // default sound.
        return msg != null && context != null && msg.useSound && !msg.isPassThrough() && !TextUtils.isEmpty(msg.mSoundType) && !"default".equals(msg.mSoundType);
    }

    private static boolean setCustomSound(Context context, NotifyMessage msg, NotificationCompat.Builder builder) {
        boolean useCustomSound = false;
        if (!(msg == null || builder == null)) {
            if (hasCustomSound(context, msg)) {
                String pathBase = "android.resource://" + context.getPackageName() + "/";
                String soundRawLocation = context.getPackageName() + ":raw/" + msg.mSoundType;
                try {
                    int resource = context.getResources().getIdentifier(soundRawLocation, null, null);
                    // getIdentifier returns 0 when no raw resource has that name, which leaves
                    // useCustomSound false so the caller adds DEFAULT_SOUND.
                    if (resource > 0) {
                        builder.setSound(Uri.parse(pathBase + resource));
                        useCustomSound = true;
                    }
                } catch (Throwable t) {
                    CrashReporter.logException(t);
                }
            }
            Logger.d("MessageShowHandler", "useCustomSound " + useCustomSound);
        }
        return useCustomSound;
    }

    private static boolean isHighPriority(NotifyMessage msg) {
        // A null message counts as high priority, so it would get no full-screen intent.
        if (msg == null) {
            return true;
        }
        if (msg.isFromDelayShow()) {
            // For delayed messages only delayShowType 1 counts as high priority; autoHide is not
            // consulted for them.
            return msg.delayShowType == 1;
        } else if (msg.autoHide) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDragDownDisabled(NotifyMessage msg) {
        if (msg == null) {
            return false;
        }
        // Landscape alone does not disable drag-down; the message must also ask for it.
        if (msg.mDisableLandscapeDragdown && ViewUtils.isLandscape(BaseApplication.getInstance())) {
            return true;
        }
        if (msg.mFantasyDisableDragdown) {
        }
        return msg.disableDragDown;
    }

    /**
     * Keeps the message but removes every attention effect and disables drag-down, so
     * applyToBuilder then skips the defaults and the full-screen intent.
     */
    public static void suppressDragDown(NotifyMessage msg) {
        if (msg != null) {
            clearAlertEffects(msg);
            msg.useLed = false;
            msg.disableDragDown = true;
        }
    }

    /**
     * Leaves useLed and disableDragDown untouched, so lights and drag-down still follow the
     * message's own flags.
     */
    public static void clearAlertEffects(NotifyMessage msg) {
        if (msg != null) {
            msg.useVibrate = false;
            msg.useSound = false;
            msg.lightUpScreenDuration = 0;
            msg.isFloatingMode = false;
            msg.floatWindowMode = 0;
        }
    }
}
