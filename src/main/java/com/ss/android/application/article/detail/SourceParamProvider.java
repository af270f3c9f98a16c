package com.ss.android.application.article.detail;

import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.framework.statistic.event.ObservableEvent;

/**
 * A tab page that gives the statistics source of its events and takes the comment the user
 * writes from the bottom bar.
 */
public interface SourceParamProvider {
    ObservableEvent getSourceParam();

    ObservableEvent getStatisticEvent(boolean isTab);

    void handleComment(CommentItem item);

    void handleCommentCleared();
}
