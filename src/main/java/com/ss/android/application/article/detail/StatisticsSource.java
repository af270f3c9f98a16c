/*
 * A comment action listener that also supplies statistic events: one chosen by whether the detail
 * label applies, and one with the source parameters.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.framework.statistic.event.ObservableEvent;

public interface StatisticsSource extends CommentActionListener {
    ObservableEvent getStatisticEvent(boolean isDetailLabel);
    ObservableEvent getSourceParam();
}
