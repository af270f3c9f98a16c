/*
 * Feed item callbacks: whether an item shows, its clicks, and loading state.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.feed.FeedView;

public interface FeedItemListener {
    boolean shouldShow(FeedView item);
    void onItemClicked(FeedView item);
    boolean isLoading();
}
