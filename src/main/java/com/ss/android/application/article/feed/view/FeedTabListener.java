package com.ss.android.application.article.feed.view;

/**
 * Told by FeedTabLayout when a tab is clicked: the newly selected tab, the one it replaces, or a
 * click on the tab already selected; and when a tab is first touched.
 */
public interface FeedTabListener {
    void onTabSelected(FeedTab tab);

    void onTabUnselected(FeedTab tab);

    void onTabReselected(FeedTab tab);

    /**
     * A finger went down on the tab, before any click.
     */
    void onTabDown(FeedTab tab);
}
