/*
 * Holds one trending-word row's container and text views, looked up once when the row is created;
 * TrendingAdapter sets the text and attaches the tap listener to the container.
 */
package com.ss.android.application.app.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;

class TrendingViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout container;
    public TextView textView;

    public TrendingViewHolder(Context context, View root) {
        super(root);
        container = (LinearLayout) root.findViewById(R.id.search_trending_word_item);
        textView = (TextView) root.findViewById(R.id.search_trending_word_text);
    }
}
