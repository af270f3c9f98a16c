package com.ss.android.wenda.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for a ListView whose rows are view holders: subclasses make and bind them. active
 * tells whether the list is on screen.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    protected final List<T> items = new ArrayList<>();
    public boolean active;

    protected abstract ViewHolder onCreateHolder(int viewType, ViewGroup parent);

    protected abstract void onBindHolder(int position, ViewHolder holder);

    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The live list of items; call notifyDataSetChanged after changing it.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = onCreateHolder(getItemViewType(position), parent);
            holder.itemView.setTag(holder);
        }
        onBindHolder(position, holder);
        return holder.itemView;
    }
}
