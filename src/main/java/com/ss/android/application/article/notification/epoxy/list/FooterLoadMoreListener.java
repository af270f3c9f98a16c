package com.ss.android.application.article.notification.epoxy.list;

/**
 * Told by a list footer in the loading state that the next page is wanted.
 */
public interface FooterLoadMoreListener {
    void loadMore();
}
