package com.ss.android.application.article.report;

import android.text.TextUtils;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.dislike.DislikeItem;

import java.util.ArrayList;
import java.util.List;

public class ReportDataManager {
    /**
     * Source of the per-target reason lists, captured once in the constructor.
     */
    private AppCore appSettings = null;


    /**
     * Lists rebuilt by the load methods and returned by the getters when no stored selection is
     * used. Each load clears its target list first, so a list already handed to a caller is
     * emptied and refilled in place by the next load into it.
     */
    private List<DislikeItem> articleReasons = new ArrayList<>();
    private List<DislikeItem> commentReasons = new ArrayList<>();
    private List<DislikeItem> userReasons = new ArrayList<>();

    /**
     * Selections copied in by the setters. The getters return these list objects themselves, so a
     * caller holding one sees later setter calls and reset.
     */
    private List<DislikeItem> selectedArticleReasons = new ArrayList<>();
    private List<DislikeItem> selectedCommentReasons = new ArrayList<>();
    private List<DislikeItem> selectedUserReasons = new ArrayList<>();
    private List<DislikeItem> selectedMediaReasons = new ArrayList<>();

    /**
     * Free-text feedback; null until a non-empty string is set, and null again after reset.
     */
    private String feedbackContent = null;

    /**
     * hasSelection is shared by the article, comment and media setters and by setFeedbackContent.
     * A setter call that passes a null list clears it, even if another kind of selection was made
     * before.
     */
    private Boolean hasSelection = false;
    private Boolean hasUserSelection = false;

