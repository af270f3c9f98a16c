/*
 * Feeds hot words into the trending block's two-column grid, one row per word, from a list copied
 * in by setItems. Each bound row shows the word's text, adds a hot icon for words with tag 1 and
 * reports taps to the SearchActionListener with the action "Trending". Callers must call
 * notifyDataSetChanged after setItems.
 */
package com.ss.android.application.app.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TrendingAdapter extends RecyclerView.Adapter {

    public List<SearchModels.SearchHotWordData.HotWord> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((TrendingViewHolder) viewHolder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    public LayoutInflater inflater;
    private Context context;
    private SearchHistoryAdapter.SearchActionListener listener;

    public TrendingAdapter(Context context, SearchHistoryAdapter.SearchActionListener listener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<SearchModels.SearchHotWordData.HotWord> items) {
        // Copies into this adapter's own list, so later changes to the caller's list are not seen;
        // a null argument leaves the list empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public TrendingViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View root = inflater.inflate(R.layout.search_trending_item, viewGroup, false);
        return new TrendingViewHolder(context, root);
    }

    public void bindItem(TrendingViewHolder itemViewHolder, int position) {
        final SearchModels.SearchHotWordData.HotWord wordData = items.get(position);
        itemViewHolder.textView.setText(wordData.text);

        // Tag 1 puts the icon on the right of the text with 4dp padding. Recycled holders may
        // still carry the icon from an earlier word, so the default branch clears both the
        // drawable and its padding.
        switch (wordData.tag) {
            case 1: {
                itemViewHolder.textView.setCompoundDrawablePadding((int) ViewUtils.dp2px(context, 4));
                itemViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, IconDrawables.buildStyledIcon(context, R.style.FontIcon_SearchHot), null);
                break;
            }
            default: {
                itemViewHolder.textView.setCompoundDrawablePadding(0);
                itemViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            }
        }

        itemViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(wordData.text, "Trending");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
