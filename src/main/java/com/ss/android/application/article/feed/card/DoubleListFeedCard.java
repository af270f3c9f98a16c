/*
 * Container card that shows one of two child cards, chosen by the cell's subStyle: 1 selects a
 * video ad holder, any other value a multi-item article card. Each child and its layout are built
 * lazily on first use and swapped into the container when the type changes. The adapter's recycle,
 * unbind and resume calls go to whichever child was bound last.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.ad.view.AdCardHolder;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.item.MultiItemCard;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.statistic.params.EventParams;

import java.util.concurrent.atomic.AtomicBoolean;

public class DoubleListFeedCard extends BaseFeedCard
        implements ArticleListAdapter.Resumable, ArticleListAdapter.RecyclableHolder {
    private CellRef article;
    private AdCardHolder videoCard;
    private MultiItemCard articleCard;
    private LayoutInflater inflater;
    /**
     * Both point to the child bound last and are null until the first bindData.
     */
    private ArticleListAdapter.RecyclableHolder currentCard;
    private ArticleListAdapter.Resumable activeCard;
    private View videoView;
    private View articleView;

    /**
     * The subStyle loaded last, -1 before any bind; the layout is swapped only when it changes.
     */
    private int cardType = -1;

    public DoubleListFeedCard(ViewGroup parent, Context context, ArticleListAdapter articleListAdapter,
                              ArticleListAdapter.CellActionListener feedCallback, EventParams statisticParams) {
        super(parent, context, articleListAdapter, feedCallback, statisticParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.article_double_list_container_layout;
    }

    @Override
    protected void bindViews(View itemView) {
    }

    @Override
    public void bindData(CellRef article, int position, AtomicBoolean visibleFlag) {
        // Binding the same cell object again is skipped entirely, so changes made to that object
        // in place are not redrawn.
        if (this.article == article) {
            return;
        }
        this.article = article;
        if (cardType != article.subStyle) {
            cardType = article.subStyle;
            ensureCardLoaded(cardType);
        }

        if (cardType == 1) {
            currentCard = videoCard;
            activeCard = videoCard;
            videoCard.bindData(article, position);
        } else {
            currentCard = articleCard;
            activeCard = articleCard;
            articleCard.bindArticle(article, position);
        }
    }

    /**
     * Hides the top divider of each child that has been created; a child never created is skipped.
     */
    public void pauseCards() {
        if (videoCard != null) {
            videoCard.hideTopDividers();
        }
        if (articleCard != null) {
            articleCard.hideTopDivider();
        }
    }

    /**
     * Hides the bottom divider of each child that has been created.
     */
    public void resumeCards() {
        if (videoCard != null) {
            videoCard.hideBottomDividers();
        }
        if (articleCard != null) {
            articleCard.hideBottomDivider();
        }
    }

    /**
     * Always returns the video child, even while the article child is shown, and null if no video
     * child was ever created.
     */
    @Override
    public Impression getImpressionTracker() {
        return videoCard;
    }

    @Override
    public void recycle() {
        if (currentCard != null) {
            currentCard.recycle();
        }
    }

    @Override
    public void unbind() {
        if (currentCard != null) {
            currentCard.unbind();
        }
    }

    @Override
    public void resume() {
        if (activeCard != null) {
            activeCard.resume();
        }
    }

    /**
     * Each child card and its layout are created at most once. On each switch the container's
     * children are replaced by that card's layout.
     */
    private void ensureCardLoaded(int cardType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        if (cardType == 1) {
            if (videoCard == null) {
                videoCard = new AdCardHolder(context, feedCallback);
                // Inflated with the container as parent for its layout params but not attached, so
                // the same view can be re-added on each switch.
                videoView = inflater.inflate(R.layout.double_list_video_feed_layout,
                        ((ViewGroup) itemView), false);
                videoCard.bindViews(videoView);
            }
            ((ViewGroup) itemView).removeAllViews();
            ((ViewGroup) itemView).addView(videoView);
        } else {
            if (articleCard == null) {
                articleCard = new MultiItemCard(context, feedCallback);
                articleView = inflater.inflate(R.layout.article_multi_item_scroll_layout,
                        ((ViewGroup) itemView), false);
                articleCard.bindView(articleView);
            }
            ((ViewGroup) itemView).removeAllViews();
            ((ViewGroup) itemView).addView(articleView);
        }
    }
}
