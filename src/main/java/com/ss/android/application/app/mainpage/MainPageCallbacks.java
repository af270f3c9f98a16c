package com.ss.android.application.app.mainpage;

import android.support.v4.app.Fragment;

import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.feed.listener.FeedListener;
import com.ss.android.framework.statistic.event.ObservableEvent;

/**
 * Combines the report, container, pull-refresh, feed item and statistics source callbacks.
 */
public interface MainPageCallbacks extends ReportListener, ContainerProvider,
        PullRefreshListener, FeedItemListener, StatisticsSource {

    /** Tells the feeds that an article's value changed (key, new value, extra). */
    void onArticleUpdated(String key, String value, String extra);

    boolean registerFeedListener(FeedListener listener);

    void unregisterFeedListener(FeedListener listener);

    /** The page of the tab that is shown. */
    Fragment getCurrentTabFragment();

    boolean isMainPage();

    /** A comment written in the bottom panel, for the page shown. */
    void handleComment(CommentItem item);

    void handleCommentCleared();

    void hideFloatingVideo();

    void setCommentPanelShown(boolean shown);

    /** The video playing now goes on in the page that opens next. */
    void setVideoContinue(boolean videoContinue);
}