    private static ReportDataManager instance = null;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards. The
     * public constructor can still create separate instances, which do not share this state.
     */
    public static ReportDataManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new ReportDataManager();
            return instance;
        }
    }

    public ReportDataManager() {
        appSettings = AppCore.getInstance();
    }

    /**
     * Copies each article reason from AppCore into a new ReportReason, so selection changes on the
     * copies do not touch AppCore's objects. Id 14 gets kind 2 and every other id kind 1; for
     * example, ids [3, 14] yield kinds [1, 2].
     */
    private void loadArticleReasons() {
        articleReasons.clear();
        List<ReportReason> baseReason = appSettings.getArticleReportReasons();
        for (int i = 0; i < baseReason.size(); i++) {
            ReportReason dislikeItem = new ReportReason();
            if (baseReason.get(i).reasonId == 14) {
                dislikeItem.reasonText = baseReason.get(i).reasonText;
                dislikeItem.reasonId = baseReason.get(i).reasonId;
                dislikeItem.setSelected(Boolean.valueOf(false));
                dislikeItem.setKind(2);
            } else {
                dislikeItem.reasonText = baseReason.get(i).reasonText;
                dislikeItem.reasonId = baseReason.get(i).reasonId;
                dislikeItem.setSelected(Boolean.valueOf(false));
                dislikeItem.setKind(1);
            }
            articleReasons.add(dislikeItem);
        }

        if (DisplaySettings.getInstance().showReportCopyRight.get()) {
            ReportReason copyRight = new ReportReason();
            copyRight.reasonText = AppCore.getInstance().getCopyrightReportText();
            copyRight.setKind(3);
            articleReasons.add(copyRight);
        }
    }

    /**
     * Same construction as loadArticleReasons, but built from AppCore's comment report reasons.
     */
    private void loadCommentReasons() {
        articleReasons.clear();
        List<ReportReason> baseReason = appSettings.getCommentReportReasons();
        for (int i = 0; i < baseReason.size(); i++) {
            ReportReason dislikeItem = new ReportReason();
            if (baseReason.get(i).reasonId == 14) {
                dislikeItem.reasonText = baseReason.get(i).reasonText;
                dislikeItem.reasonId = baseReason.get(i).reasonId;
                dislikeItem.setSelected(Boolean.valueOf(false));
                dislikeItem.setKind(2);
            } else {
                dislikeItem.reasonText = baseReason.get(i).reasonText;
                dislikeItem.reasonId = baseReason.get(i).reasonId;
                dislikeItem.setSelected(Boolean.valueOf(false));
                dislikeItem.setKind(1);
            }
            articleReasons.add(dislikeItem);
        }

        if (DisplaySettings.getInstance().showReportCopyRight.get()) {
            ReportReason copyRight = new ReportReason();
            copyRight.reasonText = AppCore.getInstance().getCopyrightReportText();
            copyRight.setKind(3);
            articleReasons.add(copyRight);
        }
    }

    /**
     * Same construction, built from AppCore's user report reasons.
     */
    private void loadUserReasons() {
        commentReasons.clear();
        List<ReportReason> baseReason = appSettings.getUserReportReasons();
        for (int i = 0; i < baseReason.size(); i++) {
            ReportReason dislikeItem = new ReportReason();
            if (baseReason.get(i).reasonId == 14) {
                dislikeItem.reasonText = baseReason.get(i).reasonText;
                dislikeItem.reasonId = baseReason.get(i).reasonId;
                dislikeItem.setSelected(Boolean.valueOf(false));
                dislikeItem.setKind(2);
            } else {
                dislikeItem.reasonText = baseReason.get(i).reasonText;
                dislikeItem.reasonId = baseReason.get(i).reasonId;
                dislikeItem.setSelected(Boolean.valueOf(false));
                dislikeItem.setKind(1);
            }
            commentReasons.add(dislikeItem);
        }

        if (DisplaySettings.getInstance().showReportCopyRight.get()) {
            ReportReason copyRight = new ReportReason();
            copyRight.reasonText = AppCore.getInstance().getCopyrightReportText();
            copyRight.setKind(3);
            commentReasons.add(copyRight);
        }
    }

    /**
     * Same construction, built from AppCore's media report reasons.
     */
    private void loadMediaReasons() {
        userReasons.clear();
        List<ReportReason> baseReason = appSettings.getMediaReportReasons();
        for (int i = 0; i < baseReason.size(); i++) {
            ReportReason dislikeItem = new ReportReason();
            if (baseReason.get(i).reasonId == 14) {
                dislikeItem.reasonText = baseReason.get(i).reasonText;
                dislikeItem.reasonId = baseReason.get(i).reasonId;
                dislikeItem.setSelected(Boolean.valueOf(false));
                dislikeItem.setKind(2);
            } else {
                dislikeItem.reasonText = baseReason.get(i).reasonText;
                dislikeItem.reasonId = baseReason.get(i).reasonId;
                dislikeItem.setSelected(Boolean.valueOf(false));
                dislikeItem.setKind(1);
            }
            userReasons.add(dislikeItem);
        }

        if (DisplaySettings.getInstance().showReportCopyRight.get()) {
            ReportReason copyRight = new ReportReason();
            copyRight.reasonText = AppCore.getInstance().getCopyrightReportText();
            copyRight.setKind(3);
            userReasons.add(copyRight);
        }
    }

    /**
     * Clears the displayed lists as well as the selections. Because the getters hand out these
     * same list objects, a caller still holding one sees it emptied.
     */
    public void reset() {
        selectedCommentReasons.clear();
        selectedArticleReasons.clear();
        articleReasons.clear();

        selectedUserReasons.clear();
        commentReasons.clear();

        selectedMediaReasons.clear();
        userReasons.clear();

        hasSelection = false;
        hasUserSelection = false;

        feedbackContent = null;
    }

    /**
     * A null list clears hasSelection and leaves the stored selection untouched. A non-null list
     * replaces the stored selection with its elements; the list is copied, but the item objects
     * are shared with the caller.
     */
    public void setSelectedArticleReasons(List<DislikeItem> reasonList) {
        if (reasonList != null && reasonList.size() >= 0) {
            hasSelection = true;
            selectedArticleReasons.clear();
            selectedArticleReasons.addAll(reasonList);
        } else {
            hasSelection = false;
        }
    }

    public void setSelectedCommentReasons(List<DislikeItem> reasonList) {
        if (reasonList != null && reasonList.size() >= 0) {
            hasSelection = true;
            selectedCommentReasons.clear();
            selectedCommentReasons.addAll(reasonList);
        } else {
            hasSelection = false;
        }
    }

    /**
     * Null or empty text is ignored and leaves both the stored text and hasSelection unchanged.
     * Otherwise the flag is raised and a new String with the same characters is stored.
     */
    public void setFeedbackContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            hasSelection = true;
            feedbackContent = String.copyValueOf(content.toCharArray());
        }
    }

    public String getFeedbackContent() {
        return feedbackContent;
    }

    public void setSelectedMediaReasons(List<DislikeItem> reasonList) {
        if (reasonList != null && reasonList.size() >= 0) {
            hasSelection = true;
            selectedMediaReasons.clear();
            selectedMediaReasons.addAll(reasonList);
        } else {
            hasSelection = false;
        }
    }

    /**
     * Uses its own hasUserSelection flag, so user selections never change hasSelection.
     */
    public void setSelectedUserReasons(List<DislikeItem> reasonList) {
        if (reasonList != null && reasonList.size() >= 0) {
            hasUserSelection = true;
            selectedUserReasons.clear();
            selectedUserReasons.addAll(reasonList);
        } else {
            hasUserSelection = false;
        }
    }

    /**
     * With withSelection false, or with no stored media selection, the list is rebuilt from
     * AppCore with every item unselected and then returned. Otherwise the stored selection is
     * returned as is. For example, after setSelectedMediaReasons is given two items, a true
     * argument returns those two, while false rebuilds the list.
     */
    public List<DislikeItem> getSelectedMediaReasons(boolean withSelection) {
        if (!withSelection || selectedMediaReasons == null || selectedMediaReasons.size() <= 0) {
            loadMediaReasons();
            return userReasons;
        } else {
            return selectedMediaReasons;
        }
    }

    /**
     * Same choice for articles: an empty stored selection counts as none and falls back to a fresh
     * list.
     */
    public List<DislikeItem> getArticleReasons(boolean withSelection) {
        if (!withSelection || selectedArticleReasons == null || selectedArticleReasons.size() <= 0) {
            loadArticleReasons();
            return articleReasons;
        } else {
            return selectedArticleReasons;
        }
    }

    /**
     * Same choice for comments, using the comment load.
     */
    public List<DislikeItem> getCommentReasons(boolean withSelection) {
        if (!withSelection || selectedCommentReasons == null || selectedCommentReasons.size() <= 0) {
            loadCommentReasons();
            return articleReasons;
        } else {
            return selectedCommentReasons;
        }
    }

    /**
     * Same choice for users, using the user load.
     */
    public List<DislikeItem> getUserReasons(boolean withSelection) {
        if (!withSelection || selectedUserReasons == null || selectedUserReasons.size() <= 0) {
            loadUserReasons();
            return commentReasons;
        } else {
            return selectedUserReasons;
        }
    }

    /**
     * Returns the stored selection directly, without the fallback, so the list may be empty.
     */
    public List<DislikeItem> getSelectedArticleReasons() {
        return selectedArticleReasons;
    }

    /**
     * Returns null for a null or empty input rather than an empty list. It skips items that are
     * not ReportReason, so a non-empty input holding only other DislikeItem types yields an empty
     * list. For example, [ReportReason id 3, another item, ReportReason id 7] gives [3, 7].
     */
    public static List<Integer> extractReasonIds(List<DislikeItem> dislikeReasons) {
        List<Integer> reasonIds = null;
        if (dislikeReasons != null && dislikeReasons.size() > 0) {
            reasonIds = new ArrayList<>();
            for (DislikeItem item : dislikeReasons) {
                if (item instanceof ReportReason) {
                    reasonIds.add(((ReportReason) item).reasonId);
                }
            }
        }
        return reasonIds;
    }

    /**
     * Returns the flag shared by the article, comment and media setters and by setFeedbackContent.
     */
    public Boolean hasSelection() {
        return hasSelection;
    }
}
