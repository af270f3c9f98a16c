/*
 * Base RecyclerView adapter that acts as an ImpressionGroup. Group-wide resume and pause go
 * through the ImpressionController, and the group's Impressions are read from the tags of
 * currently attached child views. Each recycled holder's Impression is paused and then reset. The
 * paused flag pairs the resume calls with pauseImpressions, so a group is only paused after it was
 * resumed.
 */
package com.ss.android.framework.impression;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.application.article.feed.FeedItemCard;
import com.ss.android.application.article.feed.card.BaseFeedCard;
import com.ss.android.utils.kit.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ImpressionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerView.RecyclerListener, ImpressionGroup {

    /**
     * Held weakly so the adapter does not keep the RecyclerView alive. getRecyclerView returns
     * null when it was never set or has been cleared.
     */
    protected WeakReference<RecyclerView> recyclerView;
    protected ImpressionController tracker;
    protected boolean impressionEnabled = true;
    /**
     * Starts true, so pauseImpressions does nothing until resumeImpression or resumeImpressions
     * succeeds.
     */
    protected boolean paused = true;

    public void setRecyclerView(RecyclerView view) {
        this.recyclerView = view != null ? new WeakReference<RecyclerView>(view) : null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView != null ? recyclerView.get() : null;
    }

    /**
     * Position is ignored; every Impression counts as active while impressionEnabled is set.
     */
    @Override
    public boolean isImpressionActive(int position, Impression impression) {
        return impressionEnabled;
    }

    @Override
    public boolean canResume() {
        return impressionEnabled;
    }

    /**
     * Only children currently laid out are scanned, and children whose tag is not an Impression
     * are skipped. Returns null when there is no RecyclerView.
     */
    @Override
    public List<Impression> getImpressions() {
        RecyclerView rv = getRecyclerView();
        if (rv == null) {
            return null;
        }
        List<Impression> impressionList = new ArrayList<>();
        for (int i = 0, cnt = rv.getChildCount(); i < cnt; i++) {
            View child = rv.getChildAt(i);
            Object tag = child.getTag();
            Impression impression = tag instanceof Impression ? (Impression) tag : null;
            if (impression != null) {
                impressionList.add(impression);
            }
        }
        return impressionList;
    }

    public ImpressionController getTracker() {
        return tracker;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The two holder checks are independent, so a holder matching both has both Impressions
        // handled. Each Impression is paused through the tracker before it is reset.
        if (holder instanceof FeedItemCard.FeedItemViewHolder) {
            FeedItemCard.FeedItemViewHolder feedHolder = (FeedItemCard.FeedItemViewHolder) holder;
            if (feedHolder.getOwner() instanceof Impression) {
                Impression impression = feedHolder.getOwner();
                pauseImpression(impression);
                impression.reset();
            }
        }
        if (holder instanceof BaseFeedCard.CardViewHolder) {
            Impression impressionTracker = ((BaseFeedCard.CardViewHolder) holder).getCard().getImpressionTracker();
            if (impressionTracker != null) {
                pauseImpression(impressionTracker);
                impressionTracker.reset();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }


    /**
     * The base getTracker returns this same field, so tracker is filled here only when a subclass
     * overrides getTracker.
     */
    private void ensureTracker() {
        if (tracker == null) {
            tracker = getTracker();
        }
    }

    public void resumeImpression(Impression impression) {
        ensureTracker();
        if (tracker != null && impression != null) {
            tracker.resumeImpression(impression);
            // Resuming a single Impression also marks the group unpaused, which enables the next
            // pauseImpressions call.
            paused = false;
        }
    }

    /**
     * Unlike resumeImpression, this leaves paused unchanged.
     */
    public void pauseImpression(Impression impression) {
        ensureTracker();
        if (tracker != null && impression != null) {
            tracker.pauseImpression(impression);
        }
    }

    public void resumeImpressions() {
        Logger.i("Impression", "resumeAllImpression ");
        ensureTracker();
        if (tracker != null) {
            tracker.resumeGroup(this);
            paused = false;
        }
    }


    public void pauseImpressions() {
        Logger.i("Impression", "pauseAllImpression");
        if (!paused) {
            ensureTracker();
            if (tracker != null) {
                tracker.pauseGroup(this);
                paused = true;
            }
        }
    }
}
