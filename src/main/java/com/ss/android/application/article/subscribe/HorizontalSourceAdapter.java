/*
 * Feeds a horizontal RecyclerView row of source icons and hands a tapped source back to the owning
 * FollowTabFragment through openSource. setItems copies a list into the adapter's own list and
 * redraws. onBindViewHolder loads each icon and sets edge margins by position. The context is
 * taken from the fragment once, at construction, and reused for inflation, dp conversion and image
 * loading.
 */
package com.ss.android.application.article.subscribe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.mainpage.FollowTabFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSourceAdapter extends
    RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FollowTabFragment fragment;
    /**
     * Owned list: setItems replaces its contents instead of keeping the caller's list, so later
     * changes to the caller's list only show after another setItems call.
     */
    private List<SubscribeSource> items = new ArrayList<>();
    private Context context;


    public HorizontalSourceAdapter(FollowTabFragment fragment) {
        this.fragment = fragment;
        // Read only once, so the fragment should already be attached when the adapter is built.
        this.context = fragment.getContext();
    }


    public void setItems(List<SubscribeSource> items) {

        // A null argument is not accepted: addAll would throw after the old items were already
        // cleared.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public HorizontalSourceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(context).inflate(
            R.layout.subscribe_source_horizontal_item, parent, false);
        return new HorizontalSourceViewHolder(viewItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HorizontalSourceViewHolder sourceViewHolder = (HorizontalSourceViewHolder) holder;
        final SubscribeSource source = items.get(position);
        // -3 leaves that margin unchanged
        if (position == 0) {
            ViewUtils.setMargins(sourceViewHolder.container,
                (int) ViewUtils.dp2px(context, 10),
                -3,
                -3,
                -3
            );
        } else if (position == getItemCount() - 1) {
            ViewUtils.setMargins(sourceViewHolder.container,
                -3,
                -3,
                (int) ViewUtils.dp2px(context, 30),
                -3
            );
        } else {
            ViewUtils.setMargins(sourceViewHolder.container,
                (int) ViewUtils.dp2px(context, 0),
                -3,
                (int) ViewUtils.dp2px(context, 0),
                -3
            );

        }
        ImageLoader.loadImage(context, source
            .getIconUrl(), sourceViewHolder.icon, 4, R.drawable.ic_pgc_empty,
            R.drawable.ic_pgc_empty);
        // A new listener is attached on every bind so the captured source matches the holder's
        // current position; the 300 ms debounce drops repeated taps.
        sourceViewHolder.container.setOnClickListener(new DebouncedClickListener(300L) {
            @Override
            public void onSingleClick(View v) {
                fragment.openSource(source);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class HorizontalSourceViewHolder extends RecyclerView.ViewHolder {

        public SSImageView icon;
        public View container;

        public HorizontalSourceViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.subscribed_source);
            icon = itemView.findViewById(R.id.subscribed_source_icon);
        }
    }
}
