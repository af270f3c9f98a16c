/*
 * Pairs an integer view type with the FeedItemCard subclass that FeedViewFactory builds for it;
 * both fields are public and mutable.
 */
package com.ss.android.application.article.feed.item;

import com.ss.android.application.article.feed.FeedItemCard;

/**
 * Entry type for view type
 */
public class ViewTypeEntry {
    public int viewType;
    public Class<? extends FeedItemCard> holderClass;

    public ViewTypeEntry(int viewType, Class<? extends FeedItemCard> holderClass) {
        this.viewType = viewType;
        this.holderClass = holderClass;
    }
}
