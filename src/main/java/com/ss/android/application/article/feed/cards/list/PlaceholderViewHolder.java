package com.ss.android.application.article.feed.cards.list;

import android.support.v7.widget.RecyclerView;

/**
 * Holder with no view of its own. onBind is an empty hook that the adapter calls.
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    protected PlaceholderViewHolder() {
        super(null);
    }

    public void onBind() {
    }
}
