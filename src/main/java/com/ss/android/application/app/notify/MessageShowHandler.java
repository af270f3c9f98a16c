/*
 * Decides whether and how an incoming push payload becomes an on-screen alert, a directly started
 * activity, or a status-bar notification. showMessageWithExtras parses the JSON into a
 * NotifyMessage and runs it through a chain of early-return checks: empty body, delay-show
 * deferral, read or impression state, empty text, duplicate records and FilterChain. It then tries
 * showAlert and, when that declines, showWithNotification. The notification path builds a launch
 * intent, may race an image download against a timer, and posts through the static
 * NotificationManager captured at the start of showMessageWithExtras. Each handled id is then
 * recorded in a static recentNotifies list, which trims and cancels older notifications and is
 * persisted to SharedPreferences and read back once per process.
 */
package com.ss.android.application.app.notify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.RemoteViews;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.debug.gcm.GcmDebugHolder;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.notify.dialog.NotifyDialogHelper;
import com.ss.android.application.app.notify.filter.FilterChain;
import com.ss.android.application.app.notify.strategy.DelayShowStore;
import com.ss.android.application.app.notify.style.NotifyStyleHelper;
import com.ss.android.application.app.notify.views.NotifyViewBuilder;
import com.ss.android.application.app.notify.window.NotifyPopupHelper;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.async.AsyncTaskRunner;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.MessageRecords;
import com.ss.android.utils.kit.ReflectUtils;
import com.ss.android.utils.kit.file.FileLogger;
import com.ss.android.utils.kit.string.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 app内消息处理的handler，用于在通道收到消息后进行一次预处理，
 判断是否交给app来进行显示（alert+notification）
 */
public class MessageShowHandler {

    /**
     * Guards only the reads and writes of the "app_notify_info" preferences; recentNotifies itself
     * is touched outside it.
     */
    private static final Object lock = new Object();
    /**
     * Reassigned on every showMessageWithExtras call; buildAndNotify and recordNotify use it
     * directly, so they rely on that call having run first in the process.
     */
    private static NotificationManager notificationManager;
    /**
     * Ids and receive times of notifications handled by this class, used by recordNotify to cancel
     * the oldest ones; reloaded from preferences on first use.
     */
    private static final List<NotifyRecord> recentNotifies =
            new ArrayList<>();
    /**
     * Set after the first loadNotifyList so the stored list is read only once per process.
     */
    private static volatile boolean initialized = false;
    /**
     * Bounds for the count limit from appCore: values below MIN fall back to DEFAULT (2) and
     * values above MAX are capped at 10.
     */
    private static final int MAX_NOTIFY_COUNT = 10;
    private static final int MIN_NOTIFY_COUNT = 1;
    private static final int DEFAULT_NOTIFY_COUNT = 2;
    /**
     * Bounds for the keep limit: zero or negative falls back to 5, and anything above 10 is capped
     * at 10.
     */
    private static final int MAX_NOTIFY_KEEP = 10;
    private static final int DEFAULT_NOTIFY_KEEP = 5;
    /**
     * Time limits are in seconds and recordNotify multiplies them by 1000: zero or negative
     * becomes 1800, 1 to 599 becomes 600, and anything above 259200 is capped.
     */
    private static final long MIN_NOTIFY_TIME = 600;
    private static final long MAX_NOTIFY_TIME = 259200;
    private static final long DEFAULT_NOTIFY_TIME = 1800;
    /**
     * Orders records newest first so recordNotify can walk from the tail to drop the oldest; e.g.
     * receive times 300, 100, 200 sort to 300, 200, 100.
     */
    private static final Comparator<NotifyRecord> timeDescComparator =
            new Comparator<NotifyRecord>() {
                @Override
                public int compare(NotifyRecord lhs, NotifyRecord rhs) {
                    if (lhs.receiveTime == rhs.receiveTime) {
                        return 0;
                    }
                    return lhs.receiveTime > rhs.receiveTime ? -1 : 1;
                }
            };

    /**
     * Notify type can be alert or notification.
     * Shows an alert when possible,
     * otherwise shows a notification.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showMessage(Context context, String msg, AppCore appCore) {
        // Passes no extras, so the delay-show deferral in shouldDeferShow never applies to this
        // entry point.
        showMessageWithExtras(context, msg, appCore, null);
    }

    /**
     * Each check below returns early. A message that reaches showAlert is handled there or by the
     * notification path, and then afterMessageShowed and recordNotify run. Any throwable,
     * including a JSON parse failure, ends in reportShowError instead of propagating to the
     * caller.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showMessageWithExtras(Context context, String msg, AppCore appCore,
                                             MessageHandler.MessageExtra messageExtra) {
        try {

            if (rejectEmptyMessage(context, msg)) {
                return;
            }

            // Screen state is captured before any other work, so the same value drives deferral,
            // is stored on the message, and later decides in afterMessageShowed whether the
            // payload is kept for a delayed show.
            boolean wasScreenOn = AppUtils.isScreenOn(context);

            if (shouldDeferShow(messageExtra, wasScreenOn)) {
                return;
            }

            // Must be set before any path reaches buildAndNotify or recordNotify, which use the
            // static field without a null check.
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Loads the persisted list before recordNotify appends to it at the end of this
            // method.
            initNotifyList(context);

            Logger.d("MessageShowHandler", "message received, msg is: " + msg);
            FileLogger.log(context, "message received, msg is: " + msg);

            JSONObject jsonObject = new JSONObject(msg);

            if (Logger.isDebug()) {
                Logger.d("PushService MessageShowHandler", jsonObject.toString());
            }

            final NotifyMessage notifyMessage = new NotifyMessage();
            notifyMessage.parseJson(jsonObject);
            notifyMessage.wasScreenOn = wasScreenOn;
            notifyMessage.mMessageExtras = messageExtra;
            // Runs before rejectEmptyText, so when the debug switch replaces the text with the
            // raw, non-empty payload the empty-text check cannot drop the message.
            setDebugText(notifyMessage, msg);

            // The badge is applied before any filter, so pass-through messages that are later
            // filtered or found duplicate still update the icon count.
            updateBadge(context, notifyMessage);
            logScreenState(context);

            // Read or impression state is checked before the duplicate check, so a skipped article
            // never reaches isMessageExisted and never hands a record to appCore.
            if (dropFilteredMessage(context, notifyMessage, appCore)) {
                return;
            }

            if (rejectEmptyText(context, notifyMessage)) {
                return;
            }

            if (dropExistingMessage(context, appCore, notifyMessage)) {
                return;
            }

            // FilterChain runs last, after dropExistingMessage may already have handed this
            // message's record to appCore.
            if (FilterChain.getInstance().shouldFilter(context, notifyMessage)) {
                return;
            }

            // showAlert returns true when it has dealt with the message itself (shown, started,
            // filtered or reported); only false falls through to the notification path.
            if (!showAlert(jsonObject, context, appCore, notifyMessage)) {
                showWithNotification(jsonObject, context, appCore, notifyMessage);
            }

            afterMessageShowed(msg, wasScreenOn, notifyMessage);
            // Records the id even when showAlert handled the message, the notification path
            // returned early, or the image path has not posted yet, so all of these count toward
            // the trim limits.
            recordNotify(context, notifyMessage.id, appCore);

        } catch (Throwable e) {
            reportShowError(context, msg, e);
        }
    }

    /**
     * Drops a message that came back from the delay-show store if the screen is off or the app is
     * in the background, updating the store's screen state first; messages not from that store are
     * never deferred here. E.g. with the screen on, the app backgrounded and mFromDelayShow set,
     * it passes -100L and returns true.
     */
    private static boolean shouldDeferShow(MessageHandler.MessageExtra messageExtra,
                                           boolean wasScreenOn) {
        if (!wasScreenOn || !ForegroundMonitor.getInstance().isForeground()) {
            if (messageExtra != null && messageExtra.mFromDelayShow) {
                DelayShowStore.getInstance().updateScreenOnState(
                        wasScreenOn ? -100L : -1L,
                        false);
                return true;
            }
        }
        return false;
    }

