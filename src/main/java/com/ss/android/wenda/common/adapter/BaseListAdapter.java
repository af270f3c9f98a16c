/*
 * Generic RecyclerView adapter that keeps its items in a list. It maps each item to a view type
 * through getItemKey and each type to a layout through the table from createLayoutIds, then
 * inflates views from that layout. Binding goes to item views that are ListItemViews and to any
 * Impression the holder carries, and that Impression is resumed at once only while impressions are
 * enabled. onResume and onPause switch that flag and resume or pause impressions, and getTracker
 * creates the recorder lazily under the page name, so setPageName should come before the first
 * tracker use.
 */
package com.ss.android.wenda.common.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.application.article.feed.item.WendaViewHolderFactory;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.impression.ImpressionController;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionRecyclerAdapter;
import com.ss.android.framework.page.PageLifecycle;
import com.ss.android.wenda.feedcard.BuzzQaViewHolder;
import com.ss.android.wenda.common.contract.ListHost;
import com.ss.android.wenda.common.widget.ListItemView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends ImpressionRecyclerAdapter implements PageLifecycle {
    protected final LayoutInflater inflater;
    protected final ListHost host;
    protected ArrayList<T> items;
    private final SparseArrayCompat<Integer> layoutIds;
    private String pageName;
    protected Context context;
    public BaseListAdapter(Context context, ListHost host) {
        this.host = host;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        // createLayoutIds runs inside the constructor, before a subclass's own field initializers,
        // so its implementation cannot read subclass fields.
        layoutIds = createLayoutIds();
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resId = layoutIds.get(viewType);
        RecyclerView.ViewHolder holder;
        // A layout id of zero or less gives a holder around an empty Space, so that view type
        // shows nothing.
        if (resId > 0) {
            View v = inflater.inflate(resId, parent, false);
            if (useImpressionViewHolder()) {
                holder = new WendaViewHolderFactory.ImpressionViewHolder(v, new Impression());
            } else {
                holder = new RecyclerView.ViewHolder(v) {};
            }

        } else {
            holder = new RecyclerView.ViewHolder(new Space(parent.getContext())) {};
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // forward the binding to the item view itself
        if (holder != null && holder.itemView instanceof ListItemView) {
            ((ListItemView) holder.itemView).bindData(position, getItem(position), host);
            // The holder is stored as the view's tag, so code that holds only the view can reach
            // it.
            holder.itemView.setTag(holder);
        }



        // A WendaViewHolder whose cell is an Impression gets the item bound to it, and is resumed
        // right away while impressions are enabled.
        if (holder instanceof WendaViewHolderFactory.WendaViewHolder && ((WendaViewHolderFactory.WendaViewHolder) holder).getCell() instanceof Impression) {
            final BuzzQaViewHolder interFeeBuzzQaViewHolder = ((WendaViewHolderFactory.WendaViewHolder) holder).getCell();

            bindImpression(interFeeBuzzQaViewHolder, getItem(position));

            if (isImpressionEnabled()) {
                resumeImpression(interFeeBuzzQaViewHolder);
            }
        }

        if (holder instanceof WendaViewHolderFactory.ImpressionViewHolder) {
            final Impression impression = ((WendaViewHolderFactory.ImpressionViewHolder) holder).getImpression();

            bindImpression(impression, getItem(position));

            if (isImpressionEnabled()) {
                resumeImpression(impression);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's key, and that key must be present in the layout table for
        // onCreateViewHolder to find a layout.
        return getItemKey(getItem(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder != null && holder.itemView instanceof ListItemView) {
            ((ListItemView) holder.itemView).onRecycled();
        }
    }

    protected abstract int getItemKey(T obj);
    protected abstract SparseArrayCompat<Integer> createLayoutIds();

    /**
     * Whether bound items are tracked for impressions now; see onPageResume and onPagePause.
     */
    protected boolean isImpressionEnabled() {
        return impressionEnabled;
    }

    /**
     * Whether inflated item views are wrapped in a view holder that carries an Impression.
     */
    protected boolean useImpressionViewHolder() {
        return false;
    }

    /**
     * Hook for subclasses to attach item data to an impression; it does nothing by default.
     */
    protected void bindImpression(Impression impression, T obj) {

    }


    @Override
    public ImpressionController getTracker() {
        if (tracker == null) {
            // The recorder is created on first request with the page name current at that moment;
            // a later setPageName call does not change an existing recorder.
            tracker = ImpressionManager.getInstance().getOrCreateRecorder(context, 7, pageName, null);
        }
        return tracker;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {
        impressionEnabled = true;
        // With no items there is nothing to resume, but the flag still turns on, so items bound
        // later are resumed in onBindViewHolder.
        if (!CollectionUtils.isEmpty(items)) {
            resumeImpressions();
        }
    }

    @Override
    public void onPause() {
        // Pause first, then disable, the reverse of the order in onResume.
        pauseImpressions();
        impressionEnabled = false;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }


    public void setItems(List<T> l) {
        items.clear();
        // The adapter copies into its own list, so later changes to l do not reach it; the whole
        // list is redrawn.
        items.addAll(l);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        // Returns the live backing list; changing it without a notify call leaves the view stale.
        return items;
    }

    public void addItems(int pos, List<T> data) {
        // Null or empty data returns with no notify; pos must lie between 0 and the current size,
        // as List.addAll requires.
        if (data == null || data.size() == 0) {
            return;
        }
        items.addAll(pos, data);
        notifyItemRangeInserted(pos, data.size());
    }

}
