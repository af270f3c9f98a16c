package com.ss.android.application.article.feed.view;

/**
 * Told by FeedTabLayout when a tab is clicked: the newly selected tab, the one it replaces, or a
 * click on the tab already selected.
 */
public interface FeedTabListener {
    void onTabSelected(FeedTab tab);

    void onTabUnselected(FeedTab tab);

    void onTabReselected(FeedTab tab);
}
