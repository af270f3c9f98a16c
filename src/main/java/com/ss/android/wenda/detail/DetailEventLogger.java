/*
 * Static helpers that turn JSON strings from the answer page into statistics events. Most methods
 * parse the whole string twice: once into a StatEventLabels label, and once into an ArticleEvents
 * event from the value that EventJsonUtils reads under the v1 key. Each copy is patched with
 * values supplied by native code, skipping whichever parse came back null, and the pair goes to
 * WendaEventReporter together. Both sendLevelEvent overloads, sendPageView and sendAnswerEnter
 * instead build a single event and pass it to EventReporter.
 */
package com.ss.android.wenda.detail;

import android.content.Context;

import com.google.gson.Gson;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.utils.EventJsonUtils;
import com.ss.android.wenda.utils.WendaEventReporter;

public class DetailEventLogger {
    private static final Gson GSON = GsonProvider.getGson();

    public static void sendLevelEvent(Context context,String event_json, int current_percent, int page_count) {
        // The page's JSON becomes a read-percentage event whose percentage and page count are
        // overwritten; if parsing yields null, nothing is reported.
        final StatEventLabels.ReadPctEvent event = GSON.fromJson(event_json, StatEventLabels.ReadPctEvent.class);
        if (event != null) {
            event.mPct = current_percent;
            event.mPageCount = page_count;
            EventReporter.report(context,event);
        }
    }

    public static void sendPageView(Context context) {
        // Reports a fresh answer-card show event with no fields filled.
        StatEventLabels.QaAnswerCardShowEvent event = new StatEventLabels.QaAnswerCardShowEvent();
        EventReporter.report(context,event);
    }

    /**
     * data is dereferenced without a check, so it must not be null; its answer id, question id and
     * comment count go into a drawer-open event along with both entry sources.
     */
    public static void sendAnswerEnter(Context context, Answer data, String originEnterFrom, String entryFrom) {
        StatEventLabels.RtHandleOpenDrawerEvent event = new StatEventLabels.RtHandleOpenDrawerEvent();
        event.mAnsId = data.ansid;
        event.mQid = data.qid;
        event.mEnterFrom = originEnterFrom;
        event.mParentEnterFrom = entryFrom;
        event.mCommentAmount = data.comment_count;
        EventReporter.report(context,event);
    }

    public static void sendLevelEvent(Context context,String event_json, int level) {
        // This overload reports a cancel-write-button event carrying the level; a null parse
        // reports nothing.
        final StatEventLabels.QaCancelWriteButtonEvent event = GSON.fromJson(event_json, StatEventLabels.QaCancelWriteButtonEvent.class);
        if (event != null) {
            event.level = level;
            EventReporter.report(context,event);
        }
    }