    private static boolean rejectEmptyMessage(Context context, String msg) {
        if (StringUtils.isEmpty(msg)) { // 如果消息体为空
            // Reports with a blank NotifyMessage because there is nothing to parse yet.
            PushStatHelper.reportPushCause(context, new NotifyMessage(),
                    "MessageShowHandler.handleMessage", "msg is null",
                    0);
            return true;
        }
        return false;
    }

    private static void initNotifyList(Context context) {
        if (!initialized) {
            loadNotifyList(context);
            initialized = true;
        }
    }

    /**
     * Only pass-through messages with a non-negative badgeCount, received while the app is in the
     * foreground, touch the badge. Counts from local pull are capped at 99 (e.g. 150 becomes 99)
     * and others pass unchanged; the report records whether ShortcutBadger threw, and any other
     * throwable is swallowed so badge trouble does not block display.
     */
    private static void updateBadge(Context context, NotifyMessage notifyMessage) {
        try {
            if (!notifyMessage.isPassThrough() || notifyMessage.badgeCount < 0 ||
                    !ForegroundMonitor.getInstance().isForeground()) {
                return;
            }
            boolean iconBadgeRet = false;
            try {
                if (notifyMessage.badgeCount > 99 && notifyMessage.isFromLocalPull()) {
                    notifyMessage.badgeCount = 99; // 本地拉取取badge限制为最大显示99
                }
                ShortcutBadger.applyCount(context, notifyMessage.badgeCount);
                iconBadgeRet = true; // 无exception认为icon badge更新成功
            } catch (Exception ignore) {
            }
            PushStatHelper.reportBadge(context, notifyMessage, iconBadgeRet);
        } catch (Throwable t) {
        }
    }

