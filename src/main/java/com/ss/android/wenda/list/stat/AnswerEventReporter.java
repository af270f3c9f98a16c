/*
 * Turns a gd_ext_json string into a pair of stats events. Most methods parse the whole string into
 * a StatEventLabels type, and parse its nested "v1" value into an ArticleEvents type. They fill
 * action-specific fields on whichever object parsed to non-null, then pass both to
 * WendaEventReporter.report. reportSubmit and reportDislike first build a reason string, then hand
 * it to their Reason counterparts. reportHomepageClick builds a single event without any JSON.
 */
package com.ss.android.wenda.list.stat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.dislike.DislikeConfig;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.article.report.ReportReason;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.wenda.utils.EventJsonUtils;
import com.ss.android.wenda.utils.WendaEventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// Each report sends the new-style event together with its "v1" counterpart
public class AnswerEventReporter {

    /**
     * One Gson instance from GsonProvider is shared by every parse in this class.
     */
    private static final Gson gson = GsonProvider.getGson();

    public static void reportDetailEnter(String gdExtJson) {

        // Gson returns null for null or empty input, and here both results go to the reporter
        // unchecked. Malformed JSON makes fromJson throw.
        StatEventLabels.GoDetailEvent moduleCommonEvent =
                gson.fromJson(gdExtJson,
                        StatEventLabels.GoDetailEvent.class);

        // The legacy event is read only from the "v1" value inside gdExtJson, not from its top
        // level.
        ArticleEvents.ArticleDetailEnter articleDetailEnter = gson.fromJson(
                EventJsonUtils.getValue(gdExtJson, "v1"),
                ArticleEvents.ArticleDetailEnter.class);

        WendaEventReporter.report(BaseApplication.getInstance(), articleDetailEnter, moduleCommonEvent);
    }

    public static void reportDigg(String ansId, String gdExtJson) {
        StatEventLabels.RtLikeEvent rtLikeEvent =
                gson.fromJson(gdExtJson,
                        StatEventLabels.RtLikeEvent.class);
        // This null check is needed because the parse returns null when gdExtJson is null or
        // empty.
        if (rtLikeEvent != null) {
            rtLikeEvent.ansid = ansId;
        }

        ArticleEvents.ArticleDigg articleDigg = gson.fromJson(
                EventJsonUtils.getValue(gdExtJson, "v1"),
                ArticleEvents.ArticleDigg.class);
        if (articleDigg != null) {
            // The same answer id goes on both events, so the two reports point at one answer.
            articleDigg.ansid = ansId;
        }

        WendaEventReporter.report(BaseApplication.getInstance(), articleDigg, rtLikeEvent);
    }

    public static void reportCancelDigg(String ansId, String gdExtJson) {
        StatEventLabels.RtCancelLikeEvent rtCancelLikeEvent =
                gson.fromJson(gdExtJson,
                        StatEventLabels.RtCancelLikeEvent.class);
        if (rtCancelLikeEvent != null) {
            rtCancelLikeEvent.ansid = ansId;
        }

        ArticleEvents.ArticleCancelDigg articleCancelDigg = gson.fromJson(
                EventJsonUtils.getValue(gdExtJson, "v1"),
                ArticleEvents.ArticleCancelDigg.class);
        if (articleCancelDigg != null) {
            articleCancelDigg.ansid = ansId;
        }

        WendaEventReporter.report(BaseApplication.getInstance(), articleCancelDigg, rtCancelLikeEvent);
    }

    public static void reportFavorite(String position, String gdExtJson) {

        StatEventLabels.RtFavouriteEvent rtFavouriteEvent =
                gson.fromJson(gdExtJson,
                        StatEventLabels.RtFavouriteEvent.class);
        if (rtFavouriteEvent != null) {
            // The position goes to the new event's position field and to the v1 event's
            // mViewSection.
            rtFavouriteEvent.position = position;
        }

        ArticleEvents.ArticleFavorite articleFavorite = gson.fromJson(
                EventJsonUtils.getValue(gdExtJson, "v1"),
                ArticleEvents.ArticleFavorite.class);
        if (articleFavorite != null) {
            // The v1 favorite event stores the position as its view section.
            articleFavorite.mViewSection = position;
        }

        WendaEventReporter.report(BaseApplication.getInstance(), articleFavorite, rtFavouriteEvent);
    }

