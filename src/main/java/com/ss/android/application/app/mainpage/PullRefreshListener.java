package com.ss.android.application.app.mainpage;

/**
 * Shows or ends the refreshing state of the feed tab while a feed refreshes.
 */
interface PullRefreshListener {
    void setTabRefreshing(boolean refreshing);
}
