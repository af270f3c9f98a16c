/*
 * Ties one tab's position, item view and TabState to its FeedTabLayout, which creates it in
 * addTab.
 */
package com.ss.android.application.article.feed.view;

public class FeedTab {
    private int position;
    private FeedTabLayout tabLayout;
    private FeedTabItemView itemView;
    private TabState indicator;

    public FeedTab(FeedTabLayout tabLayout, FeedTabItemView view, int position) {
        this.tabLayout = tabLayout;
        this.itemView = view;
        this.position = position;
    }

    public FeedTabItemView getItemView() {
        return itemView;
    }

    public void setIndicator(TabState state) {
        indicator = state;
    }

    public TabState getIndicator() {
        return indicator;
    }

    /**
     * Selection goes through the layout's click handler, so the same callbacks fire as for a tap,
     * and nothing happens when no listener is set.
     */
    public void select() {
        tabLayout.onClick(itemView);
    }

    public int getPosition() {
        return position;
    }
}
