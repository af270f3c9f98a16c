/*
 * Adapter for the detail "more" action panel. Each item's viewType picks one of three layouts: 0
 * is a plain icon with a label, and 1 and 2 are animated-icon variants. Binding fills the views
 * and stores the holder as the item view's tag. The click listener, created once per view, reads
 * that tag to find the current position and forwards the matching item to
 * ActionDialogListener.onAction. The adapter works on its own copy of the item list.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.SystemShareHandler;
import com.ss.android.article.pagenewark.R;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the adapter's own list. The constructor and setItems copy into it, so later changes
     * to the caller's list do not show here.
     */
    public List<BaseDetailActionDialog.ActionItem> items = new ArrayList<>();

    private LayoutInflater inflater;

    private Resources resources;

    ActionDialogListener listener;

    public DetailMoreAdapter(Context context, ActionDialogListener listener,
                             List<BaseDetailActionDialog.ActionItem> items) {
        inflater = LayoutInflater.from(context);
        // A null or empty list leaves the adapter empty.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        resources = context.getResources();
        this.listener = listener;
    }

    /**
     * A null or empty argument keeps the current items, so this cannot clear the list. It also
     * does not notify the RecyclerView, so callers must do that themselves.
     */
    public void setItems(List<BaseDetailActionDialog.ActionItem> items) {
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemViewType(int position) {
        BaseDetailActionDialog.ActionItem menuItem = items.get(position);
        return menuItem.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.detail_more_item, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.detail_more_item_ani, parent, false);
                viewHolder = new AnimatedItemViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.detail_more_item_circle_ani, parent, false);
                viewHolder = new AnimatedItemViewHolder(view);
                break;
            default:
                break;
        }
        // A view type outside 0 to 2 inflates nothing and gets no click listener.
        if (listener != null && view != null) {
            view.setOnClickListener(new DebouncedClickListener(350) {

                @Override
                public void onSingleClick(View v) {
                    // The tag is set in onBindViewHolder, so a click before the first bind finds
                    // no holder and is ignored. The tag lookup is needed because views are
                    // recycled across positions.
                    Object viewHolder = v.getTag();
                    if (viewHolder instanceof RecyclerView.ViewHolder) {
                        listener.onAction(
                                items.get(((RecyclerView.ViewHolder) viewHolder).getPosition()),
                                v, null);
                    }
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseDetailActionDialog.ActionItem menuItem = getItem(position);
        // An out-of-range position yields a null item, and the holder then keeps whatever it
        // showed before.
        if (menuItem == null) {
            // DO NOTHING
        } else {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder groupViewHolder = (ItemViewHolder) holder;
                // SYSTEM_EXPOSE shows the icon of the target app
                if (menuItem.shareItem != null && menuItem.shareItem.getType() == ShareItem.SYSTEM_EXPOSE) {
                    // With no label the icon falls back to the styled icon from iconRes.
                    ShareItem.ShareItemLabel label = menuItem.shareItem.getLabel();
                    if (label != null) {
                        groupViewHolder.icon.setImageDrawable(
                                SystemShareHandler.getAppIcon(label.description));
                    } else {
                        groupViewHolder.icon.setImageDrawable(
                                IconDrawables.buildStyledIcon(BaseApplication.getInstance(),
                                        menuItem.iconRes));
                    }
                } else {
                    Drawable drawable = IconDrawables.buildStyledIcon(
                            BaseApplication.getInstance(),
                            menuItem.iconRes);
                    // When no styled icon can be built, the raw drawable resource is used instead.
                    if (drawable == null) {
                        drawable = groupViewHolder.icon.getContext().getResources()
                                .getDrawable(menuItem.iconRes);
                    }
                    groupViewHolder.icon.setImageDrawable(drawable);
                }
                groupViewHolder.icon.setBackgroundResource(menuItem.backgroundRes);
                // A positive textRes wins. Otherwise a non-empty text is used, and when there is
                // neither, a recycled holder keeps its previous label.
                if (menuItem.textRes > 0) {
                    groupViewHolder.label.setText(menuItem.textRes);
                } else {
                    if (!StringUtils.isEmpty(menuItem.text)) {
                        groupViewHolder.label.setText(menuItem.text);
                    }
                }
                // A textColorRes of 0 falls back to colour c5.
                groupViewHolder.label.setTextColor(
                        menuItem.textColorRes > 0 ? resources.getColor(menuItem.textColorRes) : resources.getColor(
                                R.color.c5));
                groupViewHolder.itemView.setSelected(menuItem.selected);
                // Needed by the click listener to map the view back to its position.
                groupViewHolder.itemView.setTag(groupViewHolder);
            } else if (holder instanceof AnimatedItemViewHolder) {
                AnimatedItemViewHolder aniViewHolder = (AnimatedItemViewHolder) holder;
                aniViewHolder.actionIcon.setAnimationIcons(menuItem.animationIcon, menuItem.animationSelectedIcon);
                if (menuItem.textRes > 0) {
                    aniViewHolder.label.setText(menuItem.textRes);
                } else {
                    if (!StringUtils.isEmpty(menuItem.text)) {
                        aniViewHolder.label.setText(menuItem.text);
                    }
                }
                aniViewHolder.label.setTextColor(
                        menuItem.textColorRes > 0 ? resources.getColor(menuItem.textColorRes) : resources.getColor(
                                R.color.c5));
                aniViewHolder.actionIcon.setSelected(menuItem.selected);
                aniViewHolder.itemView.setTag(aniViewHolder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private BaseDetailActionDialog.ActionItem getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ItemViewHolder(View view) {
            super(view);
            // The icon and text ids are looked up through the com.facebook.ads R class, so
            // detail_more_item must use those ids.
            icon = (ImageView) view.findViewById(com.facebook.ads.R.id.icon);
            label = (TextView) view.findViewById(com.facebook.ads.R.id.text);
        }
    }

    public static class AnimatedItemViewHolder extends RecyclerView.ViewHolder {
        public DetailActionItemView actionIcon;
        public TextView label;

        public AnimatedItemViewHolder(View view) {
            super(view);
            actionIcon = (DetailActionItemView) view.findViewById(R.id.more_action_icon_with_ani);
            label = (TextView) view.findViewById(R.id.more_action_text);
        }
    }

}
