/*
 * Turns push notification activity into analytics events sent through EventReporter: payload
 * receipt, badge updates, shows, clicks, deletes, filtering, failures and sender or status
 * requests. Input comes from a NotifyMessage, from intent or Bundle extras, or from the raw
 * payload JSON. Each value is copied both onto typed event fields and into an EventParams map,
 * which toV3 turns into a second event, so many report methods send a pair. Many sends pass
 * through shouldSendEvent, which uses the message's delayed-show and local-pull flags to decide
 * whether an event goes out and how an AbsTaggedEvent is flagged. Shared state is the static
 * lastBadgeCount, the last window message id kept in PushModel, and the screen-on time read from
 * DelayShowStore.
 */
package com.ss.android.application.app.notify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.notify.dialog.NotifyDialogHelper;
import com.ss.android.application.app.notify.strategy.DelayShowStore;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Every member is static and no instance is created here. The only mutable field of its own is
 * lastBadgeCount.
 */
public class PushStatHelper {
    private static final String TAG = PushStatHelper.class.getSimpleName();
    /**
     * Holds the badge count of the most recent message passed to reportBadge, whether the badge
     * succeeded or failed. It stays 0 until the first badge report.
     */
    public static int lastBadgeCount = 0;

    /**
     * Gates through canSendPushEvent with forceSend false, so a null message drops the event
     * instead of treating it as a normal push.
     */
    private static void reportEvent(Context context, BaseEvent pushEventBase, NotifyMessage message) {
        reportEventIfPushAllowed(context, pushEventBase, message, false);
    }

    /**
     * Gates on a bare MessageExtra rather than a NotifyMessage. A null extra counts as an ordinary
     * push that was neither delay-shown nor locally pulled, so it passes.
     */
    private static void reportEventIfAllowed(Context context, BaseEvent homeTabEvent,
        MessageHandler.MessageExtra extra) {
        if (shouldSendEvent(context, extra, homeTabEvent, false)) {
            EventReporter.report(context, homeTabEvent);
        }
    }

    /**
     * Reports only when canSendPushEvent approves. With forceSend true, any non-null context,
     * event and message pass.
     */
    private static void reportEventIfPushAllowed(Context context, BaseEvent categoryEvent,
        NotifyMessage message, boolean forceSend) {
        if (canSendPushEvent(context, message, categoryEvent, forceSend)) {
            EventReporter.report(context, categoryEvent);
        }
    }

    /**
     * Unlike reportEventIfAllowed, this merges the pushExtra JSON into the event before reporting.
     * It also lets the caller force the send past the delay and local-pull check.
     */
    private static void reportEventWithExtra(Context context, BaseEvent pushEventBase,
        String pushExtra, MessageHandler.MessageExtra extra, boolean forceSend) {
        if (shouldSendEvent(context, extra, pushEventBase, forceSend)) {
            sendWithExtraJson(context, pushEventBase, pushExtra);
        }
    }

    /**
     * Adds a null check on the message on top of shouldSendEvent, so a missing NotifyMessage
     * always blocks the event. Otherwise the decision uses the message's own MessageExtra.
     */
    private static boolean canSendPushEvent(final Context context, final NotifyMessage message,
        final BaseEvent pushEventBase, boolean forceSend) {
        if (context == null || pushEventBase == null || message == null) {
            return false;
        }
        return shouldSendEvent(context, message.mMessageExtras, pushEventBase, forceSend);
    }

  /**
   * Decides whether an event may be reported. A null context or event gives false and forceSend
   * gives true. Otherwise send is true only for a null extra or an extra that is neither
   * delay-shown nor locally pulled. An AbsTaggedEvent is always let through, but its mStagingFlag
   * records the verdict as 1 or null. Any other event returns send directly. Example: an extra
   * with delay show true and local pull false makes send false. A PushClickEvent is then sent with
   * flag 1, a different tagged event is sent with flag null, and an untagged event is dropped.
   */
  public static boolean shouldSendEvent(Context context, MessageHandler.MessageExtra extra,
                                        BaseEvent eventBase, boolean forceSend) {
        if (context == null || eventBase == null) {
            return false;
        }
        try {
            // A forced send skips every check below and falls through to the final return, which
            // yields true.
            if (!forceSend) {
                boolean send;
                // 不是延时展示或本地拉取的消息，认为是有效的。
        if (extra == null || (!extra.mFromDelayShow && !extra.mFromLocalPull)) {
                    send = true;
                } else {
                    send = false;
                }
                // Tagged events are returned true on this branch. Only their staging flag depends
                // on the flags computed above.
                if (eventBase instanceof AbsTaggedEvent) {
                    boolean ok;
                    // ok stays true when send is true. When send is false, ok is true only for a
                    // PushClickEvent whose extra is delay-shown and not locally pulled. Every
                    // other combination, including a locally pulled message, clears the flag to
                    // null.
                    if (!send && (extra == null || extra.mFromLocalPull ||
                            !extra.mFromDelayShow || !(eventBase instanceof StatEventLabels.PushClickEvent))) {
                        ok = false;
                    } else {
                        ok = true;
                    }
                    ((AbsTaggedEvent)eventBase).mStagingFlag = ok ? 1 : null;
                    return true;
                }

                // eventBase is already known to be non-null, so this test holds for every event
                // that reaches it, and untagged events get the plain send verdict.
                if (eventBase instanceof BaseEvent) {
                    return send;
                }
            }
        } catch (Exception e) {
            Logger.e("DELAY_TEST", "shouldSendEvent Error" + e);
        }
        // Reached when forceSend is true or when the check above threw. On an exception the event
        // is sent only if it was forced.
        return forceSend;
    }

