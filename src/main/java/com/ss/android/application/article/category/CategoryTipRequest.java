package com.ss.android.application.article.category;

/**
 * Asks the server for the refresh tip of one category and carries the answer back: whether the
 * request succeeded, the tip text (null when the server sent none), how long to show it, and the
 * text for the bottom tab.
 */
public class CategoryTipRequest {
    public final String category;
    public final String tab;
    // in milliseconds; 0 leaves min_behot_time out of the request
    public final long minBehotTime;

    public boolean success;
    public String tip;
    public long duration;
    public String tabTip;

    public CategoryTipRequest(String category, String tab, long minBehotTime) {
        this.category = category;
        this.tab = tab;
        this.minBehotTime = minBehotTime;
    }
}
