/*
 * Adapts a list of CellRef articles to a RecyclerView using one of two row layouts. The item's
 * displayMode serves as the view type: 1 inflates the left-image layout with
 * ArticleImageViewHolder, and anything else inflates the pure-text layout with
 * ArticleTextViewHolder. Binding then switches on displayMode again and passes each holder the
 * shared click listener it was built with.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.app.mine.tpoints.holder.ArticleImageViewHolder;
import com.ss.android.application.app.mine.tpoints.holder.ArticleTextViewHolder;
import com.ss.android.application.app.mine.tpoints.holder.BaseTaskViewHolder;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.article.pagenewark.R;

import java.util.ArrayList;
import java.util.List;

public class TPointFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFeedItemClickListener {
        void onItemClick(CellRef cellRef, View view, int position);
    }

    /**
     * Replaces the contents of the adapter's own list without notifying; a null argument leaves
     * the current items untouched.
     */
    public void setItems(List<CellRef> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public void updateItems(List<CellRef> items) {
        // A null or empty list is ignored, so this call can never clear the adapter; it only
        // replaces and refreshes.
        if (items != null && !items.isEmpty()) {
            setItems(items);
            notifyDataSetChanged();
        }
    }

    private OnFeedItemClickListener listener;
    private List<CellRef> items;
    private Context context;

    public TPointFeedAdapter(Context context, OnFeedItemClickListener listener){
        this.listener = listener;
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        BaseTaskViewHolder viewHolder;
        // Any view type other than 1, including the 2 used for missing items, gets a text holder.
        // Note that the two holder constructors take context and listener in different orders.
        switch (viewType) {
            case 1: {
                itemView = LayoutInflater.from(context).inflate(R.layout.tpoint_left_image_feed_layout, parent, false);
                viewHolder = new ArticleImageViewHolder(itemView, context, listener);
                break;
            }
            case 2: {
                itemView = LayoutInflater.from(context).inflate(R.layout.tpoint_feed_pure_text, parent, false);
                viewHolder = new ArticleTextViewHolder(itemView, listener, context);
                break;
            }
            default: {
                itemView = LayoutInflater.from(context).inflate(R.layout.tpoint_feed_pure_text, parent, false);
                viewHolder = new ArticleTextViewHolder(itemView, listener, context);
                break;
            }
        }
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellRef cellRef = items.get(position);
        if (cellRef == null) return;
        // Only displayMode 1 or 2 binds. For example, displayMode 3 produces view type 3, gets a
        // text holder from the default case, and is left unbound here.
        switch ((cellRef.displayMode)) {
            case 1: {
                if (holder instanceof ArticleImageViewHolder) {
                    ((ArticleImageViewHolder) holder).bind(cellRef, position);
                    ((ArticleImageViewHolder) holder).bindClickListener();
                }
                break;
            }
            case 2: {
                if (holder instanceof ArticleTextViewHolder) {
                    ((ArticleTextViewHolder) holder).bind(cellRef, position);
                    ((ArticleTextViewHolder) holder).bindClickListener();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the pure-text layout (2) for missing items.
        return items != null && (position < items.size()) ?
                getViewType(items.get(position)) : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private int getViewType(CellRef item) {
        // A null entry maps to type 2, so it is created as a text row; onBindViewHolder returns
        // early for it without binding.
        return item == null ? 2 : item.displayMode;
    }

}
