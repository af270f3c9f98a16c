/*
 * Opens one report dialog at a time for a comment, an article or a user, and holds the statistics
 * events for a submission until they are sent. Callers set the four checkbox flags first; each
 * show method passes them into the new ReportDialog, then clears them and may reset
 * ReportDataManager, so the flags apply to exactly one dialog. The dialog is kept only through a
 * WeakReference, and this manager registers as its dismiss listener to drop that reference.
 * prepareReportEvent or prepareDislikeEvent builds an event pair from the chosen reasons,
 * sendPendingEvents reports and clears it, and opening a dialog discards any pair not yet sent.
 */
package com.ss.android.application.article.report;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.social.AccountInfo;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReportDialogManager implements DialogInterface.OnDismissListener {

    private static ReportDialogManager instance;
    /**
     * Weak, so this static singleton does not keep a dialog alive after the UI lets go of it; null
     * when no dialog is tracked.
     */
    private WeakReference<ReportDialog> dialogRef;
    // 在举报对话框调用前，记录举报的理由
    private boolean reasonChecked = false;
    /**
     * Together with reasonChecked, decides in resetReportState whether ReportDataManager keeps its
     * data when a dialog opens.
     */
    private boolean otherReasonChecked = false;
    /**
     * notInterestedChecked and blockChecked are handed to the next dialog's setUseNewIdInfo and
     * setShowTitleBar respectively, and are cleared once that dialog is shown.
     */
    private boolean notInterestedChecked = false;
    private boolean blockChecked = false;

    private BaseEvent pendingEventBase; // 相关的被举报的内容数据
    /**
     * Built by the same prepare call as pendingEventBase; the two are set together and cleared
     * together.
     */
    private StatEventLabels.RtReportStatEvent pendingLogEvent;

    /**
     * Private, so getInstance is the way other classes obtain the manager.
     */
    private ReportDialogManager() {
    }

    public static ReportDialogManager getInstance() {
        if (instance == null) {
            instance = new ReportDialogManager();
        }
        return instance;
    }

    /**
     * These setters must run before a show method; the values are read by showDialog and cleared
     * right after it.
     */
    public void setReasonChecked(boolean checked) {
        this.reasonChecked = checked;
    }

    public void setOtherReasonChecked(boolean checked) {
        this.otherReasonChecked = checked;
    }

    public void setBlockChecked(boolean checked) {
        blockChecked = checked;
    }

    public void setNotInterestedChecked(boolean checked) {
        notInterestedChecked = checked;
    }

    /**
     * Resets ReportDataManager unless both otherReasonChecked and reasonChecked are true, then
     * clears those two flags. For example, reasonChecked true with otherReasonChecked false resets
     * the data, while both true keeps the selections and the feedback text.
     */
    private void resetReportState() {
        if (!otherReasonChecked || !reasonChecked) {
            ReportDataManager.getInstance().reset();
        }
        reasonChecked = false;
        otherReasonChecked = false;
    }

    /**
     * Does nothing if either the comment or the activity is null, and then the flags set
     * beforehand stay set for the next call.
     */
    public void showCommentDialog(Activity activity, CommentItem commentItem,
                                  String viewSection,
                                  ReportDialog.ReportListener reportListener,
                                  StatisticsSource eventSource, EventParams mEventParams) {
        if (commentItem == null || activity == null) {
            return;
        }
        // Dismisses a still-showing earlier dialog first, so only one report dialog is on screen.
        // Whenever that dialog's dismiss callback reaches onDismiss, its identity check keeps it
        // from clearing the reference set below.
        if (this.dialogRef != null && this.dialogRef.get() != null) {
            ReportDialog oldDialog = this.dialogRef.get();
            if (oldDialog != null) {
                if (oldDialog.isShowing()) {
                    oldDialog.dismiss();
                }
            }
        }

        // The intent carries the comment and the view section into the dialog, and the dialog
        // reports its dismissal back to this manager.
        Intent intent = ReportDialog.buildCommentIntent(commentItem, viewSection);
        ReportDialog reportDialog = new ReportDialog(activity, intent, mEventParams);
        reportDialog.setReportListener(reportListener);
        reportDialog.setEventSource(eventSource);
        reportDialog.setOnDismissListener(this);
        reportDialog.setUseNewIdInfo(notInterestedChecked);
        reportDialog.setShowTitleBar(blockChecked);
        // showDialog reads the flags before they are cleared below, so this order matters.
        // Resetting first would pass false for every flag and could empty ReportDataManager before
        // the dialog is shown.
        reportDialog.showDialog(otherReasonChecked, reasonChecked);
        this.dialogRef = new WeakReference<>(reportDialog);
        // Clearing pending events here means an event prepared for an earlier dialog but not yet
        // sent is dropped once a new dialog opens.
        this.resetReportState();
        this.clearPendingEvents();
        notInterestedChecked = false;
        blockChecked = false;
    }

    /**
     * Opens the article dialog with type 0, which is forwarded to buildArticleIntent.
     */
    public void showArticleDialog(Activity activity, Article article, String viewSection,
                                  ReportDialog.ReportListener reportListener,
                                  StatisticsSource eventSource, EventParams mEventParams) {
        showArticleDialogWithType(activity, 0, article, viewSection, reportListener, eventSource, mEventParams);
    }

    /**
     * Same flow as showCommentDialog, with type forwarded to buildArticleIntent.
     */
    public void showArticleDialogWithType(Activity activity, int type, Article article, String viewSection,
                                          ReportDialog.ReportListener reportListener,
                                          StatisticsSource eventSource, EventParams mEventParams) {
        if (article == null || activity == null) {
            return;
        }
        if (this.dialogRef != null && this.dialogRef.get() != null) {
            ReportDialog oldDialog = this.dialogRef.get();
            if (oldDialog != null) {
                if (oldDialog.isShowing()) {
                    oldDialog.dismiss();
                }
            }
        }

        Intent intent = ReportDialog.buildArticleIntent(type, article, viewSection);
        ReportDialog reportDialog = new ReportDialog(activity, intent, mEventParams);
        reportDialog.setReportListener(reportListener);
        reportDialog.setEventSource(eventSource);
        reportDialog.setOnDismissListener(this);
        reportDialog.setUseNewIdInfo(notInterestedChecked);
        reportDialog.setShowTitleBar(blockChecked);
        reportDialog.showDialog(otherReasonChecked, reasonChecked);
        this.dialogRef = new WeakReference<>(reportDialog);
        this.resetReportState();
        this.clearPendingEvents();
        notInterestedChecked = false;
        blockChecked = false;
    }

    /**
     * Same flow, for reporting a user account.
     */
    public void showUserDialog(Activity activity, AccountInfo accountInfo, String viewSection,
                               ReportDialog.ReportListener reportListener,
                               StatisticsSource eventSource, EventParams mEventParams) {
        if (accountInfo == null || activity == null) {
            return;
        }
        if (this.dialogRef != null && this.dialogRef.get() != null) {
            ReportDialog oldDialog = this.dialogRef.get();
            if (oldDialog != null) {
                if (oldDialog.isShowing()) {
                    oldDialog.dismiss();
                }
            }
        }

        Intent intent = ReportDialog.buildUserIntent(accountInfo, viewSection);
        ReportDialog reportDialog = new ReportDialog(activity, intent, mEventParams);
        reportDialog.setReportListener(reportListener);
        reportDialog.setEventSource(eventSource);
        reportDialog.setOnDismissListener(this);
        reportDialog.setUseNewIdInfo(notInterestedChecked);
        reportDialog.setShowTitleBar(blockChecked);
        reportDialog.showDialog(otherReasonChecked, reasonChecked);
        this.dialogRef = new WeakReference<>(reportDialog);
        this.resetReportState();
        this.clearPendingEvents();
        notInterestedChecked = false;
        blockChecked = false;
    }

    /**
     * Builds and stores, but does not send, the event pair for a submitted report. A null article,
     * or a type other than 0, 1 or 2, leaves the pending pair as it was. Reason ids are joined
     * with commas, so ids [3, 7] give "3,7", while a null, empty or id-less list gives "None".
     */
    public void prepareReportEvent(Article article, EventParams mEventParams, int type,
                                   List<DislikeItem> dislikeReasons, long commentId,
                                   String viewSection, ArticleEvents.LogPbEvent logPbEvent) {
        if (article != null) {
            StatEventLabels.RtReportStatEvent logEvent = null;
            ArticleEvents.ArticleReportBase eventBase = null;
            List<Integer> reasonIds = ReportDataManager.extractReasonIds(dislikeReasons);

            String reasons = "None";
            if (reasonIds != null && reasonIds.size() > 0) {
                reasons = TextUtils.join(",", reasonIds);
            }
            // Type 0 is an article report, 1 a comment report and 2 a user report, matching the
            // report type strings set below.
            switch (type) {
                case 0:
                    ArticleEvents.ArticleReportSubmitV2 articleReport = new ArticleEvents.ArticleReportSubmitV2();
                    eventBase = articleReport;
                    articleReport.combineEvent(article.toStatItem());
                    articleReport.mViewSection = viewSection;
                    articleReport.mReportReasons = reasons;
                    articleReport.mReportType = "article";
                    articleReport.combineEvent(logPbEvent);

                    EventParams2.setItemInfo(mEventParams, article);
                    logEvent = articleReport.toReportEvent(mEventParams);
                    break;
                case 1:
                    // The constructor argument is 1 when a comment id is present (greater than 0)
                    // and 0 otherwise; for example, commentId 0 gives 0.
                    ArticleEvents.CommentReportSubmit commentReport = new ArticleEvents.CommentReportSubmit(commentId > 0 ? 1 : 0);
                    eventBase = commentReport;
                    commentReport.combineEvent(article.toStatItem());
                    commentReport.mViewSection = viewSection;
                    commentReport.mReportResons = reasons;
                    commentReport.mReportType = "comment";
                    commentReport.combineEvent(logPbEvent);

                    EventParams2.setItemInfo(mEventParams, article);
                    logEvent = commentReport.toV3Event(mEventParams);
                    break;
                // The user case does not merge the article's stat item. It reads the media and
                // user ids from mEventParams instead, so mEventParams must be non-null for this
                // type.
                case 2:
                    ArticleEvents.ArticleReportSubmitV2 ownerReport = new ArticleEvents.ArticleReportSubmitV2();
                    eventBase = ownerReport;
                    ownerReport.mViewSection = viewSection;
                    ownerReport.mReportReasons = reasons;
                    ownerReport.mReportType = "user";
                    ownerReport.mMediaId = String.valueOf(mEventParams.getParam("media_id", 2));
                    ownerReport.mUserId = String.valueOf(mEventParams.getParam("user_id", 2));
                    ownerReport.combineEvent(logPbEvent);

                    logEvent = ownerReport.toUserReportEvent(mEventParams);
                    break;
                default:
                    return;
            }
            // Overwrites any pair prepared earlier that has not yet been sent.
            pendingLogEvent = logEvent;
            pendingEventBase = eventBase;
        }
    }

    /**
     * Reports each non-null pending event with the given context, then clears both, so a second
     * call sends nothing until another prepare call.
     */
    public void sendPendingEvents(Context context) {
        if (pendingEventBase != null) {
            EventReporter.report(context, pendingEventBase);
        }
        if (pendingLogEvent != null) {
            EventReporter.report(context, pendingLogEvent);
        }
        pendingLogEvent = null;
        pendingEventBase = null;
    }

    /**
     * Same structure and type codes as prepareReportEvent, but builds the reason-submit event
     * classes and stores the joined ids in the other-reasons field.
     */
    public void prepareDislikeEvent(Article article, int type, long commentId,
                                    List<DislikeItem> dislikeReasons,
                                    ArticleEvents.LogPbEvent logPbEvent,
                                    String viewSection, EventParams mEventParams) {
        if (article != null) {
            List<Integer> reasonIds = ReportDataManager.extractReasonIds(dislikeReasons);
            StatEventLabels.RtReportStatEvent logEvent = null;
            ArticleEvents.ArticleReportBase eventBase = null;
            String reasons = "None";
            if (reasonIds != null && reasonIds.size() > 0) {
                reasons = TextUtils.join(",", reasonIds);
            }
            switch (type) {
                case 0:
                    ArticleEvents.ArticleReportReasonSubmit reasonReport = new ArticleEvents.ArticleReportReasonSubmit();
                    eventBase = reasonReport;
                    reasonReport.combineEvent(article.toStatItem());
                    reasonReport.mViewSection = viewSection;
                    reasonReport.mOtherReasons = reasons;
                    reasonReport.mReportType = "article";
                    reasonReport.combineEvent(logPbEvent);

                    EventParams2.setItemInfo(mEventParams, article);
                    logEvent = reasonReport.toReportEvent(mEventParams);
                    break;
                case 1:
                    ArticleEvents.CommentReportReasonSubmit commentReport = new ArticleEvents.CommentReportReasonSubmit(commentId > 0 ? 1 : 0);
                    eventBase = commentReport;
                    commentReport.combineEvent(article.toStatItem());
                    commentReport.mViewSection = viewSection;
                    commentReport.mOtherReasons = reasons;
                    commentReport.mReportType = "comment";
                    commentReport.combineEvent(logPbEvent);

                    EventParams2.setItemInfo(mEventParams, article);
                    logEvent = commentReport.toV3Event(mEventParams);
                    break;
                case 2:
                    ArticleEvents.ArticleReportReasonSubmit ownerReport = new ArticleEvents.ArticleReportReasonSubmit();
                    eventBase = ownerReport;
                    ownerReport.mViewSection = viewSection;
                    ownerReport.mOtherReasons = reasons;
                    ownerReport.mReportType = "user";
                    ownerReport.mMediaId = String.valueOf(mEventParams.getParam("media_id", 2));
                    ownerReport.mUserId = String.valueOf(mEventParams.getParam("user_id", 2));
                    ownerReport.combineEvent(logPbEvent);

                    logEvent = ownerReport.toUserReportEvent(mEventParams);
                    break;
                default:
                    return;
            }
            pendingEventBase = eventBase;
            pendingLogEvent = logEvent;
        }
    }

    /**
     * Called by every show method once the new dialog is shown.
     */
    public void clearPendingEvents() {
        pendingEventBase = null;
        pendingLogEvent = null;
    }

    /**
     * Returns null before any dialog is shown, after the tracked dialog is dismissed, or once it
     * has been garbage-collected.
     */
    public ReportDialog getDialog() {
        return dialogRef != null ? dialogRef.get() : null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the currently tracked dialog clears the reference; a late callback from a replaced
        // dialog leaves the newer reference intact.
        if (dialogRef != null && dialogRef.get() == dialog) {
            dialogRef.clear();
            dialogRef = null;
        }
    }
}
