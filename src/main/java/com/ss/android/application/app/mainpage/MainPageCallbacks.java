package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.detail.StatisticsSource;

/**
 * Combines the report, container, pull-refresh, feed item and statistics source callbacks.
 */
public interface MainPageCallbacks extends ReportListener, ContainerProvider,
        PullRefreshListener, FeedItemListener, StatisticsSource {

}
