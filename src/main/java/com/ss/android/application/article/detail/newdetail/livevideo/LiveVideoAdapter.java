/*
 * Feeds a RecyclerView with one video card per CellRef, then adds one footer row whenever the
 * ItemClickListener reports that more items are loading. getItemCount and getItemViewType together
 * place the footer: positions inside the list are cards, and the one past the end is the loading
 * row. The attach and detach hooks forward to the RecyclableHolder methods, so a card that leaves
 * the window can release the shared video player.
 */
package com.ss.android.application.article.detail.newdetail.livevideo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int loadingViewType = 0;
    private final int itemViewType = 1;
    private Context context;
    private DoubleListVideoActivity.ItemClickListener listener;

    private List<CellRef> items = new ArrayList<>();

    public LiveVideoAdapter(Context context, DoubleListVideoActivity.ItemClickListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copies the given entries into the adapter's own list instead of keeping the caller's list.
     * Nothing here notifies the RecyclerView, so it shows the new entries only after it is told of
     * the change.
     */
    public void replaceItems(List<CellRef> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == itemViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.double_list_video_detail_item, parent, false);
            viewHolder = new LiveVideoViewHolder(context, view, listener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.double_list_video_detail_loading, parent, false);
            viewHolder = new LoadingViewHolder(view, listener);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LiveVideoViewHolder) {
            ((LiveVideoViewHolder) holder).bindArticle(position >= 0 && position < items.size() ? items.get(position) : null);

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).setLoadingState(listener.isLoadingMore());
        }
    }

    @Override
    public int getItemCount() {
        // With 5 items and loading in progress this returns 6, and getItemViewType maps position 5
        // to the loading row.
        return (items != null ? items.size() : 0) + (listener.isLoadingMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < items.size()) {
            return itemViewType;
        } else {
            return loadingViewType;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // LiveVideoViewHolder implements recycle() with an empty body, and LoadingViewHolder does
        // not implement RecyclableHolder, so this step changes nothing for either holder.
        if (holder instanceof ArticleListAdapter.RecyclableHolder) {
            ((ArticleListAdapter.RecyclableHolder) holder).recycle();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // For a card this runs unbind, which releases the shared player only when it is playing
        // that card's article.
        if (holder instanceof ArticleListAdapter.RecyclableHolder) {
            ((ArticleListAdapter.RecyclableHolder) holder).unbind();
        }
    }
}
