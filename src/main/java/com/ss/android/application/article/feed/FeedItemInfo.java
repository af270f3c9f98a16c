/*
 * Contract for a feed entry that reports a view type code and a title.
 */
package com.ss.android.application.article.feed;

public interface FeedItemInfo {
    int getViewType();

    String getTitle();
}
