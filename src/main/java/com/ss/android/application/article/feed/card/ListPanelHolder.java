/*
 * Feed card that shows a web-rendered panel by handing all of its work to a PanelViewHolder. The
 * helper is created the first time views are bound and is reused after that, data binding is
 * forwarded to it, and it also serves as the card's impression tracker.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.statistic.params.EventParams;

import java.util.concurrent.atomic.AtomicBoolean;

public class ListPanelHolder extends BaseFeedCard {

    private PanelViewHolder panel;

    public ListPanelHolder(ViewGroup container, Context ctx, ArticleListAdapter feed, ArticleListAdapter.CellActionListener callback,
                           EventParams eventHelper) {
        super(container, ctx, feed, callback, eventHelper);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.list_panel_item;
    }

    @Override
    protected void bindViews(View view) {
        // One PanelViewHolder, and so one WebView, is kept per card and is rebound to each newly
        // inflated view.
        if (panel == null) {
            panel = new PanelViewHolder(context);
        }
        panel.bindView(view);
    }


    @Override
    public void bindData(CellRef cell, int listType, AtomicBoolean needRefresh) {
        // A bind before bindViews has created the panel is skipped.
        if (panel != null) {
            panel.bindCell(cell, feed, feedCallback);
        }
    }

    @Override
    public Impression getImpressionTracker() {
        return panel;
    }
}