    public static void sendGenericEvent(final Context context,String json_str) {
        // The label is a go-detail event and the v1 part is an article detail-enter event; neither
        // is checked for null here.
        StatEventLabels.GoDetailEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.GoDetailEvent.class);
        final ArticleEvents.ArticleDetailEnter event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleDetailEnter.class);

        // The label and the event are reported as a pair even when one of them is null; how a null
        // is treated is up to WendaEventReporter.
        WendaEventReporter.report(context,event, eventLabel);
    }

    /* 页面停留时长 */
    public static void sendStayDuration(Context context,String json_str, long duration) {
        // The label keeps the raw duration, while the v1 event gets it divided by 1000 with
        // integer truncation, so 4500 becomes 4.
        final StatEventLabels.StayPageEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.StayPageEvent.class);
        if (eventLabel != null)
            eventLabel.duration = duration;

        final ArticleEvents.ArticleDetailStay event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleDetailStay.class);
        if (event != null) {
            event.mStayTime = duration / 1000L;
        }

        WendaEventReporter.report(context,event,eventLabel);
    }

    public static void sendActionEvent(Context context,String json_str) {
        // Pairs the like label with the article digg event; sendClickEvent, sendRelatedEvent and
        // sendBrowseEvent below follow the same two-parse shape for cancel-like, bury and
        // cancel-bury.
        final StatEventLabels.RtLikeEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.RtLikeEvent.class);
        final ArticleEvents.ArticleDigg event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleDigg.class);

        WendaEventReporter.report(context,event, eventLabel);
    }

    public static void sendClickEvent(Context context,String json_str) {
        final StatEventLabels.RtCancelLikeEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.RtCancelLikeEvent.class);
        final ArticleEvents.ArticleCancelDigg event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleCancelDigg.class);

        WendaEventReporter.report(context,event, eventLabel);
    }

    public static void sendRelatedEvent(Context context,String json_str) {
        final StatEventLabels.RtBuryEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.RtBuryEvent.class);
        final ArticleEvents.ArticleBury event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleBury.class);

        WendaEventReporter.report(context,event, eventLabel);
    }

    public static void sendBrowseEvent(Context context,String json_str) {
        final StatEventLabels.RtCancelBuryEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.RtCancelBuryEvent.class);
        final ArticleEvents.ArticleCancelBury event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleCancelBury.class);

        WendaEventReporter.report(context,event, eventLabel);
    }

    public static void sendPositionEvent(Context context,String json_str, String position) {
        // The position goes into the favourite label's position and the v1 event's view section;
        // sendPositionViewEvent does the same for unfavourite.
        final StatEventLabels.RtFavouriteEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.RtFavouriteEvent.class);
        final ArticleEvents.ArticleFavorite event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleFavorite.class);

        if (eventLabel != null) {
            eventLabel.position = position;
        }

        if (event != null) {
            event.mViewSection = position;
        }

        WendaEventReporter.report(context,event,eventLabel);
    }

    public static void sendPositionViewEvent(Context context,String json_str, String position) {
        final StatEventLabels.RtUnfavouriteEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.RtUnfavouriteEvent.class);
        final ArticleEvents.ArticleUnfavorite event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleUnfavorite.class);

        if (eventLabel != null) {
            eventLabel.position = position;
        }

        if (event != null) {
            event.mViewSection = position;
        }

        WendaEventReporter.report(context,event,eventLabel);
    }

    /**
     * Both the write-comment label and its v1 event receive the same position and level.
     */
    public static void sendPositionLevelEvent(Context context,String json_str, String position, int level) {
        final StatEventLabels.RtWriteCommentEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.RtWriteCommentEvent.class);

        if (eventLabel != null) {
            eventLabel.position = position;
            eventLabel.level = level;
        }

        final ArticleEvents.ArticleWriteComment event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleWriteComment.class);

        if (event != null) {
            event.position = position;
            event.level = level;
        }

        WendaEventReporter.report(context,event,eventLabel);
    }

    /**
     * The comment id is copied into both parts of the comment-like event; sendCommentAction does
     * the same for cancel-like.
     */
    public static void sendCommentClick(Context context,String json_str, String commentId) {
        final StatEventLabels.RtCommentLikeEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.RtCommentLikeEvent.class);
        if (eventLabel != null) {
            eventLabel.comment_id = commentId;
        }

        final ArticleEvents.ArticleCommentDigg event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleCommentDigg.class);
        if (event != null){
            event.mCommentId = commentId;
        }

        WendaEventReporter.report(context,event,eventLabel);
    }

    public static void sendCommentAction(Context context,String json_str, String commentId) {
        final StatEventLabels.QaCommentCancelLikeEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.QaCommentCancelLikeEvent.class);
        if (eventLabel != null) {
            eventLabel.comment_id = commentId;
        }
        final ArticleEvents.ArticleCommentUndigg event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleCommentUndigg.class);
        if (event != null) {
            event.mCommentId = commentId;
        }
        WendaEventReporter.report(context,event, eventLabel);
    }

    public static void sendCommentStayDuration(Context context,String json_str, long duration) {
        final StatEventLabels.ArticleCommentAreaStayEvent eventLabel = GSON.fromJson(json_str,
                StatEventLabels.ArticleCommentAreaStayEvent.class);
        if (eventLabel != null)
            eventLabel.duration = duration;

        final ArticleEvents.ArticleCommentAreaStay event =
                GSON.fromJson(EventJsonUtils.getValue(json_str, "v1"),
                        ArticleEvents.ArticleCommentAreaStay.class);

        // As with page stay, the v1 stay time is the duration divided by 1000 and truncated, while
        // the label keeps the raw value.
        if (event != null)
            event.mStayTime = duration / 1000L;
        WendaEventReporter.report(context,event,eventLabel);
    }

    public static void sendLevelPositionEvent(Context context,int level, String position, String event_json) {
        final ArticleEvents.ArticlePostCommentLevel event = GSON.fromJson(EventJsonUtils.getValue(event_json, "v1"),
                ArticleEvents.ArticlePostCommentLevel.class);
        if (event != null) {
            // Level 1 maps to 0 and every other level maps to 1; for example, level 2 gives 1.
            event.mLevel = level == 1 ? 0 : 1;
        }
        StatEventLabels.RtBaseEvent eventLabel;
        // Level 1 also chooses a post-comment label that receives the position. Other levels use a
        // comment-post-comment label that gets no position, and a null parse fails the instanceof
        // check, so nothing is patched.
        if (level == 1) {
            eventLabel = GSON.fromJson(event_json, StatEventLabels.RtPostCommentEvent.class);
        } else {
            eventLabel = GSON.fromJson(event_json, StatEventLabels.RtCommentPostCommentEvent.class);
        }

        if (eventLabel instanceof StatEventLabels.RtPostCommentEvent) {
            ((StatEventLabels.RtPostCommentEvent) eventLabel).position = position;
        }

        WendaEventReporter.report(context,event,eventLabel);
    }
}
