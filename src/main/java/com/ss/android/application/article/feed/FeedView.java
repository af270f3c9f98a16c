/*
 * Callbacks a feed screen exposes: show content, toggle refreshing, load more and report its
 * current category.
 */
package com.ss.android.application.article.feed;

import com.ss.android.application.article.category.CategoryItem;

public interface FeedView {

    void showContent();

    void setRefreshing(boolean isRefreshing);

    void loadMore();

    CategoryItem getCurrentCategory();
}
