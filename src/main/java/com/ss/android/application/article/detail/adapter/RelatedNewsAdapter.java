/*
 * Lists the related items of one ArticleDetailData as NatantViewHolder rows, one row per entry of
 * relatedItems and all of one view type. It reads the list straight from the data object it was
 * given each time it counts or binds.
 */
package com.ss.android.application.article.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.holder.NatantViewHolder;
import com.ss.android.article.pagenewark.R;

public class RelatedNewsAdapter extends RecyclerView.Adapter {

    private ArticleDetailData detailData;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((NatantViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public RelatedNewsAdapter(ArticleDetailData data) {
        this.detailData = data;
    }

    public NatantViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.related_news_item, parent, false);
        return new NatantViewHolder(view);
    }

    public void bindItemHolder(NatantViewHolder holder, int position) {
        // Positions past the list's end are left unbound instead of throwing, and null data binds
        // nothing.
        if (detailData != null && position < detailData.relatedItems.size()) {
            holder.bind(detailData.relatedItems.get(position), position, false);
        }
    }

    @Override
    public int getItemCount() {
        // Null data gives an empty list.
        return detailData != null ? detailData.relatedItems.size() : 0;
    }
}
