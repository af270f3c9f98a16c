/*
 * Base of the feed cards. The constructor inflates the layout from getLayoutId, wraps it in a
 * CardViewHolder and then calls bindViews, so subclasses get their views before any bindData. The
 * holder forwards the adapter's recycle, unbind and resume calls to the card when the card
 * implements the matching interface.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.statistic.params.EventParams;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The structure base class, it just provides basic structure.
 */
public abstract class BaseFeedCard {
    protected Context context;
    protected ArticleListAdapter.CellActionListener feedCallback;
    protected ArticleListAdapter feed;
    private RecyclerView.ViewHolder viewHolder;
    protected View itemView;

    /**
     * getLayoutId and bindViews run inside this constructor, before the subclass's field
     * initializers and constructor body, so they must not rely on subclass fields. A layout id of
     * zero or less leaves itemView null.
     */
    public BaseFeedCard(ViewGroup parent, Context context, ArticleListAdapter articleListAdapter,
                        ArticleListAdapter.CellActionListener feedCallback, EventParams statisticParams) {
        this.context = context;
        this.feedCallback = feedCallback;
        this.feed = articleListAdapter;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (getLayoutId() > 0) {
            this.itemView = layoutInflater.inflate(getLayoutId(), parent, false);
        }

        viewHolder = new CardViewHolder(itemView, this);

        bindViews(itemView);
    }

    public RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The default is no impression tracker; subclasses override this to supply one.
     */
    public Impression getImpressionTracker() {
        return null;
    }

    /**
     * @return the key view of this card, or null if it has none.
     */
    public View getPinView() {
        return null;
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View itemView);

    public abstract void bindData(CellRef article, int position, AtomicBoolean visibleFlag);

    /**
     * CardViewHolder dispatches the holder callbacks to its card.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder
            implements ArticleListAdapter.Resumable, ArticleListAdapter.RecyclableHolder  {
        private BaseFeedCard card;

        public CardViewHolder(View itemView, BaseFeedCard card) {
            super(itemView);
            this.card = card;
        }

        public BaseFeedCard getCard() {
            return card;
        }

        @Override
        public void recycle() {
            // A card that lacks the interface simply ignores the call; the same holds for unbind
            // and resume.
            if (card instanceof ArticleListAdapter.RecyclableHolder) {
                ((ArticleListAdapter.RecyclableHolder) card).recycle();
            }
        }

        @Override
        public void unbind() {
            if (card instanceof ArticleListAdapter.RecyclableHolder) {
                ((ArticleListAdapter.RecyclableHolder) card).unbind();
            }
        }

        @Override
        public void resume() {
            if (card instanceof ArticleListAdapter.Resumable) {
                ((ArticleListAdapter.Resumable) card).resume();
            }
        }
    }
}
