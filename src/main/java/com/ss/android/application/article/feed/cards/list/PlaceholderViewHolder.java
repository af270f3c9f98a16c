package com.ss.android.application.article.feed.cards.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a row with nothing to bind. onBind is an empty hook that the adapter calls.
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    protected PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind() {
    }
}
