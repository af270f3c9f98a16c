/*
 * Feed card cell that inflates the fantasy card layout and hands binding, lifecycle calls and
 * impression tracking to one FantasyCardViewHolder. The holder is created on the first bindViews
 * and reused for later views, so bindViews must run before bindData.
 */
package com.ss.android.application.fantasy.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.card.BaseFeedCard;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.statistic.params.EventParams;

import java.util.concurrent.atomic.AtomicBoolean;

public class FantasyCardCell extends BaseFeedCard
        implements ArticleListAdapter.Resumable, ArticleListAdapter.RecyclableHolder {

    private FantasyCardViewHolder holder;

    public FantasyCardCell(ViewGroup root, Context context, ArticleListAdapter adapter, ArticleListAdapter.CellActionListener listener, EventParams eventParams) {
        super(root, context, adapter, listener, eventParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fantasy_card;
    }

    @Override
    protected void bindViews(View v) {
        // Created once per cell; later calls only rebind it to the new view.
        if (holder == null) {
            holder = new FantasyCardViewHolder(context);
        }
        holder.bindView(v);
    }

    @Override
    public void bindData(CellRef item, int position, AtomicBoolean refreshing) {
        // Throws NullPointerException if bindViews has not run.
        holder.bindItem(item, position);
    }

    @Override
    public void recycle() {
        // Lifecycle calls are skipped when no view has been bound yet.
        if (holder != null) {
            holder.recycle();
        }
    }

    @Override
    public void unbind() {
        if (holder != null) {
            holder.unbind();
        }
    }

    @Override
    public void resume() {
        if (holder != null) {
            holder.resume();
        }
    }

    @Override
    public Impression getImpressionTracker() {
        // Null until bindViews has run.
        return holder;
    }
}