    public static void reportUnfavorite(String position, String gdExtJson) {
        StatEventLabels.RtUnfavouriteEvent rtUnfavouriteEvent =
                gson.fromJson(gdExtJson,
                        StatEventLabels.RtUnfavouriteEvent.class);
        if (rtUnfavouriteEvent != null) {
            // Unfavorite mirrors reportFavorite field for field.
            rtUnfavouriteEvent.position = position;
        }

        ArticleEvents.ArticleUnfavorite articleUnfavorite = gson.fromJson(
                EventJsonUtils.getValue(gdExtJson, "v1"),
                ArticleEvents.ArticleUnfavorite.class);
        if (articleUnfavorite != null) {
            articleUnfavorite.mViewSection = position;
        }

        WendaEventReporter.report(BaseApplication.getInstance(), articleUnfavorite, rtUnfavouriteEvent);
    }

    public static void reportStayTime(String gdExtJson, long stayTime) {

        StatEventLabels.StayPageEvent stayPageEvent = gson.fromJson(gdExtJson,
                StatEventLabels.StayPageEvent.class);
        if (stayPageEvent != null) {
            // The new event keeps stayTime as given.
            stayPageEvent.duration = stayTime;
        }

        ArticleEvents.ArticleDetailStay articleDetailStay = gson.fromJson(
                EventJsonUtils.getValue(gdExtJson, "v1"),
                ArticleEvents.ArticleDetailStay.class);
        if (articleDetailStay != null) {
            // Integer division by 1000 is used here. For example, 2500 becomes 2 and 999 becomes
            // 0.
            articleDetailStay.mStayTime = stayTime / 1000;
        }

        WendaEventReporter.report(BaseApplication.getInstance(), articleDetailStay, stayPageEvent);
    }

