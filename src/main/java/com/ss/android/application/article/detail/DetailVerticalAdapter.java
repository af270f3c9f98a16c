/*
 * Vertical layout of the same action items. View types 1 and 2 use animated icons, and every other
 * type uses the plain row. Each holder tags its own view when it is created, so the shared click
 * listener always finds a holder. Clicks use the current adapter position and ignore NO_POSITION.
 * The list is the caller's own, not a copy, and a null entry hides its row instead of showing it.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.article.pagenewark.R;

import java.util.List;

public class DetailVerticalAdapter extends RecyclerView.Adapter {
    /**
     * The list is shared with the caller: setItems clears and refills this same object, so the
     * caller sees those changes too.
     */
    private final List<BaseDetailActionDialog.ActionItem> items;

    private final ActionDialogListener listener;

    public DetailVerticalAdapter(Context context, ActionDialogListener listener,
                                 List<BaseDetailActionDialog.ActionItem> items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        BaseDetailActionDialog.ActionItem menuItem = items.get(position);
        return menuItem.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.detail_more_verticle_item_ani, parent, false);
                viewHolder = new AnimatedVerticalViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.detail_more_verticle_item_circle_ani, parent, false);
                viewHolder = new AnimatedVerticalViewHolder(view);
                break;
            // The default branch covers type 0 and any unknown type, so a holder is always
            // returned.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.detail_more_verticle_item, parent, false);
                viewHolder = new VerticalItemViewHolder(view);
                break;
        }
        if (listener != null && view != null) {
            view.setOnClickListener(new DebouncedClickListener(350) {
                @Override
                public void onSingleClick(View v) {
                    Object holder = v.getTag();
                    if (holder instanceof RecyclerView.ViewHolder) {
                        int position = ((RecyclerView.ViewHolder) holder).getAdapterPosition();
                        // NO_POSITION comes up while an item is being removed or a layout is
                        // pending, and such clicks are dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onAction(items.get(position), v, null);
                        }
                    }
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseDetailActionDialog.ActionItem item = items.get(position);
        Context context = holder.itemView.getContext().getApplicationContext();
        if (holder instanceof VerticalItemViewHolder) {
            VerticalItemViewHolder verticalItemViewHolder = (VerticalItemViewHolder) holder;
            // A null item hides the row and clears its icon and text, so recycled content does not
            // reappear.
            if (item != null) {
                verticalItemViewHolder.itemView.setVisibility(View.VISIBLE);
                verticalItemViewHolder.icon.setImageDrawable(
                        IconDrawables.buildStyledIcon(context, item.iconRes));
                verticalItemViewHolder.icon.setSelected(item.selected);
                // Unlike DetailMoreAdapter, the text field is applied even when it is empty or
                // null, so a recycled label is always overwritten.
                if (item.textRes > 0) {
                    verticalItemViewHolder.label.setText(item.textRes);
                } else {
                    verticalItemViewHolder.label.setText(item.text);
                }
            } else {
                verticalItemViewHolder.itemView.setVisibility(View.GONE);
                verticalItemViewHolder.icon.setImageDrawable(null);
                verticalItemViewHolder.label.setText("");
            }
        } else if (holder instanceof AnimatedVerticalViewHolder) {
            AnimatedVerticalViewHolder i = (AnimatedVerticalViewHolder) holder;
            if (item != null) {
                i.itemView.setVisibility(View.VISIBLE);
                i.actionIcon.setAnimationIcons(item.animationIcon, item.animationSelectedIcon);
                i.actionIcon.setSelected(item.selected);
                if (item.textRes > 0) {
                    i.label.setText(item.textRes);
                } else {
                    i.label.setText(item.text);
                }
            } else {
                // A null item here only hides the row; the icon and label keep their old content.
                i.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<BaseDetailActionDialog.ActionItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    private class VerticalItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public VerticalItemViewHolder(View v) {
            super(v);
            // The tag is set at creation, before any bind, for the click listener.
            v.setTag(this);
            icon = (ImageView) v.findViewById(com.facebook.ads.R.id.icon);
            label = (TextView) v.findViewById(com.facebook.ads.R.id.text);
        }
    }

    private class AnimatedVerticalViewHolder extends RecyclerView.ViewHolder {
        DetailActionItemView actionIcon;
        TextView label;

        public AnimatedVerticalViewHolder(View v) {
            super(v);
            v.setTag(this);
            actionIcon = (DetailActionItemView) v.findViewById(com.facebook.ads.R.id.icon);
            label = (TextView) v.findViewById(com.facebook.ads.R.id.text);
        }
    }
}