    /**
     * Delegates with forceSend false. The report itself happens inside fillPushFields, once the
     * gate passes.
     */
    private static void fillPushFieldsAndReport(Context context, ArticleEvents.PushEventBase event, NotifyMessage message) {
        fillPushFields(context, event, message, false);
    }

    /**
     * Checks the gate before touching the event, so a rejected event is neither filled nor sent.
     * When the gate passes, it copies the message's identity, display and origin fields onto the
     * event and reports it with pushExtra merged in. Any Throwable, including one from the report,
     * is logged to CrashReporter rather than thrown.
     */
    private static void fillPushFields(Context context, ArticleEvents.PushEventBase pushEvent, NotifyMessage message, boolean forceSend) {
        try {
            if (null != message && canSendPushEvent(context, message, pushEvent, forceSend)) {
                // These legacy fields use capitalised "On" and "Off", while the V3 params built by
                // boolToOnOff use lowercase.
                pushEvent.mScreenStatus = message.wasScreenOn ? "On" : "Off";
                pushEvent.mHasImage = message.hasImage;
                pushEvent.mHasImageUrl = !TextUtils.isEmpty(message.smallImageUrl);//对应事件需要此字段为图片链接是否为空，而非显示
                pushEvent.mGroupId = String.valueOf(message.groupId);
                pushEvent.mScreenIsLandScape = ViewUtils.isLandscape(context);
                // Origin flags are stored as 1 or 0 integers through boolToInt, matching the
                // is_local_push and is_delay_show params.
                pushEvent.mFromLocalPull = boolToInt(message.isFromLocalPull());
                pushEvent.mFromDelayShow = boolToInt(message.isFromDelayShow());
                pushEvent.mMessageId = String.valueOf(message.id);
                pushEvent.mImprId = String.valueOf(message.imprId);
                pushEvent.mItemId = String.valueOf(NotifyUtils.getItemId(message.openUrl));
                pushEvent.mPushArticleClass = message.mPushArticleClass;
                pushEvent.mPushArticleType = message.mPushArticleType;
                // Reports without checking the gate again, because it already passed at the top of
                // this method.
                sendWithExtraJson(context, pushEvent, message.pushExtra);
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Reports unconditionally, so callers must run the gate first. A null or empty pushExtra skips
     * the merge and the event is sent as built.
     */
    private static void sendWithExtraJson(Context context, BaseEvent homeTabEvent,
        String pushExtra) {
        if(!TextUtils.isEmpty(pushExtra)) {
            homeTabEvent.combineJsonObject(pushExtra);
        }
        EventReporter.report(context, homeTabEvent);
    }

    /**
     * Sends two events for a failed or abnormal push: a PushNotifyException with cause and
     * location set, filled and gated through fillPushFields, then its V3 form. The V3 form is
     * built from the detail params plus cause, at and, for a known msgFrom, enter_from. A null
     * message reports nothing.
     */
    public static void reportPushCause(Context context, NotifyMessage message, String at, String cause, int msgFrom) {
        if (message != null) {
            ArticleEvents.PushNotifyException pushException = new ArticleEvents.PushNotifyException();
            pushException.mCause = cause;
            pushException.mAt = at;
            fillPushFieldsAndReport(context, pushException, message);

            EventParams extStat = newDetailStat(context, message);
            extStat.putString("cause", cause);
            extStat.putString("at", at);
            // getEnterFrom returns null for any msgFrom other than 1 to 4, for example -1, and the
            // enter_from param is then left out.
            String enterFrom = getEnterFrom(msgFrom);
            if (!TextUtils.isEmpty(enterFrom)) {
                extStat.putString("enter_from", enterFrom);
            }
            BaseEvent v3Event = pushException.toV3(extStat);
            reportEvent(context, v3Event, message);
        }
    }

    /**
     * Builds the identity params shared by the other stat builders: group, item, impression and
     * message ids, the local-pull and delay-show flags, and the article class and type. A null
     * message gives null. If a put throws, the error is logged and the partly filled params are
     * still returned.
     */
    public static EventParams newBaseStat(Context context, NotifyMessage message) {
        if (message == null) {
            return null;
        }
        EventParams extStat = null;
        try {
            extStat = new EventParams(MessageShowHandler.class);

            // 基础属性
            extStat.putLong("group_id", message.groupId);
            // The flags come from the message's isFromLocalPull and isFromDelayShow, as 1 or 0.
            extStat.putInt("is_local_push", boolToInt(message.isFromLocalPull()));
            extStat.putInt("is_delay_show", boolToInt(message.isFromDelayShow()));
            extStat.putLong("impr_id", message.imprId);
            extStat.putLong("item_id", NotifyUtils.getItemId(message.openUrl));
            extStat.putInt("message_id", message.id);
            extStat.putString("push_article_class", message.mPushArticleClass);
            extStat.putString("push_article_type", message.mPushArticleType);

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return extStat;
    }

    /**
     * Layers display state onto newBaseStat: image flags, the screen state stored on the message,
     * and the current orientation. A null base is returned unchanged, so the whole chain yields
     * null for a null message.
     */
    public static EventParams newDetailStat(Context context, NotifyMessage message) {
        if (message == null) {
            return null;
        }
        EventParams extStat = newBaseStat(context, message);
        if (extStat != null) {
            try {
                // 显示属性
                extStat.putInt("has_image", boolToInt(message.hasImage));
                // Here has_image_url is 1 when either the large or the small image URL is
                // non-empty, whereas fillPushFields sets mHasImageUrl from the small URL alone.
                extStat.putInt("has_image_url", boolToInt(!TextUtils.isEmpty(message.largeImageUrl) ||
                        !TextUtils.isEmpty(message.smallImageUrl)));
                extStat.putString("screen_status", boolToOnOff(message.wasScreenOn));
                // Orientation is read from the context now, at report time, and is not taken from
                // the message.
                extStat.putInt("screen_islandscape", boolToInt(ViewUtils.isLandscape(context)));

            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return extStat;
    }

    /**
     * Adds media_play, the device's current media-playing state, on top of newDetailStat. This
     * gives the full base, detail and media chain used for show events.
     */
    public static EventParams newMediaStat(Context context, NotifyMessage message) {
        if (message == null) {
            return null;
        }
        EventParams extStat = newDetailStat(context, message);
        if (extStat != null) {
            try {
                // Media属性
                extStat.putInt("media_play", boolToInt(AppUtils.isMediaPlaying(context)));
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return extStat;
    }

    /**
     * Reports receipt of a raw push payload. The JSON string is parsed for ids, pushExtra and
     * article class and type. A missing or unparsable payload leaves those fields at their
     * defaults, because the parse error is ignored. It then sends a legacy PushReceive, an
     * optional debug event on the local test channel, and the V3 receive event, with both receive
     * events gated by extra.
     */
    public static void reportGcmPush(Context context, String pushType, String messageStr, MessageHandler.MessageExtra extra) {
        if(context == null){
            return;
        }
        EventParams extStat = new EventParams(PushStatHelper.class);
        ArticleEvents.PushReceive pushReceive = new ArticleEvents.PushReceive();
        // An empty pushType leaves mPushType as constructed.
        if (!TextUtils.isEmpty(pushType)) {
            pushReceive.mPushType = pushType;
        }
        if(!TextUtils.isEmpty(messageStr)) {
            try {
                JSONObject message = new JSONObject(messageStr);
                String pushExtra = message.optString("push_extra");
                if (!TextUtils.isEmpty(pushExtra)) {
                    pushReceive.combineJsonObject(pushExtra);
                }
                // optLong yields 0 when group_id is absent, and group_id is only recorded when
                // non-zero. message_id and impr_id below are always recorded, as 0 when missing.
                long groupId = message.optLong("group_id");
                if(groupId != 0l){
                    pushReceive.mGroupId = String.valueOf(groupId);
                    extStat.putLong("group_id", groupId);
                }
                int msgId = message.optInt("id", 0);
                pushReceive.mMessageId = String.valueOf(msgId);
                extStat.putInt("message_id", msgId);

                long imprId = message.optLong("impr_id", 0l);
                pushReceive.mImprId = String.valueOf(imprId);
                extStat.putLong("impr_id", imprId);

                // A missing open_url makes optString return an empty string, which is passed to
                // NotifyUtils.getItemId as-is.
                long itemId = NotifyUtils.getItemId(message.optString("open_url"));
                pushReceive.mItemId = String.valueOf(itemId);
                extStat.putLong("item_id", itemId);
                // Article class and type are read only from the nested extra object. Without that
                // object, neither field is set.
                JSONObject messageExtra = message.optJSONObject("extra");
                if (messageExtra != null) {
                    String pushArticleClass = messageExtra.optString("push_article_class");
                    extStat.putString("push_article_class", pushArticleClass);
                    pushReceive.mPushArticleClass = pushArticleClass;
                    String pushArticleType = messageExtra.optString("push_article_type");
                    extStat.putString("push_article_type", pushArticleType);
                    pushReceive.mPushArticleType = pushArticleType;
                }
            } catch (Exception e) {
                //IGNORE
            }
        }
        // Only the local-pull flag comes from extra. Without an extra, mFromLocalPull keeps its
        // constructed value, and that value is copied into is_local_push below.
        if(extra != null){
            pushReceive.mFromLocalPull = boolToInt(extra.mFromLocalPull);
        }
        // Screen state is sampled now, at receive time. The legacy event gets "On" or "Off" and
        // the params get "on" or "off".
        boolean isScreenOn = AppUtils.isScreenOn(context);
        pushReceive.mScreenStatus = isScreenOn ? "On" : "Off";

        reportEventIfAllowed(context, pushReceive, extra);

        // push_type in the V3 params is the fixed string "gcm", whatever pushType was passed in.
        extStat.putString("push_type","gcm");
        extStat.putInt("is_local_push",pushReceive.mFromLocalPull);
        extStat.putString("screen_status",boolToOnOff(isScreenOn));

        // The debug event is not gated. It carries the raw payload, and String.valueOf turns a
        // null messageStr into "null".
        if (AppLog.isLocalTestChannel()) {
            StatEventLabels.PpsPayloadDebugEvent ppsPayloadDebugEvent = new StatEventLabels.PpsPayloadDebugEvent();
            ppsPayloadDebugEvent.combineMapV3(EventParams2.fillPushParams(extStat, null));
            ppsPayloadDebugEvent.mPayload=String.valueOf(messageStr);
            EventReporter.report(context, ppsPayloadDebugEvent);
        }

        // The V3 event is built from the same PushReceive after the params are complete, and is
        // gated by the same extra as the first report.
        reportEventIfAllowed(context, pushReceive.toV3(extStat), extra);
    }

    /**
     * Reports a badge update as a BadgeShow on success or a BadgeFail on failure, first in legacy
     * form and then in V3 form. Both are gated through the message, and the count is recorded in
     * lastBadgeCount.
     */
    public static void reportBadge(Context context, NotifyMessage message, boolean success) {
        if (context == null || message == null) {
            return;
        }
        ArticleEvents.BadgeShow pushBadge = null;
        if (success) {
            pushBadge = new ArticleEvents.BadgeShow();
        } else {
            pushBadge = new ArticleEvents.BadgeFail();
        }
        pushBadge.mBadgeNumber = message.badgeCount;
        pushBadge.mFromLocalPull = boolToInt(message.isFromLocalPull());
        pushBadge.combineJsonObject(message.pushExtra);
        reportEvent(context, pushBadge, message);

        // The V3 params carry only the origin flags and the impression id, not the full
        // newBaseStat set.
        EventParams extStat = new EventParams(PushStatHelper.class);
        extStat.putInt("is_local_push", boolToInt(message.isFromLocalPull()));
        extStat.putInt("is_delay_show", boolToInt(message.isFromDelayShow()));
        extStat.putLong("impr_id", message.imprId);

        // Relies on toV3 of BadgeShow and BadgeFail returning a BadgeShowEvent; any other type
        // throws ClassCastException here.
        StatEventLabels.BadgeShowEvent event = (StatEventLabels.BadgeShowEvent) pushBadge.toV3(extStat);
        event.badgeNumber = message.badgeCount;
        // lastBadgeCount is updated before the gate runs, so it changes even when the event is
        // dropped.
        lastBadgeCount = message.badgeCount;
        // showSuccess records the success argument as 1 or 0, so a BadgeFail yields 0.
        event.showSuccess = boolToInt(success);
        reportEvent(context, event, message);
    }

    /**
     * Reports a notification-show event in legacy and V3 form, both including whether media is
     * playing. Nothing is reported for a null context or message.
     */
    public static void reportMediaPlay(Context context, NotifyMessage message) {
        if (context == null || message == null) {
            return;
        }
        ArticleEvents.PushNotifyShow notifyShow = new ArticleEvents.PushNotifyShow();
        // The media state is set before fillPushFieldsAndReport because that call sends the legacy
        // event. The V3 params sample the media state a second time through newMediaStat.
        notifyShow.mMediaPlay = boolToInt(AppUtils.isMediaPlaying(context));
        fillPushFieldsAndReport(context, notifyShow, message);

        reportEvent(context, notifyShow.toV3(newMediaStat(context, message)), message);
    }

    /**
     * Reports a window show once per message id. When the id equals the one stored in PushModel it
     * returns at once. Otherwise it reports both events and stores the id. Example: two calls for
     * message 42 report only once, while a later call for 43 reports and replaces the stored id.
     * The id is stored even if the gate dropped the events.
     */
    public static void reportAndMarkShown(Context context, NotifyMessage message) {
        if (message == null || context == null) {
            return;
        }
        if (PushModel.getInstance().lastWindowMessageId.get().equals(message.id)) {
            return;
        }
        ArticleEvents.PushWindowShow pushWindowShow = new ArticleEvents.PushWindowShow();
        pushWindowShow.mMediaPlay = boolToInt(AppUtils.isMediaPlaying(context));
        fillPushFieldsAndReport(context, pushWindowShow, message);

        reportEvent(context, pushWindowShow.toV3(newMediaStat(context, message)), message);
        PushModel.getInstance().lastWindowMessageId.set(message.id);
    }

    /**
     * Reports an alert-show built entirely from intent extras. msgExtra starts fresh and is filled
     * by fillFromIntent, so both reports are gated by the intent's own local-pull and delay-show
     * flags. If the intent has no open URL, fillFromIntent returns early and the objects are used
     * as constructed. Every exception is swallowed.
     */
    public static void reportIntentEvent(Context context, Intent intent) {
        try {
            if (context == null) {
                return;
            }

            if (intent == null) {
                return;
            }
            MessageHandler.MessageExtra msgExtra = new MessageHandler.MessageExtra();
            ArticleEvents.PushAlertShow alertShow = new ArticleEvents.PushAlertShow();
            EventParams extStat = new EventParams(NotifyDialogHelper.class);
            fillFromIntent(context, alertShow, extStat, intent, null, msgExtra);
            boolean isMediaPlaying = AppUtils.isMediaPlaying(context);
            alertShow.mMediaPlay = boolToInt(AppUtils.isMediaPlaying(context));
            extStat.putInt("media_play", boolToInt(isMediaPlaying));

            reportEventIfAllowed(context, alertShow, msgExtra);
            reportEventIfAllowed(context, alertShow.toV3(extStat), msgExtra);
        } catch (Exception e) {
            //IGNORE
        }
    }

    /**
     * Reports a push dropped by filtering. Both reasons must be non-empty. realCause becomes the
     * legacy mPushFilterType, and filterReason becomes the V3 filter_type param. Both events are
     * gated through the message.
     */
    public static void reportPushFilter(Context context, NotifyMessage notifyMessage, String realCause, String filterReason) {
        if (context == null || notifyMessage == null || TextUtils.isEmpty(realCause) || TextUtils.isEmpty(filterReason)) {
            return;
        }
        ArticleEvents.PushFilter pushFilter = new ArticleEvents.PushFilter();
        pushFilter.mGroupId = String.valueOf(notifyMessage.groupId);
        pushFilter.mFromLocalPull = boolToInt(notifyMessage.isFromLocalPull());
        pushFilter.mPushFilterType = realCause;
        pushFilter.mMessageId = String.valueOf(notifyMessage.id);
        pushFilter.mPushArticleType = notifyMessage.mPushArticleType;
        pushFilter.mPushArticleClass = notifyMessage.mPushArticleClass;
        pushFilter.mImprId = String.valueOf(notifyMessage.imprId);
        pushFilter.mItemId = String.valueOf(NotifyUtils.getItemId(notifyMessage.openUrl));
        // The message's pushExtra is merged into the legacy event only, after the identity fields
        // are set.
        pushFilter.combineJsonObject(notifyMessage.pushExtra);
        reportEvent(context, pushFilter, notifyMessage);
        EventParams extStat = newBaseStat(context, notifyMessage);
        extStat.putString("filter_type", filterReason);
        BaseEvent homeTabEvent = pushFilter.toV3(extStat);
        reportEvent(context,homeTabEvent,notifyMessage);
    }

    /**
     * Delegates to reportWindowShow, which sends a PushClickEvent with enter_from
     * click_news_window and no gate.
     */
    public static void reportWindowClick(Context context, NotifyMessage notifyMessage) {
        if (context == null || notifyMessage == null) {
            return;
        }
        reportWindowShow(context, notifyMessage);
    }

    /**
     * Only guards against null input. reportNotificationDelete repeats the same checks and does
     * the work.
     */
    public static void onNotificationDelete(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        reportNotificationDelete(context, intent);
    }

    /**
     * Reports a notification click from the tapped intent. msg_from picks the event and
     * enter_from: 1 and 4 give a notify click, with 4 marking it as from FCM. 2 gives an alert
     * click plus an extra GoDetailWithTypeEvent, and 3 gives a window click. Any other value,
     * including a missing extra that reads as -1, produces no model, so nothing is reported.
     * Errors are logged to CrashReporter.
     */
    public static void onNotificationClick(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            Uri uri = intent.getData();
            String pushExtra = intent.getStringExtra("message_push_extra");
            int msgFrom = intent.getIntExtra("msg_from", -1);
            String mediaId = intent.getStringExtra("media_id");
            MessageHandler.MessageExtra msgExtra = new MessageHandler.MessageExtra();
            EventParams extStat = new EventParams(EventParams.class);
            ArticleEvents.PushEventBase messageModel = createMessageModel(msgFrom);
            // This fills msgExtra with the intent's local-pull and delay-show flags, so it must
            // run before canReport and the gated reports read them.
            fillFromIntentWithUri(context, messageModel, extStat, intent, uri, msgExtra);
            extStat.putString("media_id", mediaId);
            // canReport forces the legacy click through when the message was delay-shown and not
            // locally pulled, a case shouldSendEvent would otherwise reject for untagged events.
            // The V3 events below are gated without this force.
            boolean canReport = msgExtra.mFromDelayShow && !msgExtra.mFromLocalPull;
            boolean fromFcm = false;
            if (messageModel != null) {
                switch (msgFrom) {
                    case 1:
                    case 4:
            fromFcm = msgFrom == 4;
                        extStat.putString("enter_from", "click_news_notify");
                        if (messageModel instanceof ArticleEvents.PushNotifyClick) {
                            ((ArticleEvents.PushNotifyClick)messageModel).mFromFcm = fromFcm;
                        }
                        // The legacy click goes out with the intent's pushExtra merged in. The V3
                        // event is built afterwards from the same model plus the params.
                        reportEventWithExtra(context, messageModel, pushExtra, msgExtra, canReport);

                        reportEventIfAllowed(context, messageModel.toV3(extStat), msgExtra);
                        break;
                    case 2:
                        extStat.putString("enter_from", "click_news_alert");
                        reportEventWithExtra(context, messageModel, pushExtra, msgExtra, canReport);
                        reportEventIfAllowed(context, messageModel.toV3(extStat), msgExtra);

            // Only alert clicks get this event. Its JSON is built from the click params by
            // fillBaseTimeParams, and it is reported without the gate.
            JSONObject newExtStat = null;
                        StatEventLabels.GoDetailWithTypeEvent goDetailWithTypeEvent =
                                new StatEventLabels.GoDetailWithTypeEvent();
                        newExtStat = EventParams2.fillBaseTimeParams(extStat, newExtStat);
                        goDetailWithTypeEvent.combineJsonObject(newExtStat);
                        EventReporter.report(context, goDetailWithTypeEvent);
                        break;
                    case 3:
                        extStat.putString("enter_from", "click_news_window");
                        reportEventWithExtra(context, messageModel, pushExtra, msgExtra, canReport);
                        reportEventIfAllowed(context, messageModel.toV3(extStat), msgExtra);
                        break;
                }
            }
        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    /**
     * Maps msg_from to the click event type, with 1 and 4 sharing PushNotifyClick. Any other value
     * gives null, which onNotificationClick treats as nothing to report.
     */
    private static ArticleEvents.PushEventBase createMessageModel(int msgFrom) {
        switch (msgFrom) {
            case 1:
            case 4:
                return new ArticleEvents.PushNotifyClick();
            case 2:
                return new ArticleEvents.PushAlertClick();
            case 3:
                return new ArticleEvents.PushWindowClick();
        }
        return null;
    }

    /**
     * Uses the same msg_from mapping as createMessageModel, giving the enter_from label or null
     * for an unknown value.
     */
    private static String getEnterFrom(int msgFrom) {
        switch (msgFrom) {
            case 1:
            case 4:
                return "click_news_notify";
            case 2:
                return "click_news_alert";
            case 3:
                return "click_news_window";
        }
        return null;
    }

    /**
     * Reports a dismissed notification as a single PushDeleteEvent, with no gate. Only the params
     * are filled, since no event model or extra is passed. If the intent lacks an open URL, the
     * params stay empty but the event is still sent. Errors are only logged as warnings.
     */
    public static void reportNotificationDelete(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            EventParams eventParams = new EventParams(PushStatHelper.class);
            fillFromIntentWithUri(context, null, eventParams, intent, null, null);
            StatEventLabels.PushDeleteEvent deleteEvent = new StatEventLabels.PushDeleteEvent();
            JSONObject jsonObject = null;
            jsonObject = EventParams2.fillPushClickBaseParams(eventParams, jsonObject);
            deleteEvent.combineJsonObjectV3(jsonObject);
            EventReporter.report(context, deleteEvent);
        }catch (Exception e){
            Logger.w(TAG, "onNotificationDelete sendNotification Error " + e);
        }
    }

    /**
     * Sends one ungated PushClickEvent for a window click, built from the detail params. Errors,
     * including a null params map, are logged to CrashReporter.
     */
    public static void reportWindowShow(Context context, NotifyMessage notifyMessage) {
        if (context == null || notifyMessage == null) {
            return;
        }
        try {
            StatEventLabels.PushClickEvent clickEvent = new StatEventLabels.PushClickEvent();
            EventParams eventParams = newDetailStat(context, notifyMessage);
            eventParams.putString("enter_from", "click_news_window");
            // This overwrites the screen_status that newDetailStat took from the message with the
            // screen state now. Example: a message shown while the screen was off but clicked
            // while it is on reports "on".
            eventParams.putString("screen_status", boolToOnOff(AppUtils.isScreenOn(context)));
            JSONObject jsonObject = null;
            jsonObject = EventParams2.fillPushClickBaseParams(eventParams, jsonObject);
            clickEvent.combineJsonObjectV3(jsonObject);
            EventReporter.report(context, clickEvent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Reports an article opened from a notification through a schema URL. Ids, aggr_type and
     * log_extra come from the URL's query, while msg_from, impression id, image flags and media id
     * come from the Bundle. Both events are sent without the gate. A null Bundle or an empty URL
     * reports nothing.
     */
    public static void reportSchemaClick(Context context, String schemaUrl, Bundle extras) {
        if (context == null || TextUtils.isEmpty(schemaUrl)) {
            return;
        }
        if(extras == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(schemaUrl);
            int msgFrom = extras.getInt("msg_from", -1);
            String pushExtra = extras.getString("message_push_extra");
            long imprId = extras.getLong("message_impr_id", 0);
            // Absent group_id, item_id or aggr_type values fall back to the 0 passed here.
            long groupId = SchemeRouter.getLongParamOr(uri, "group_id", 0);
            long itemId = SchemeRouter.getLongParamOr(uri, "item_id", 0);
            int mAggrType = SchemeRouter.getIntParamOr(uri, "aggr_type", 0);
            String logExtra = SchemeRouter.getStringParam(uri, "log_extra");
            boolean hasImage = extras.getBoolean("has_image", false);
            boolean hasImageUrl = extras.getBoolean("has_image_url", false);
            String mediaId = extras.getString("media_id");
            EventParams eventParams = new EventParams(SchemeRouter.class);
            eventParams.putLong("group_id", groupId);
            eventParams.putLong("item_id", itemId);
            eventParams.putLong("impr_id", imprId);
            eventParams.putString("media_id",mediaId);
            ArticleEvents.ArticleClickNotification clickEvent = new ArticleEvents.ArticleClickNotification();
            String clickSource = "Notification";
            clickEvent.mSource = clickSource;
            // For an msg_from outside 1 to 4, no enter_from is added and mViewNotificationType
            // keeps its constructed value, but both events are still sent.
            switch (msgFrom) {
                case 1:
                case 4:
                    eventParams.putString("enter_from", "click_news_notify");
                    clickEvent.mViewNotificationType = "Notify";
                    break;
                case 2:
                    eventParams.putString("enter_from", "click_news_alert");
                    clickEvent.mViewNotificationType = "Alert";
                    break;
                case 3:
                    clickEvent.mViewNotificationType = "Window";
                    eventParams.putString("enter_from", "click_news_window");
                    break;
            }
            clickEvent.mHasImage = hasImage;
            clickEvent.mHasImageUrl = hasImageUrl;
            String type = "Notification";
            clickEvent.mView = type;
            clickEvent.mAggrType = mAggrType;
            clickEvent.mGroupId = String.valueOf(groupId);
            clickEvent.mItemId = String.valueOf(itemId);
            // log_extra is merged only into the legacy event, and only when non-empty.
            if (!StringUtils.isEmpty(logExtra)) {
                clickEvent.combineJsonObject(logExtra);
            }
            EventReporter.report(context, clickEvent);
            EventReporter.report(context, clickEvent.toV3(eventParams));
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Reports that a delayed push could not be shown. failType "alert_not_show" maps to enter_from
     * click_news_alert, and anything else maps to click_news_notify. The event also carries how
     * long the screen has been on, and it is gated through the message.
     */
    public static void reportPushFailure(Context context, NotifyMessage messageItem, String failType) {
        if (context == null || messageItem == null) {
            return;
        }
        EventParams extStat = newBaseStat(context, messageItem);
        if ("alert_not_show".equals(failType)) {
            extStat.putString("enter_from", "click_news_alert");
        } else {
            extStat.putString("enter_from", "click_news_notify");
        }
        StatEventLabels.PushDelayShowFailEvent homeTabEvent = new StatEventLabels.PushDelayShowFailEvent();
        // screenOnTime is a millisecond timestamp kept in DelayShowStore. The difference from now
        // is converted to whole seconds, truncating the remainder. Example: 10,999 ms gives 10
        // seconds. The result is cast to int.
        long screenOnTime = DelayShowStore.getInstance().screenOnTime.get();
        long diff = System.currentTimeMillis() - screenOnTime;
        homeTabEvent.screenOnDuration = (int) TimeUnit.MILLISECONDS.toSeconds(diff);
        homeTabEvent.mFailType = failType;
        JSONObject clickParams = EventParams2.fillPushClickBaseParams(extStat, null);
        homeTabEvent.combineJsonObjectV3(clickParams);
        reportEvent(context, homeTabEvent, messageItem);
    }

    /**
     * Reports the outcome of a sender update request with its URL, request and response bodies,
     * and 1 or 0 for success. There is no gate, and any Throwable is logged to CrashReporter.
     */
    public static void reportResponse(Context context, boolean success, String url, String req, String response) {
        if(context == null)
            return;
        try {
            StatEventLabels.UpdateSenderRequestEvent updateSenderRequestEvent = new StatEventLabels.UpdateSenderRequestEvent();
            updateSenderRequestEvent.mIsSuccess = boolToInt(success);
            updateSenderRequestEvent.mUrl = url;
            updateSenderRequestEvent.mRequest = req;
            updateSenderRequestEvent.mResponse = response;
            EventReporter.report(context, updateSenderRequestEvent);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Same pattern as reportResponse for a notify status request, but without the request body.
     */
    public static void reportRequest(Context context, boolean success, String url, String response) {
        if(context == null)
            return;
        try {
            StatEventLabels.NotifyStatusRequestEvent notifyStatusRequestEvent = new StatEventLabels.NotifyStatusRequestEvent();
            notifyStatusRequestEvent.mIsSuccess = boolToInt(success);
            notifyStatusRequestEvent.mUrl = url;
            notifyStatusRequestEvent.mResponse = response;
            EventReporter.report(context, notifyStatusRequestEvent);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Gives the 1 or 0 form used for the flag fields and params in this class.
     */
    public static int boolToInt(boolean success) {
        return success ? 1 : 0;
    }

    /**
     * Lowercase labels for the V3 params. Some legacy fields are instead set with capitalised "On"
     * and "Off" literals.
     */
    private static String boolToOnOff(boolean isScreenOn) {
        return isScreenOn ? "on" : "off";
    }

    /**
     * Copies push identity from intent extras into up to three optional targets: the event, the
     * params and the MessageExtra, any of which may be null. A uri, or a parsable
     * message_open_url, is required before anything is filled, but it is used only as that
     * presence check. The item id is derived from the open URL string extra. Missing ids default
     * to 0 and missing flags to false. Exceptions are logged to CrashReporter.
     */
    private static void fillFromIntent(Context context, ArticleEvents.PushBase pushEventBase, EventParams extStat, Intent intent, Uri uri, MessageHandler.MessageExtra extra) {
        // group_id,enterFrom
        if (intent == null || context == null) {
            return;
        }
        try {
            String urlStr = intent.getStringExtra("message_open_url");
            // A URL that fails to parse is ignored and leaves uri null, which ends the method
            // below with nothing filled.
            if (uri == null && !TextUtils.isEmpty(urlStr)) {
                try {
                    uri = Uri.parse(urlStr);
                } catch (Throwable throwable) {// NOPMD
                }
            }
            if(uri == null){
                return;
            }
            int msgFrom = intent.getIntExtra("msg_from", -1);
            String enterFrom = getEnterFrom(msgFrom);
            long groupId = intent.getLongExtra("message_group_id", 0);
            boolean fromLocalPull = false;
            long itemId = NotifyUtils.getItemId(intent.getStringExtra("message_open_url"));
            long imprId = intent.getLongExtra("message_impr_id", 0);
            int msgId = intent.getIntExtra("message_msg_id", 0);
            fromLocalPull = intent.getBooleanExtra("message_is_local_pull", false);
            // The delay-show flag comes from message_is_delay_show and feeds
            // MessageExtra.mFromDelayShow, which the send gate reads.
            boolean isNotifyShown = intent.getBooleanExtra("message_is_delay_show", false);
            String pushExtra = intent.getStringExtra("message_push_extra");
            String pushArticleClass = intent.getStringExtra("push_article_class");
            String pushArticleType = intent.getStringExtra("push_article_type");
            if (pushEventBase != null) {
                pushEventBase.mGroupId = String.valueOf(groupId);
                pushEventBase.mFromLocalPull = boolToInt(fromLocalPull);
                pushEventBase.mMessageId = String.valueOf(msgId);
                pushEventBase.mPushArticleClass = pushArticleClass;
                pushEventBase.mPushArticleType = pushArticleType;
                pushEventBase.mImprId = String.valueOf(imprId);
                pushEventBase.mItemId = String.valueOf(itemId);
                pushEventBase.combineJsonObject(pushExtra);
            }
            if (extra != null) {
                extra.mFromLocalPull = fromLocalPull;
                extra.mFromDelayShow = isNotifyShown;
            }
            // enter_from is added only for a recognised msg_from. The other identity params are
            // always written once this point is reached.
            if (extStat != null) {
                if (!TextUtils.isEmpty(enterFrom)) {
                    extStat.putString("enter_from", enterFrom);
                }
                extStat.putLong("group_id", groupId);
                extStat.putInt("is_local_push", boolToInt(fromLocalPull));
                extStat.putLong("impr_id", imprId);
                extStat.putLong("item_id", itemId);
                extStat.putInt("message_id", msgId);
                extStat.putString("push_article_class", pushArticleClass);
                extStat.putString("push_article_type", pushArticleType);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Applies the same uri presence check, then calls fillFromIntent for the identity fields, and
     * adds the image flags, the origin flags and the device's current screen and orientation
     * state. Because of this, onNotificationClick and reportNotificationDelete get both the
     * identity and the display params from one call.
     */
    private static void fillFromIntentWithUri(Context context, ArticleEvents.PushEventBase pushEventBase, EventParams extStat, Intent intent, Uri uri, MessageHandler.MessageExtra extra) {
        // group_id,enterFrom
        if (intent == null || context == null) {
            return;
        }
        try {
            String urlStr = intent.getStringExtra("message_open_url");
            if (uri == null && !TextUtils.isEmpty(urlStr)) {
                try {
                    uri = Uri.parse(urlStr);
                } catch (Throwable throwable) {// NOPMD
                }
            }
            if(uri == null){
                return;
            }
            // The resolved uri is passed on, so fillFromIntent skips its own parse and its
            // presence check passes.
            fillFromIntent(context, pushEventBase, extStat, intent, uri, extra);
            String pushExtra = intent.getStringExtra("message_push_extra");
            boolean hasImage = intent.getBooleanExtra("has_image", false);
            boolean hasImageUrl = intent.getBooleanExtra("has_image_url", false);
            boolean fromLocalPush = intent.getBooleanExtra("message_is_local_pull", false);
            boolean isNotifyShown = intent.getBooleanExtra("message_is_delay_show", false);
            boolean screenOn = AppUtils.isScreenOn(context);
            boolean screenIslandscape = ViewUtils.isLandscape(context);
            // These flags repeat the values fillFromIntent already wrote from the same extras.
            if (extra != null) {
                extra.mFromLocalPull = fromLocalPush;
                extra.mFromDelayShow = isNotifyShown;
            }
            if (pushEventBase != null) {
        pushEventBase.mHasImage = hasImage;
                pushEventBase.mHasImageUrl = hasImageUrl;
                pushEventBase.mFromLocalPull = boolToInt(fromLocalPush);
                pushEventBase.mFromDelayShow = boolToInt(isNotifyShown);
                // Screen state and orientation are sampled at click time, not taken from when the
                // notification was shown.
                pushEventBase.mScreenStatus = boolToOnOff(screenOn);
                pushEventBase.mScreenIsLandScape = screenIslandscape;
            }
            if (extStat != null) {
                extStat.putInt("is_local_push", boolToInt(fromLocalPush));
                extStat.putInt("is_delay_show", boolToInt(isNotifyShown));
                extStat.putInt("has_image", boolToInt(hasImage));
                extStat.putInt("has_image_url", boolToInt(hasImageUrl));
                extStat.putString("screen_status", boolToOnOff(screenOn));
                extStat.putInt("screen_islandscape", boolToInt(screenIslandscape));
            }
        } catch (Exception e) {
            // Failures are only logged as warnings, so a caller may go on with partly filled
            // targets.
            Logger.w(TAG, "onNotificationDelete sendNotification Error " + e);
        }
    }
}