    public static void reportSubmit(String gdExtJson, Intent resultData) {
        // No event is sent when resultData is missing or gdExtJson is empty.
        if (resultData == null || TextUtils.isEmpty(gdExtJson)) {
            return;
        }
        String reportInput = resultData.getStringExtra("report_input_text");
        String selectOptions = resultData.getStringExtra("report_selected_options");

        JSONArray reasonArray = null;
        // The selected options must be a JSON array string. If parsing fails, the error is printed
        // and an empty array is used.
        if (!TextUtils.isEmpty(selectOptions)) {
            try {
                reasonArray = new JSONArray(selectOptions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (reasonArray == null) {
            reasonArray = new JSONArray();
        }

        // Typed text is added as the last element. For example, options ["1","3"] with text "spam"
        // give ["1","3","spam"], and no options with no text give "[]".
        if (!TextUtils.isEmpty(reportInput)) {
            reasonArray.put(reportInput);
        }

        reportSubmitReason(gdExtJson, reasonArray.toString());
    }

    /**
     * The same reason string is set on both events.
     */
    public static void reportSubmitReason(String gdExtJson, String reprotJson) {
        StatEventLabels.RtReportEvent rtReportEvent = gson.fromJson(gdExtJson,
                StatEventLabels.RtReportEvent.class);
        if (rtReportEvent != null) {
            rtReportEvent.reason = reprotJson;
        }

        ArticleEvents.ArticleReportSubmit articleReportSubmit =
                gson.fromJson(EventJsonUtils.getValue(gdExtJson, "v1"),
                        ArticleEvents.ArticleReportSubmit.class);
        if (articleReportSubmit != null) {
            articleReportSubmit.reason = reprotJson;
        }
        WendaEventReporter.report(BaseApplication.getInstance(), articleReportSubmit, rtReportEvent);
    }

    public static void reportDislike(String gdExtJson, List<DislikeItem> dislikeItems) {
        List<String> reasons = new ArrayList<>();
        // Items that are neither ReportReason nor DislikeOption are skipped. A reasonId of 4 and
        // an option type of 7 become "4,7", and an empty list becomes "None".
        for (DislikeItem item : dislikeItems) {
            if (item instanceof ReportReason) {
                reasons.add(String.valueOf(((ReportReason) item).reasonId));
            } else if (item instanceof DislikeConfig.DislikeOption) {
                reasons.add(String.valueOf(((DislikeConfig.DislikeOption) item).type));
            }
        }
        String reason = reasons.size() > 0 ? TextUtils.join(",", reasons) : "None";
        reportDislikeReason(gdExtJson, reason);
    }

    public static void reportDislikeReason(String gdExtJson, String reason) {
        StatEventLabels.RtDislikeEvent rtDislikeEvent = gson.fromJson(gdExtJson,
                StatEventLabels.RtDislikeEvent.class);
        if (rtDislikeEvent != null) {
            rtDislikeEvent.reason = reason;
        }

        ArticleEvents.ArticleHideDislike articleHideDislike = gson.fromJson(
                EventJsonUtils.getValue(gdExtJson, "v1"),
                ArticleEvents.ArticleHideDislike.class);
        if (articleHideDislike != null) {
            // The v1 event carries the reason string in mArticleDislikeReasons.
            articleHideDislike.mArticleDislikeReasons = reason;
        }
        WendaEventReporter.report(BaseApplication.getInstance(), articleHideDislike, rtDislikeEvent);
    }

    public static void reportShare(String gdExtJson, String shareType, String shareView) {
        StatEventLabels.RtShareToPlatformEvent rtShareToPlatformEvent = gson.fromJson(gdExtJson,
                StatEventLabels.RtShareToPlatformEvent.class);
        if (rtShareToPlatformEvent != null) {
            // The new event gets platform and position translated through the name maps, while the
            // v1 event keeps the raw shareType and shareView.
            rtShareToPlatformEvent.platform =
                    StatEventLabels.getMappedValue(StatEventLabels.RtShareToPlatformStatEvent.platformNameMap,
                            shareType);
            rtShareToPlatformEvent.position =
                    StatEventLabels.getMappedValue(StatEventLabels.RtShareToPlatformStatEvent.positionNameMap,
                            shareView);
        }

        ArticleEvents.ArticleShare articleShare = gson.fromJson(
                EventJsonUtils.getValue(gdExtJson, "v1"),
                ArticleEvents.ArticleShare.class);
        if (articleShare != null) {
            articleShare.mArticleShareType = shareType;
            articleShare.mShareView = shareView;
        }

        WendaEventReporter.report(BaseApplication.getInstance(), articleShare, rtShareToPlatformEvent);
    }

    public static void reportShareResult(String gdExtJson, String shareType, String shareView, String result) {
        StatEventLabels.RtShareToPlatformResultEvent rtShareToPlatformResultEvent = gson.fromJson(gdExtJson,
                StatEventLabels.RtShareToPlatformResultEvent.class);
        if (rtShareToPlatformResultEvent != null) {
            rtShareToPlatformResultEvent.platform =
                    StatEventLabels.getMappedValue(StatEventLabels.RtShareToPlatformStatEvent.platformNameMap,
                            shareType);
            rtShareToPlatformResultEvent.position =
                    StatEventLabels.getMappedValue(StatEventLabels.RtShareToPlatformStatEvent.positionNameMap,
                            shareView);
            // The result is copied unchanged to both events, next to the same mapped and raw share
            // fields as in reportShare.
            rtShareToPlatformResultEvent.result = result;
        }

        ArticleEvents.ArticleShareResult articleShareResult = gson.fromJson(
                EventJsonUtils.getValue(gdExtJson, "v1"),
                ArticleEvents.ArticleShareResult.class);
        if (articleShareResult != null) {
            articleShareResult.mArticleShareType = shareType;
            articleShareResult.mShareView = shareView;
            articleShareResult.result = result;
        }

        WendaEventReporter.report(BaseApplication.getInstance(), articleShareResult, rtShareToPlatformResultEvent);
    }

    public static void reportHomepageClick(Context context, String position) {
        // This event is built from scratch with no gd_ext_json. It is sent through EventReporter
        // with the caller's context instead of the application instance.
        StatEventLabels.SourceUserHomepageClickEvent event = new StatEventLabels.SourceUserHomepageClickEvent();
        event.position = position;
        EventReporter.report(context, event);
    }
}
