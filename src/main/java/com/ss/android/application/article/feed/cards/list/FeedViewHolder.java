/*
 * Bare holder wrapping a view with nothing to bind; FeedAdapter uses it for the footer row.
 */
package com.ss.android.application.article.feed.cards.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FeedViewHolder extends RecyclerView.ViewHolder {
    public FeedViewHolder(View view) {
        super(view);
    }
}