    /**
     * Reads the interactive flag from PowerManager and, on API 20 and later, the default display's
     * state through reflection on Display.getState. status stays -1 when the call fails or returns
     * a non-Integer, and display_state is only added for values above -1. All failures are
     * swallowed.
     */
    private static void logScreenState(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean interactive = pm.isScreenOn(); // 场景：是否是点亮或熄灭状态
            Integer status = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
                if (display != null) {
                    Object res = ReflectUtils.invokeMethod(Display.class,
                            "getState", display);
                    if (res instanceof Integer) {
                        status = (Integer) res;
                    }
                    if (Logger.isDebug() && status != null) {
                        Logger.d("PushService", "displayState = " + status);
                    }
                }
            }
            JSONObject extreInfo = new JSONObject();
            extreInfo.put("interactive_state", interactive);
            if (status > -1) {
                extreInfo.put("display_state", status);
            }
            if (Logger.isDebug()) {
                Logger.d("PushService", "brightness = " + extreInfo.toString());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Applies only when both passThrough and filter are non-zero. The state comes from appCore for
     * the message's openUrl: 2 is reported as a read article with type read_article, and 1 as an
     * impression with type duplicated_article.
     */
    private static boolean dropFilteredMessage(Context context, NotifyMessage notifyMessage,
                                               AppCore appCore) {
        if (notifyMessage != null && context != null) {
            String openUrl = notifyMessage.openUrl;
            int pass = notifyMessage.passThrough;
            int filter = notifyMessage.filter;

            if (pass != 0 && filter != 0) {
                int imprAndRead = queryArticleState(openUrl, appCore);
                if (shouldSkipByState(notifyMessage, imprAndRead)) {
                    FileLogger.log(context, "skip notify " + openUrl);
                    String filterText = null;
                    String filterType = null;
                    if (imprAndRead == 2) {
                        filterText = "Read Article";
                        filterType = "read_article";
                    } else if (imprAndRead == 1) {
                        filterText = "Impr Article";
                        filterType = "duplicated_article";
                    }
                    PushStatHelper.reportPushFilter(context, notifyMessage, filterText, filterType);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true for any message with empty text, so such messages are never displayed. For
     * passThrough 0 it first launches the app, and the cause is reported only when groupId is
     * non-zero.
     */
    private static boolean rejectEmptyText(Context context, NotifyMessage notifyMessage) {
        if (StringUtils.isEmpty(notifyMessage.text)) {
            if (notifyMessage.passThrough == 0) {
                openMainApp(context);
            }

            if (notifyMessage.groupId != 0) { // 主流程如果text为空则直接返回空
                PushStatHelper.reportPushCause(context, notifyMessage,
                        "MessageShowHandler.handleMessage", "text is null",
                        0);
            }
            return true;
        }
        return false;
    }

    private static boolean dropExistingMessage(
            Context context,
            AppCore appCore,
            NotifyMessage notifyMessage) {
        // Uses the current wall-clock time as the receive time of the record checked for
        // duplicates.
        if (checkMessageExisted(notifyMessage, System.currentTimeMillis(), appCore)) {
            if (Logger.isDebug()) {
                Logger.d("PushService MessageShowHandler", "drop exist message ");
            }
            FileLogger.log(context, "MessageExisted drop exist message ");
            PushStatHelper.reportPushFilter(context, notifyMessage, "Duplicated Article",
                    "duplicated_article");
            return true;
        }
        return false;
    }

    /**
     * Reparses the raw payload so the report carries whatever message fields can be read; when
     * even that parse fails, an extra JSONException report is sent. The main report always
     * follows, with the throwable's cause text, or "Unknown Cause: " plus its class when there is
     * no cause.
     */
    private static void reportShowError(Context context, String msg, Throwable e) {
        NotifyMessage notifyMessage = new NotifyMessage();
        try {
            notifyMessage.parseJson(new JSONObject(msg));
        } catch (Throwable tb) {
            String cause = tb.getCause() == null ? "Unknown Cause: " + e.getClass() :
                    e.getCause().toString();
            PushStatHelper.reportPushCause(context, notifyMessage,
                    "MessageShowHandler.handleMessage JSONException",
                    cause, 0);
        }
        String cause = e.getCause() == null ? "Unknown Cause: " + e.getClass() :
                e.getCause().toString();
        PushStatHelper
                .reportPushCause(context, notifyMessage, "MessageShowHandler.handleMessage Exception",
                        cause, 0);
    }

    /**
     * Stamps both last-show times on the calling thread, then decides on the background scheduler
     * whether to keep the payload for a delayed show. It keeps it only when the screen was off at
     * receipt and the message is pass-through; otherwise any stored message is discarded. The
     * observable emits no value, so the main-thread action is never called with one.
     */
    private static void afterMessageShowed(final String msg, final boolean wasScreenOn, final NotifyMessage notifyMessage) {
        PushModel.getInstance().lastPushShowTime.set(System.currentTimeMillis());
        DelayShowStore.getInstance().lastScreenOnMillis = System.currentTimeMillis();

        Observable.create(new Observable.OnSubscribe<Boolean>() {

            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    if (!wasScreenOn && notifyMessage.isPassThrough()) {
                        // 推后展示，并暂存消息
                        delayShow(msg, notifyMessage);
                    } else {
                        // 已经展示则删除暂存消息
                        flushDelayStrategy(notifyMessage);
                    }
                    // Runs after either branch, so the store's screen state is reset to -100L
                    // whether the message was kept or discarded.
                    DelayShowStore.getInstance().updateScreenOnState(-100L,
                            false);
                } catch (Throwable e) {
                    Logger.e("MessageShowHandler", "afterMessageShowed Error " + e);
                }
                subscriber.onCompleted();
            }

        }).subscribeOn(ThreadPools.getBackgroundScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {

            public void call(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            public void handleResult(Boolean result) {

            }
        });
    }

    /**
     * Messages that already came from the store are left alone. Otherwise only strategy type 1
     * saves the payload, and any other type clears the store instead.
     */
    private static void delayShow(String msg, NotifyMessage notifyMessage) {
        // 有msg和notifyMessage，且没有走延后策略的则可推迟
        if (msg != null && notifyMessage != null && !notifyMessage.isFromDelayShow()) {
            try {
                if (notifyMessage.delayShowStrategyType == 1) {
                    DelayShowStore.getInstance().saveNotifyMessage(msg, notifyMessage);
                } else {
                    DelayShowStore.getInstance().discardMessage();
                }
            } catch (Throwable t) {
                CrashReporter.logException(t);
            }
        }
    }

    private static void flushDelayStrategy(NotifyMessage notifyMessage) {
        // A null message leaves the store untouched.
        if (notifyMessage != null) { // 消息已展示，清除暂存记录
            try {
                DelayShowStore.getInstance().discardMessage();
            } catch (Throwable t) {
                CrashReporter.logException(t);
            }
        }
    }

    /**
     * Launches the app's main activity from a fixed package with the from_notification extra.
     * NEW_TASK is required when starting an activity from a context that may not be an activity.
     * Errors are swallowed.
     */
    private static void openMainApp(Context context) {
        try {
            if (context != null) {
                Intent launchIntent = AppUtils.getLaunchIntent(context, "com.ss.android.article.topbuzzvideo.general");
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.putExtra("from_notification", true);
                    context.startActivity(launchIntent);
                }
            }
        } catch (Throwable tr) {
        }
    }

    /**
     * Returns 0 for an empty URL or when appCore throws, so shouldSkipByState never skips such
     * messages.
     */
    private static int queryArticleState(String openUrl, AppCore appCore) {
        int imprAndRead = 0; // 0 is other; 1 is finishImpr; 2 is finishRead
        if (!StringUtils.isEmpty(openUrl)) {
            try {
                imprAndRead = appCore.getArticleReadState(openUrl);
            } catch (Throwable e) {
            }
        }
        return imprAndRead;
    }

    /**
     * Interaction pushes are never skipped. State 2 always skips. State 1 skips only when the
     * message is not from the delay-show store and enableImprFilter is set; otherwise case 1 falls
     * out of the switch to false. E.g. state 1, not delayed, filter on gives true; the same
     * message from the store gives false.
     */
    private static boolean shouldSkipByState(NotifyMessage notifyMessage,
                                             int imprAndRead) {
        if (notifyMessage.isInteractionPush()) {
            return false;
        }
        switch (imprAndRead) {
            case 2: {
                return true;
            }
            case 1: {
                if (notifyMessage.isFromDelayShow()) {
                    return false;
                }
                if (notifyMessage.enableImprFilter) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 构建启动intent并通过notification展示消息
     */
    private static void showWithNotification(
            JSONObject msgJson,
            Context context,
            AppCore appCore,
            NotifyMessage notifyMessage) {
        // The null report passes the null message on to PushStatHelper.
        if (notifyMessage == null) {
            PushStatHelper.reportPushCause(context, notifyMessage,
                    "MessageShowHandler.showWithNotification", "message is null",
                    1);
            return;
        }

        // The system-level notification setting is only checked for pass-through messages; for
        // passThrough 0 the intent is started directly below.
        if (notifyMessage.passThrough != 0) {
            if (!NotifyUtils.isNotifyEnabled(context)) {
                FileLogger.log(context, "notification disabled");
                PushStatHelper.reportPushFilter(context, notifyMessage, "Notification Disabled",
                        "notification_disabled");
                return;
            }
        }

        int id = notifyMessage.passThrough;
        int notifyId = notifyMessage.id;
        String title = notifyMessage.title;

        // When the title is empty and useAppNameForEmptyTitle is non-zero, the app name string is
        // written back onto the message, so the views built later see it too.
        if (StringUtils.isEmpty(title) && notifyMessage.useAppNameForEmptyTitle != 0) {
            title = context.getString(R.string.app_notify_title);
            notifyMessage.title = title;
        }

        Intent intent = buildLaunchIntent(context, notifyMessage, msgJson, appCore, notifyId);
        if (intent == null) {
            PushStatHelper.reportPushCause(context, notifyMessage,
                    "MessageShowHandler.showWithNotification", "intent is null",
                    1);
            return;
        }
        // For passThrough 0 the activity is started at once and no notification is posted; if that
        // start throws, the code falls through and posts a notification.
        if (startIntentSafely(id, context, intent)) {
            return;
        }

        showWithImage(context, notifyMessage, intent);
    }

    /**
     * Starts the bitmap load and, when timeoutSeconds is non-negative and a sleep callback is
     * given, a timer of timeoutSeconds*1000 ms (e.g. 2.5 gives 2500 ms); both deliver on the main
     * thread. The two race, and ImageLoadCallback lets only the first outcome count. A missing
     * context, callback or URL returns without calling either observer.
     */
    public static void loadSmallImage(
            Context context,
            String smallImageUrl,
            Observer<Bitmap> bitmapDownloadCallback,
            double timeoutSeconds,
            Observer<Long> sleepCallback,
            final MessageHandler.MessageExtra messageExtras) {
        if (context == null || bitmapDownloadCallback == null || TextUtils.isEmpty(smallImageUrl)) {
            return;
        }
        try {
            ImageLoader.loadBitmap(context, smallImageUrl, false).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmapDownloadCallback);
            if (timeoutSeconds >= 0 && sleepCallback != null) {
                Observable.timer((long) (timeoutSeconds * 1000), TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(sleepCallback);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Messages whose image loading result has already been handled.
     */
    public static Set<NotifyMessage> failedImageMessages = new HashSet<>();

    /**
     * Membership marks a message whose image outcome has been handled; both callbacks of one
     * message share this set, whichever fires first.
     */
    private static boolean isDownloadFailed(NotifyMessage message) {
        return failedImageMessages.contains(message);
    }

    /**
     * Wraps an Observer so that, across both callbacks of one message, only the first onNext or
     * onError reaches onResult or onFail; later calls find the message in failedImageMessages and
     * do nothing. onCompleted always forwards to onDone. Exceptions from the subclass hooks are
     * reported rather than thrown back into Rx.
     */
    public static abstract class ImageLoadCallback<T> implements Observer<T> {

        private NotifyMessage message;

        public ImageLoadCallback(NotifyMessage message) {
            super();
            this.message = message;
        }

        @Override
        public void onCompleted() {
            try {
                onDone();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            try {
                if (!isDownloadFailed(message)) {
                    Logger.d("MessageShowHandler", "showNotification onError: Download " + e);
                    failedImageMessages.add(message);
                    onFail(e);
                }
            } catch (Exception ne) {
                CrashReporter.logException(ne);
            }
        }

        @Override
        public void onNext(T t) {
            try {
                if (!isDownloadFailed(message)) {
                    Logger.d("MessageShowHandler",
                            "showNotification: onResourceReady: doesn't contains");
                    failedImageMessages.add(message);
                    onResult(t);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        public abstract void onResult(T t);

        public abstract void onDone();

        public abstract void onFail(Throwable e);
    }

    /**
     * With an image URL, a loaded bitmap shows the notification with the image, while a load
     * error, the timer firing or a timer error shows it without; the first to arrive wins through
     * ImageLoadCallback. Without a URL it shows at once with no image.
     */
    private static void showWithImage(final Context context, final NotifyMessage notifyMessage, final Intent intent) {
        if (notifyMessage.hasImageUrl()) {
            String smallUrl = notifyMessage.getImageUrl();

            Observer<Bitmap> bitmapCallback =
                    new ImageLoadCallback<Bitmap>(notifyMessage) {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            showWithBitmap(context, notifyMessage, intent, bitmap);
                        }

                        @Override
                        public void onDone() {
                        }

                        @Override
                        public void onFail(Throwable e) {

                            showWithBitmap(context, notifyMessage, intent, null);

                        }
                    };

            Observer<Long> sleepCallback =
                    new ImageLoadCallback<Long>(notifyMessage) {
                        @Override
                        public void onResult(Long aLong) {
                            // 图片加载超时，不带图展示
                            showWithBitmap(context, notifyMessage, intent, null);
                        }

                        @Override
                        public void onDone() {
                        }

                        @Override
                        public void onFail(Throwable e) {
                            showWithBitmap(context, notifyMessage, intent, null);
                        }
                    };

            loadSmallImage(context, smallUrl, bitmapCallback, notifyMessage.smallImageTimeout,
                    sleepCallback, notifyMessage.mMessageExtras);
        } else {
            showWithBitmap(context, notifyMessage, intent, null);
        }
    }

    /**
     * Marks on the message and the intent whether an image was actually attached and whether one
     * was requested, and refreshes the delay-show timestamp. It may then show a floating window in
     * addition to, not instead of, the status-bar notification. Throwables are reported, not
     * rethrown.
     */
    public static void showWithBitmap(Context context, NotifyMessage notifyMessage, Intent intent
            , Bitmap imageBitmap) {
        try {
            notifyMessage.hasImage = imageBitmap != null;
            intent.putExtra("has_image", notifyMessage.hasImage);
            boolean hasImageUrl = !TextUtils.isEmpty(notifyMessage.smallImageUrl);
            intent.putExtra("has_image_url", hasImageUrl);
            // 推送展示时间戳更新
            DelayShowStore.getInstance().lastScreenOnMillis = System.currentTimeMillis();

            if (NotifyPopupHelper.canShowFloatingWindow(notifyMessage)) {
                NotifyPopupHelper.showFloatingWindow(context, notifyMessage, intent);
            }
            buildAndNotify(context, notifyMessage, intent, imageBitmap);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Posts under tag "app_notify" and the message id, the same pair recordNotify later cancels,
     * so reposting an id replaces the earlier notification. Relies on the static
     * notificationManager set by showMessageWithExtras.
     */
    public static void buildAndNotify(Context context, NotifyMessage notifyMessage, Intent intent
            , Bitmap imageBitmap) {
        String title = notifyMessage.title;
        String text = notifyMessage.text;

        int id = notifyMessage.id;

        // 设置消息来源
        int msgFrom = 1;
        // Overwrites any msg_from set by buildLaunchIntent on this intent, including 3 for the
        // floating-window case, with 1, and adds enter_from click_news_notify.
        intent.putExtra("msg_from", msgFrom);
        EventParams params = new EventParams(MessageShowHandler.class);
        params.putString("enter_from", "click_news_notify");
        intent.putExtras(params.attachToBundle((Bundle) null));

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        // The ticker is the title when there is one, else the text.
        if (!StringUtils.isEmpty(title)) {
            nb.setTicker(title);
        } else {
            nb.setTicker(text);
        }
        nb.setSmallIcon(com.ss.android.push.R.drawable.status_icon).setAutoCancel(true);

        // applyStyle runs first, then the handler-package class with the same simple name, which
        // is why that call is written fully qualified.
        nb = applyStyle(context, nb, notifyMessage);
        nb = com.ss.android.application.app.notify.handler.MessageShowHandler.applyToBuilder(context, nb, notifyMessage);

        // Unless group mode is 1, each notification gets its own group key from its id, so
        // notifications are not bundled together.
        if (AppCore.getInstance().getNotifyGroupMode() != 1) {
            nb = nb.setGroup(String.valueOf(notifyMessage.id));
        }

        Notification notification = nb.build();

        // The custom views replace the builder's content view; the big view is only set on API 16
        // and later, and only when the builder returns one.
        notification.contentView = NotifyViewBuilder.buildContentView(context, notifyMessage, imageBitmap);
        RemoteViews bigView = NotifyViewBuilder.buildBigContentView(context, notifyMessage, imageBitmap);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (bigView != null)) {
            notification.bigContentView = bigView;
        }

        // The request code is the message id and FLAG_UPDATE_CURRENT refreshes extras, so a repost
        // with the same id and an equivalent intent updates the existing PendingIntent instead of
        // adding another.
        PendingIntent launchPendingIntent =
                PendingIntent.getActivity(context, notifyMessage.id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = launchPendingIntent;
        // The delete intent goes to a service with the same request code, so dismissing the
        // notification sends the message extras tagged with action type 1.
        notification.deleteIntent =
                PendingIntent.getService(context, notifyMessage.id, buildDeleteIntent(context,
                        notifyMessage), PendingIntent.FLAG_UPDATE_CURRENT);

        // Screen wake and the media report happen only after notify succeeds; on failure the cause
        // is reported and logged and nothing is shown.
        try {
            notificationManager.notify("app_notify", id, notification);
            lightUpScreenIfNeeded(context, notifyMessage);
            PushStatHelper.reportMediaPlay(context, notifyMessage);
        } catch (Throwable e) {
            PushStatHelper.reportPushCause(context, notifyMessage,
                    "MessageShowHandler.doShowWithNotification",
                    e.getCause() == null ? "Unknown Cause: " + e.getClass() :
                            e.getCause().toString(), 0);
            FileLogger.log(context, "notify exception: " + e);
        }
    }

    /**
     * A null context or message yields an empty Intent, which still becomes the delete
     * PendingIntent. Otherwise the action, fixed extras and message extras are set, and setPackage
     * restricts delivery to the app's own package even if adding extras threw.
     */
    private static Intent buildDeleteIntent(Context context, NotifyMessage msg) {
        Intent deleteIntent = null;
        if (context == null || msg == null) {
            deleteIntent = new Intent();
            return deleteIntent;
        }

        deleteIntent = new Intent("com.ss.android.message.delete.action");
        try {
            deleteIntent.putExtra("message_action_type", 1);
            deleteIntent.putExtra("msg_from", 1);
            NotifyUtils.putNotifyExtras(deleteIntent, msg);
            deleteIntent.putExtra("message_type", 1);
            deleteIntent.putExtra("message_from", 5);
        } catch (Exception e) {
            Logger.d("MessageShowHandler", "getDeleteIntent Error " + e);
        }
        deleteIntent.setPackage("com.ss.android.article.topbuzzvideo.general");
        return deleteIntent;
    }


    /**
     * With no openUrl, appCore builds the intent from the app_data object. An sslocal webview URL
     * becomes a browser intent; other sslocal URLs are normalized, and all non-webview URLs are
     * opened with ACTION_VIEW and preloaded. Falls back to the app's launch intent and returns
     * null only when no intent can be made or an exception is thrown.
     */
    private static Intent buildLaunchIntent(
            Context context,
            NotifyMessage notifyMessage,
            JSONObject msgJson,
            AppCore appCore,
            int notifyId
    ) {
        Intent resultIntent = null;
        String logExtra = notifyMessage.pushExtra;

        try {
            Intent launchIntent = null;
            boolean autoOpen = notifyMessage.preloadArticle > 0;
            String openUrl = notifyMessage.openUrl;
            if (StringUtils.isEmpty(openUrl)) {
                JSONObject appData = msgJson.optJSONObject("app_data");
                if (appData != null) {
                    int type = appData.optInt("t", 0);
                    int position = appData.optInt("p", 0);
                    long uid = appData.optLong("uid", 0);

                    launchIntent = appCore.buildAppDataIntent(
                            context,
                            type,
                            position,
                            appData,
                            autoOpen);

                    if (launchIntent != null && StringUtils.isEmpty(launchIntent.getDataString())) {
                        launchIntent.setData(Uri.parse("ssnotify://common/" + type + position + uid));
                    }
                }
            } else {
                Uri uri = Uri.parse(openUrl);
                String scheme = uri.getScheme(); // http https sslocal
                String host = uri.getHost();

                // convert intent scheme to local scheme
                if ("sslocal".equals(scheme) && "webview".equals(host)) {
                    launchIntent = AdsAppBaseActivity.buildBrowserIntent(context, uri);
                } else {
                    if ("sslocal".equals(scheme)) {
                        openUrl = AdsAppBaseActivity.normalizeScheme(openUrl);
                        uri = Uri.parse(openUrl);
                    }

                    launchIntent = new Intent();
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    launchIntent.setData(uri);

                    // The preload label is "Window" when a floating window will show and
                    // "Notification" otherwise, matching the msg_from choice below.
                    appCore.preloadOpenUrl(openUrl, autoOpen,
                            NotifyPopupHelper.canShowFloatingWindow(notifyMessage) ? "Window" : "Notification");
                }
            }

            if (launchIntent == null) {
                launchIntent =
                        AppUtils.getLaunchIntent(
                                context,
                                "com.ss.android.article.topbuzzvideo.general");
            }

            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // With a notify count of 0, CLEAR_TASK is added, so opening the notification
                // replaces the existing task instead of stacking on it.
                if (AppCore.getInstance().getNotifyCount() == 0) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                launchIntent.putExtra("from_notification", true);
                // Floating-window messages get msg_from 3 and no enter_from bundle; others get 1
                // plus enter_from click_news_notify.
                if (NotifyPopupHelper.canShowFloatingWindow(notifyMessage)) {
                    launchIntent.putExtra("msg_from", 3);
                } else {
                    launchIntent.putExtra("msg_from", 1);
                    EventParams eventParams = new EventParams(MessageShowHandler.class);
                    eventParams.putString("enter_from", "click_news_notify");
                    launchIntent.putExtras(eventParams.attachToBundle((Bundle) null));
                }

                NotifyUtils.putNotifyExtras(launchIntent, notifyMessage);
                resultIntent = launchIntent;
            }
        } catch (Exception e) {
            Log.w("MessageShowHandler", "can not get launch intent: " + e);
            FileLogger.log(context, "can not get launch intent: " + e);
        }

        return resultIntent;
    }

    private static void lightUpScreenIfNeeded(Context context, NotifyMessage notifyMessage) {
        Logger.d("MessageShowHandler", "useLightUp " + notifyMessage.lightUpScreenDuration);
        // Only a positive lightUpScreenDuration wakes the screen; 0 or a negative value does
        // nothing.
        if (notifyMessage.lightUpScreenDuration > 0) {
            AppUtils.lightUpScreen(context, notifyMessage.lightUpScreenDuration);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static NotificationCompat.Builder applyStyle(Context context, NotificationCompat.Builder nb, NotifyMessage notifyMessage) {
        return NotifyStyleHelper.applyStyle(context, nb, notifyMessage);
    }


    private static boolean isAllowedByApp(String openUrl, AppCore appCore) {
        // A null appCore allows the alert, though showAlert has already returned false before
        // reaching this in that case.
        if (appCore != null) {
            return appCore.isAlertAllowed(openUrl);
        }
        return true;
    }

    /**
     * Returns false to hand the message to the notification path. For pass-through messages a row
     * of checks comes first: a foreground app, a floating window, disabled drag-down,
     * alert2notify, an interaction push or appCore refusing the URL all return false. alertft
     * reports an alert filter and returns true without showing anything. Non-pass-through messages
     * skip these checks, and their intent is started directly.
     */
    private static boolean showAlert(
            JSONObject msgJson,
            Context context,
            AppCore appCore,
            NotifyMessage notifyMessage
    ) {
        // filter
        if (appCore == null) {
            return false;
        }
        // prepareAlert runs before the checks, even for messages that end up as notifications.
        appCore.prepareAlert();

        if (notifyMessage.isPassThrough()) {
            if (ForegroundMonitor.getInstance().isForeground()) {
                return false;
            }

            if (NotifyPopupHelper.canShowFloatingWindow(notifyMessage)) {
                return false;
            }

            if (NotifyStyleHelper.isDragDownDisabled(notifyMessage)) {
                return false;
            }

            if (notifyMessage.alertft) {
                PushStatHelper.reportPushFilter(context, notifyMessage, "Alert Article",
                        "alert_article");
                return true;
            }

            if (notifyMessage.alert2notify) {
                return false;
            }

            if (notifyMessage.isInteractionPush()) {
                return false;
            }

            if (!isAllowedByApp(notifyMessage.openUrl, appCore)) {
                return false;
            }
        }

        // The default title is local to the alert; unlike in showWithNotification, it is not
        // written back to the message.
        String title = notifyMessage.title;
        if (StringUtils.isEmpty(notifyMessage.title)) {
            title = context.getString(R.string.app_notify_title);
        }

        long ts = System.currentTimeMillis();
        // Time shown in the alert dialog, in the device locale, e.g. 14:05.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(ts));
        Intent launchIntent;
        String logExtra;

        try {
            boolean autoOpen = notifyMessage.preloadArticle > 0;
            logExtra = notifyMessage.pushExtra;
            String openUrl = notifyMessage.openUrl;
            // Same intent choice as buildLaunchIntent, except that the preload label is "Alert",
            // self-scheme URLs get is_from_self, and no CLEAR_TOP or CLEAR_TASK flags are added.
            if (StringUtils.isEmpty(openUrl)) {
                JSONObject appData = msgJson.optJSONObject("app_data");
                if (appData != null) {
                    int type = appData.optInt("t", 0);
                    int position = appData.optInt("p", 0);
                    long uid = appData.optLong("uid", 0);

                    launchIntent =
                            appCore.buildAppDataIntent(
                                    context,
                                    type,
                                    position,
                                    appData,
                                    autoOpen);

                    if (launchIntent != null && StringUtils.isEmpty(launchIntent.getDataString())) {
                        launchIntent.setData(Uri.parse("ssnotify://common/" + type + position + uid));
                    }
                } else {
                    launchIntent = null;
                }
            } else {
                Uri uri = Uri.parse(openUrl);
                String scheme = uri.getScheme(); // http https sslocal
                String host = uri.getHost();

                // convert intent scheme to local scheme
                if ("sslocal".equals(scheme) && "webview".equals(host)) {
                    launchIntent = AdsAppBaseActivity.buildBrowserIntent(context, uri);
                } else {
                    if ("sslocal".equals(scheme)) {
                        openUrl = AdsAppBaseActivity.normalizeScheme(openUrl);
                        uri = Uri.parse(openUrl);
                    }

                    launchIntent = new Intent();
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    if (AdsAppBaseActivity.isSelfScheme(scheme)) {
                        launchIntent.putExtra("is_from_self", true);
                    }
                    launchIntent.setData(uri);

                    appCore.preloadOpenUrl(openUrl, autoOpen, "Alert");
                }
            }

            if (launchIntent == null) {
                launchIntent =
                        AppUtils.getLaunchIntent(
                                context,
                                "com.ss.android.article.topbuzzvideo.general");
            }

            // Returning false lets showWithNotification try next, where a null intent is reported
            // as a cause.
            if (launchIntent == null) {
                return false;
            }

            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            launchIntent.putExtra("from_notification", true);
            // 设置消息来源
            int msgFrom = 1;
            // msg_from is 2 with enter_from click_news_alert for pass-through alerts, and 1 with
            // click_news_notify otherwise.
            if (notifyMessage.isPassThrough()) {
                msgFrom = 2;
            }
            launchIntent.putExtra("msg_from", msgFrom);
            EventParams eventParams = new EventParams(MessageShowHandler.class);
            eventParams.putString("enter_from", notifyMessage.isPassThrough() ?
                    "click_news_alert" : "click_news_notify");
            launchIntent.putExtras(eventParams.attachToBundle((Bundle) null));

            NotifyUtils.putNotifyExtras(launchIntent, notifyMessage);
            // With passThrough 0 the activity starts immediately and the message counts as
            // handled.
            if (startIntentSafely(notifyMessage.passThrough, context, launchIntent)) {
                return true;
            }

            // A message from the delay-show store is not shown as a dialog; it is reported as
            // alert_not_show and returned as handled, so no notification follows.
            if (notifyMessage.isFromDelayShow()) {
                PushStatHelper
                        .reportPushFailure(context, notifyMessage, "alert_not_show");
                return true;
            }

            // The dialog's return value decides whether the notification path runs as a fallback.
            return NotifyDialogHelper.showNotifyWindow(title, notifyMessage.text,
                    time, launchIntent, notifyMessage.id);

        } catch (Exception e) {
            Log.w("MessageShowHandler", "can not get launch intent: " + e);
            FileLogger.log(context, "can not get launch intent: " + e);
            return false;
        }
    }

    /**
     * Starts the intent only when pass is 0, and returns true only if startActivity did not throw,
     * so any other pass value or a failed start gives false.
     */
    private static boolean startIntentSafely(int pass, Context context, Intent launchIntent) {
        boolean ret = false;
        if (pass == 0) {
            try {
                context.startActivity(launchIntent);
                ret = true;
            } catch (Throwable e) {
                Logger.e("Orvel", "", e);
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Trims recentNotifies before adding the new id. It removes any old entry with the same id and
     * clamps the three limits from appCore. It sorts newest first and walks from the oldest entry
     * down to index countLimit-1, cancelling each entry that is older than the time limit or sits
     * at index keepLimit-1 or beyond, and stops at the first that is neither. A null appCore
     * throws here and ends in the caller's catch.
     */
    private static void recordNotify(Context context, int notifyId, AppCore appCore) {

        // 首先移除重复的
        Iterator<NotifyRecord> it = recentNotifies.iterator();
        while (it.hasNext()) {
            if (it.next().id == notifyId) {
                it.remove();
            }
        }

        int countLimit = appCore.getNotifyCountLimit();
        int keepLimit = appCore.getNotifyKeepLimit();
        long timeLimit = appCore.getNotifyTimeLimit();

        // 对极端的keepLimit做限制
        if (keepLimit <= 0) {
            keepLimit = DEFAULT_NOTIFY_KEEP;
        } else if (keepLimit > MAX_NOTIFY_KEEP) {
            keepLimit = MAX_NOTIFY_KEEP;
        }

        // 确定删除notify的count边界线，边界值上的条目保留
        if (countLimit < MIN_NOTIFY_COUNT) {
            countLimit = DEFAULT_NOTIFY_COUNT;
        } else if (countLimit > MAX_NOTIFY_COUNT) {
            countLimit = MAX_NOTIFY_COUNT;
        }

        // 对极端的时间限制做限制
        if (timeLimit <= 0) {
            timeLimit = DEFAULT_NOTIFY_TIME;
        } else if (timeLimit < MIN_NOTIFY_TIME) {
            timeLimit = MIN_NOTIFY_TIME;
        } else if (timeLimit > MAX_NOTIFY_TIME) {
            timeLimit = MAX_NOTIFY_TIME;
        }

        timeLimit = timeLimit * 1000;

        // With the default limits (countLimit 2, keepLimit 5, so fixedCount 1 and fixedKeep 4) and
        // six stored records, indices 5 and 4 are always removed, indices 3 down to 1 only while
        // each is expired, and index 0 is never touched. After the new record is added, the list
        // holds two to five entries.
        int fixedCount = countLimit - 1;
        int fixedKeep = keepLimit - 1;

        // 记录本次收到消息时间
        long ts = System.currentTimeMillis();

        try {
            // 整理时间顺序和个数
            int currentCount = recentNotifies.size();

            if (currentCount > fixedCount) {
                Collections.sort(recentNotifies, timeDescComparator);
                int index = currentCount - 1;
                while (index >= fixedCount) {
                    NotifyRecord record = recentNotifies.get(index);
                    // 该条notify超时或该index超过保留上限则删除
                    if ((ts - record.receiveTime > timeLimit) || index >= fixedKeep) {
                        // 删除啦
                        recentNotifies.remove(index);
                        // Cancels with the same tag and id buildAndNotify used, removing that
                        // notification from the status bar.
                        try {
                            notificationManager.cancel("app_notify", record.id);
                        } catch (Exception e) {
                            // ignore
                        }
                    } else {
                        break;
                    }
                    index--;
                }
            }
        } catch (Exception e) {
            Logger.w("MessageShowHandler", "check notify list exception: " + e);
        }

        // 添加新的notify记录
        recentNotifies.add(new NotifyRecord(notifyId, ts));

        // 保存到SharedPreferences以避免被杀后丢失
        try {
            // Each record is serialized as id and time and written by a background task; the list
            // is turned into a string first, so later changes to recentNotifies do not affect this
            // save.
            JSONArray arr = new JSONArray();
            for (NotifyRecord record : recentNotifies) {
                JSONObject object = new JSONObject();
                object.put("id", record.id);
                object.put("time", record.receiveTime);
                arr.put(object);
            }
            String encodeStr = arr.toString();
            AsyncTaskRunner.execute(
                    new NotifyListSaveTask(context), new String[]{encodeStr});
        } catch (Exception e) {
            // ignore
        }
    }

    private static class NotifyRecord {
        public int id;
        public long receiveTime;

        public NotifyRecord(int id, long time) {
            this.id = id;
            receiveTime = time;
        }
    }

    /**
     * Writes the encoded list off the main thread; a missing context or argument returns without
     * writing, and any throwable is swallowed.
     */
    private static class NotifyListSaveTask extends AsyncTask<String, Void, Void> {
        Context context;

        private NotifyListSaveTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                if (context == null || params == null || params.length < 1) {
                    return null;
                }
                String encodeStr = params[0];
                saveNotifyList(context, encodeStr);
            } catch (Throwable tr) {
                //ignore
            }
            return null;
        }
    }

    /**
     * apply() commits asynchronously; the lock only keeps this write and the read in
     * loadNotifyList from overlapping.
     */
    private static void saveNotifyList(Context context, String encodeStr) {
        synchronized (lock) {
            SharedPreferences preferences = context.getSharedPreferences("app_notify_info",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("notify_list", encodeStr);
            editor.apply();
        }
    }

    /**
     * Parses the stored JSON array into records, skipping entries whose id is not positive. A
     * missing time becomes 0, which makes that record count as expired at the next trim. A parse
     * failure keeps the entries decoded before it, and an empty result leaves the in-memory list
     * unchanged.
     */
    private static void loadNotifyList(Context context) {
        List<NotifyRecord> decodedList = new ArrayList<>();
        try {
            String decodeStr = null;

            synchronized (lock) {
                SharedPreferences preferences = context.getSharedPreferences("app_notify_info",
                        Context.MODE_PRIVATE);
                decodeStr = preferences.getString("notify_list", null);
            }

            if (StringUtils.isEmpty(decodeStr)) {
                return;
            }

            JSONArray arr = new JSONArray(decodeStr);
            int l = arr.length();
            for (int i = 0; i < l; i++) {
                JSONObject obj = arr.getJSONObject(i);
                long time = obj.optLong("time", 0L);
                int id = obj.optInt("id", 0);
                if (id > 0) {
                    decodedList.add(new NotifyRecord(id, time));
                }
            }
        } catch (Throwable tr) {
            //ignore
        }

        try {
            if (!decodedList.isEmpty()) {
                recentNotifies.clear();
                recentNotifies.addAll(decodedList);
            }
        } catch (Throwable tr) {
            //ignore
        }
    }

    /**
     * Only messages with non-zero passThrough and filter are checked. Delay-show and interaction
     * pushes skip the lookup, and the short-circuit means isMessageExisted, which also hands a
     * record to appCore, is not called for them.
     */
    private static boolean checkMessageExisted(NotifyMessage message, long currentTime,
                                               AppCore appCore) {
        if (message.passThrough != 0 && message.filter != 0) {
            return !message.isFromDelayShow()
                    && !message.isInteractionPush()
                    && isMessageExisted(message.id, currentTime, appCore);
        }
        return false;
    }

    /**
     * A record counts as existing only if appCore has it and, when a previous record is known,
     * that one was received at most 12 hours (43,200,000 ms) earlier; e.g. a gap of 13 hours lets
     * the message through. Either way the new record is passed to appCore through sendMessage.
     */
    private static boolean isMessageExisted(long messageId, long nowTime, AppCore appCore) {
        if (Logger.isDebug()) {
            Logger.d("PushService MessageShowHandler", "handleMessageExisted");
        }
        final long halfDayTime = 12 * 60 * 60 * 1000;
        MessageRecords.MessageRecord record = appCore.createMessageRecord(messageId, nowTime);
        boolean isExisted = appCore.isMessageRecorded(record);
        if (isExisted) {
            MessageRecords.MessageRecord lastMessageId = appCore.getLastMessageRecord(record);
            if (lastMessageId != null) {
                if (Logger.isDebug()) {
                    Logger.d("PushService MessageShowHandler",
                            " messageId.receive_time - lastMessageId.receive_time = " + String
                                    .valueOf(record.receiveTime - lastMessageId.receiveTime));
                }
                if (record.receiveTime - lastMessageId.receiveTime > halfDayTime) {
                    isExisted = false;
                }
            }
        }
        // 插入记录
        final Message msg = new Message();
        msg.what = 10010;
        msg.arg1 = 1;
        msg.obj = record;
        appCore.sendMessage(msg);
        return isExisted;
    }

    /**
     * The raw payload replaces the text only on a local test channel with the useRawText switch
     * on; a null message or empty payload leaves it unchanged.
     */
    private static void setDebugText(NotifyMessage message, String debugMessage) {
        if (message == null || TextUtils.isEmpty(debugMessage)) {
            return;
        }

        if (AppLog.isLocalTestChannel() && GcmDebugHolder.GcmDebugConfig.getInstance().useRawText.isEnabled()) {
            message.text = debugMessage;
        }
    }
}
