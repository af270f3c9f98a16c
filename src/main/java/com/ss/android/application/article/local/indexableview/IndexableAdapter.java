package com.ss.android.application.article.local.indexableview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the rows of an IndexableLayout: a title row for each index and a content row for each
 * item. The layout groups the items by index itself.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    public interface OnItemContentClickListener<T> {
        /**
         * originalPosition is the item's index in the list given to setItems, or -1 for an item of
         * a header section; currentPosition is its row in the layout.
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    private final List<T> items = new ArrayList<>();
    private OnItemContentClickListener<T> itemContentClickListener;
    private IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitle(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContent(RecyclerView.ViewHolder holder, T entity);

    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.itemContentClickListener = listener;
    }

    public OnItemContentClickListener<T> getOnItemContentClickListener() {
        return itemContentClickListener;
    }

    void attach(IndexableLayout layout) {
        this.layout = layout;
    }

    public void notifyDataChanged() {
        if (layout != null) {
            layout.rebuild();
        }
    }
}
