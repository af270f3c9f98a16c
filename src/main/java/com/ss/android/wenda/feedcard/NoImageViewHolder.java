/*
 * Feed card holder with no image area; the base class fills every view, so bindQa has nothing to
 * add.
 */
package com.ss.android.wenda.feedcard;

import android.view.View;

import com.ss.android.application.article.feed.ArticleListAdapter.CellActionListener;
import com.ss.android.wenda.model.FeedBuzzQA;

public class NoImageViewHolder extends BuzzQaViewHolder {
    public NoImageViewHolder(View itemView, CellActionListener feedCallback) {
        super(itemView, feedCallback);
    }

    @Override
    public void bindQa(FeedBuzzQA qa) {
    }
}
