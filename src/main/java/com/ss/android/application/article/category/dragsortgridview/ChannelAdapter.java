/*
 * Shows a user's news channels as one flat list that can be reordered by dragging and edited by
 * moving channels between a "my channels" section and a "more channels" section. The adapter keeps
 * a single LinkedList holding both channel items and two TitledCategory header entries, so list
 * positions equal adapter positions. Each entry's ChannelType picks its view holder, and the
 * holders change the shared list in place and then send RecyclerView notify calls. Add, remove and
 * drag results are reported to the ChannelChangeListener and ChannelClickListener, which must be
 * set before users interact. Edit mode is shared adapter state that controls whether remove
 * buttons show and whether taps on channels reach the tag click listener.
 */
package com.ss.android.application.article.category.dragsortgridview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryModel;
import com.ss.android.application.article.category.TitledCategory;
import com.ss.android.application.article.category.drag.ChannelChangeListener;
import com.ss.android.application.article.category.drag.ChannelClickListener;
import com.ss.android.application.article.category.drag.ChannelCallbacks;
import com.ss.android.application.article.feed.RecyclerViewUtils;
import com.ss.android.uilib.util.ViewUtils;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Each row's view type is the ordinal of its model's ChannelType, and the holder classes below are
 * inner classes because they read and change the adapter's list, edit mode and listeners.
 */
public class ChannelAdapter extends RecyclerView.Adapter implements ChannelCallbacks.ItemDragListener {

    private Context context;
    private LayoutInflater inflater;
    private TitledCategory myChannelsHeader;
    private TitledCategory moreChannelsHeader;
    private ChannelChangeListener channelListener;
    /**
     * Owned list of everything shown, in display order: the "my" header first, then selected
     * channels, then the "more" header, then unselected channels; every find method and notify
     * call uses indexes into this list.
     */
    private LinkedList<CategoryModel> channels = new LinkedList<CategoryModel>();
    private View.OnClickListener tagClickListener;
    private ChannelClickListener itemClickListener;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Adapter position where the current drag began, recorded on ACTION_DOWN of the drag handle
     * and reported as the source position when the item is released.
     */
    private int dragPosition;
    /**
     * While true, "my" rows show remove buttons and lose their indicator, and taps on channels are
     * not forwarded to the tag click listener.
     */
    private boolean editMode = false;

    /**
     * Items from the given list are copied into the internal list, with headers added, so later
     * changes to the caller's list do not affect this adapter.
     */
    public ChannelAdapter(Context context, ItemTouchHelper itemTouchHelper, LinkedList<CategoryModel> channels) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemTouchHelper = itemTouchHelper;
        replaceChannels(channels);

    }

    /**
     * A null list is ignored and keeps the current contents; otherwise all rows are rebuilt and
     * the whole list is redrawn.
     */
    public void updateChannels(LinkedList<CategoryModel> channels) {
        if (channels != null) {
            replaceChannels(channels);
            notifyDataSetChanged();
        }
    }

    // Inserts the "my channels" header at the top and the "more channels" header before the first non-selected channel.
    private void addHeaders() {
        // Old header objects are found by identity; both are removed before fresh ones are made,
        // so the list never holds two headers of the same kind.
        if (findMoreHeaderIndex() >= 0 || findMyHeaderIndex() >= 0) {
            channels.remove(moreChannelsHeader);
            channels.remove(myChannelsHeader);
            moreChannelsHeader = null;
            myChannelsHeader = null;
        }
        moreChannelsHeader = new TitledCategory(ChannelType.TYPE_DIVIDER);
        myChannelsHeader = new TitledCategory(ChannelType.TYPE_DIVIDER);
        moreChannelsHeader.setTitle(context.getResources().getString(R.string.more_channels));
        myChannelsHeader.setTitle(context.getResources().getString(R.string.my_channels));

        // The "more" header is placed first so that its index, taken from the list without the
        // "my" header, is still right; adding the "my" header at the front afterwards shifts
        // everything by one.
        int index = findMoreItemIndex();
        // With no unselected channels the "more" header is added last, where the divider holder
        // hides it.
        if (index >= 0)
            channels.add(index, moreChannelsHeader);
        else
            channels.addLast(moreChannelsHeader);

        channels.addFirst(myChannelsHeader);
    }

    private void clearChannels() {
        if (channels != null) {
            channels.clear();
        }
        myChannelsHeader = null;
        moreChannelsHeader = null;
    }

    /**
     * Null is ignored; otherwise the list is cleared, refilled and given new headers, in that
     * order, since addHeaders needs the channels already present.
     */
    private void replaceChannels(LinkedList<CategoryModel> channels) {
        if (channels != null) {
            clearChannels();
            this.channels.addAll(channels);
            addHeaders();
        }
    }

    /**
     * Returns the live internal list, header entries included, so any change made by the caller
     * shows in the adapter without a notify call.
     */
    public LinkedList<CategoryModel> getChannels() {
        if (channels == null)
            channels = new LinkedList<CategoryModel>();

        return channels;
    }

    /**
     * True if at least one channel is of the "my" or default-selected type; headers and "more"
     * channels do not count.
     */
    private boolean hasMyChannel() {
        boolean result = false;
        for (CategoryModel item : channels) {
            if (item.getChannelType() == ChannelType.TYPE_CHANEL_MY || item.getChannelType() == ChannelType.TYPE_DEFAULT_SELECTED) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Index of the first unselected channel, or -1 if there is none; the "more" header and new
     * "more" items are placed at this index.
     */
    private int findMoreItemIndex() {
        int index = -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getChannelType() == ChannelType.TYPE_CHANNEL_MORE) {
                index = i;
                Log.e(this.getClass().getSimpleName(), "index = " + index);
                break;
            }
        }
        return index;
    }

    /**
     * Scans the whole list and keeps the last match, so it returns the index of the last "my" or
     * default-selected channel, or -1.
     */
    private int findLastMyIndex() {
        int index = -1;
        for (int i = 0; i < channels.size(); i++) {
            CategoryModel item = channels.get(i);
            if (item.getChannelType() == ChannelType.TYPE_CHANEL_MY || item.getChannelType() == ChannelType.TYPE_DEFAULT_SELECTED) {
                index = i;
            }
        }
        return index;
    }

    public void setChangeListener(ChannelChangeListener listener) {
        this.channelListener = listener;
    }

    public void setItemClickListener(ChannelClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTagClickListener(View.OnClickListener listener) {
        this.tagClickListener = listener;
    }

    /**
     * Only rows from 0 to the last selected channel are rebound, because "more" rows look the same
     * in both modes. With [header, A, B, moreHeader, C] the range is 0 to 2; with no selected
     * channels nothing is redrawn.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        int index = findLastMyIndex();
        if (index >= 0) {
            notifyItemRangeChanged(0, index + 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseChannelViewHolder) holder, position);
    }

    public BaseChannelViewHolder createHolder (ViewGroup parent, int viewType) {
        // Turns the view-type number from getItemViewType back into a ChannelType and builds the
        // matching holder.
        return createHolderForType(parent, ChannelType.getCategoryTypeByValue(viewType));
    }

    /**
     * The holder's item is set before the type-specific bind, so click handlers can later read it
     * through the item field; the cast to each holder subclass relies on createHolderForType
     * having built the holder for the same type.
     */
    public void bindHolder(BaseChannelViewHolder holder, int position) {
        CategoryModel model = channels.get(position);
        holder.setItem(model);
        switch (model.getChannelType()) {
            case TYPE_CHANEL_MY: {
                MyChannelViewHolder myChannelViewHolder = (MyChannelViewHolder) holder;
                myChannelViewHolder.bindItem((CategoryItem) model, position);
                myChannelViewHolder.bindListeners();
                break;
            }
            case TYPE_DEFAULT_SELECTED: {
                DefaultSelectedViewHolder defaultSelectedViewHolder = (DefaultSelectedViewHolder) holder;
                defaultSelectedViewHolder.bindItem((CategoryItem) model, position);
                defaultSelectedViewHolder.bindListeners();
                break;
            }
            case TYPE_CHANNEL_MORE: {
                MoreChannelViewHolder moreChannelViewHolder = (MoreChannelViewHolder) holder;
                moreChannelViewHolder.bindItem((CategoryItem) model, position);
                moreChannelViewHolder.bindListeners();
                break;
            }
            case TYPE_DIVIDER: {
                DividerViewHolder mytitleViewHolder = (DividerViewHolder) holder;
                mytitleViewHolder.bindItem((TitledCategory) model, position);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In-range positions give the model type's ordinal; any position outside the list falls
        // back to the "more" type value.
        return position < channels.size() && position >=0 ? channels.get(position).getChannelType().ordinal() : ChannelType.TYPE_CHANNEL_MORE.value;
    }

    /**
     * Returns null for any type not handled below.
     */
    private BaseChannelViewHolder createHolderForType(ViewGroup parent, ChannelType type) {
        BaseChannelViewHolder result = null;
        switch (type) {
            case TYPE_CHANEL_MY: {
                ViewGroup v = (ViewGroup) inflater.inflate(com.ss.android.article.pagenewark.R.layout.category_channel_my_item, parent, false);
                result = new MyChannelViewHolder(v);
                break;
            }
            case TYPE_DEFAULT_SELECTED: {
                // Default-selected channels reuse the "my channel" layout; their holder then hides
                // the remove and drag buttons.
                View v = inflater.inflate(com.ss.android.article.pagenewark.R.layout.category_channel_my_item, parent, false);
                result = new DefaultSelectedViewHolder(v);
                break;
            }
            case TYPE_CHANNEL_MORE: {
                ViewGroup v = (ViewGroup) inflater.inflate(com.ss.android.article.pagenewark.R.layout.category_channel_more_item, parent, false);
                result = new MoreChannelViewHolder(v);
                break;
            }
            case TYPE_DIVIDER: {
                // Header rows need no layout file; DividerViewHolder styles this plain TextView
                // itself.
                TextView textView = new TextView(context);
                result = new DividerViewHolder(textView);
                break;
            }
            default:
                break;
        }
        return result;
    }

    private int findMoreHeaderIndex() {
        return channels.indexOf(moreChannelsHeader);
    }

    private int findMyHeaderIndex() {
        return channels.indexOf(myChannelsHeader);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    // Only "my" channels may be dragged, and only onto other "my" channels.
    @Override
    public void moveItem(int fromPosition, int toPosition, String category) {
        // The target type is read through getItemViewType, so an out-of-range target position is
        // treated as a "more" position and the move is refused.
        ChannelType toCategoryType = ChannelType.getCategoryTypeByValue(getItemViewType(toPosition));
        if (toCategoryType != ChannelType.TYPE_DEFAULT_SELECTED && toCategoryType != ChannelType.TYPE_DIVIDER && toCategoryType != ChannelType.TYPE_CHANNEL_MORE
                && channels.get(fromPosition).getChannelType() == ChannelType.TYPE_CHANEL_MY) {
            // Moving by successive adjacent swaps keeps the order of the other rows. From 3 to 1:
            // swap(3,2) then swap(2,1), so the dragged item ends at 1 and the items that were at 1
            // and 2 move to 2 and 3.
            int start = fromPosition;
            if (fromPosition > toPosition) {
                for (int i = fromPosition - 1; i >= toPosition; i--) {
                    Collections.swap(channels, start, i);
                    start = i;
                }
            } else {
                for (int i = fromPosition + 1; i <= toPosition; i++) {
                    Collections.swap(channels, start, i);
                    start = i;
                }
            }
            // Only the moved row is animated; rows between the two positions are shifted by
            // RecyclerView itself.
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onDragStarted(int startPosition) {
    }

    @Override
    public void onItemReleased(int position) {
        // Reports the release position and the recorded dragPosition, in that order, only for
        // channel items; itemClickListener must be set or this call fails when a channel is
        // dropped.
        if (position >= 0 && position < channels.size()) {
            CategoryModel model = channels.get(position);
            if (model instanceof CategoryItem)
                itemClickListener.onItemMoved(position, dragPosition, ((CategoryItem) model).getCategory());
        }
    }

    /**
     * Index of the first channel whose indicator is on, or -1 when no channel is marked as
     * current.
     */
    private int findSelectedIndex() {
        int index = -1;
        for (int i = 0; i < channels.size(); i++) {
            CategoryModel model = channels.get(i);
            if (model instanceof CategoryItem && ((CategoryItem) model).isShowIndicator()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Clears the indicator on every channel but does not notify, so callers must refresh the rows
     * themselves.
     */
    public void clearSelection() {
        for (int i = 0; i < channels.size(); i++) {
            CategoryModel model = channels.get(i);
            if (model instanceof CategoryItem)
                 ((CategoryItem) model).setShowIndicator(false);
        }
    }

    /**
     * Returns true only when the position holds a channel. A header position still clears every
     * indicator and returns false, while an out-of-range position changes nothing.
     */
    public boolean selectItem(int position) {
        boolean result = false;
        if (position >= 0 && position < channels.size()) {
            clearSelection();
            CategoryModel model = channels.get(position);
            if (model instanceof CategoryItem){
                ((CategoryItem) model).setShowIndicator(true);
                result = true;
            }
        }
        return result;
    }

    /**
     * item is set in bindHolder before each bind, so it always holds the model of the row the
     * holder shows now.
     */
    public abstract class BaseChannelViewHolder<T extends CategoryModel> extends RecyclerView.ViewHolder {
        protected CategoryModel item;

        public BaseChannelViewHolder(View itemView) {
            super(itemView);
        }

        public void setItem(CategoryModel item) {
            this.item = item;
        }

        public CategoryModel getItem() {
            return item;
        }

        protected abstract void bindListeners();
    }

    /**
     * Row for a selected channel: its drag handle starts an ItemTouchHelper drag, its remove
     * button moves the channel into the "more" section, and tapping the row opens the channel when
     * not in edit mode.
     */
    public class MyChannelViewHolder extends BaseChannelViewHolder<CategoryItem> implements View.OnTouchListener {
        protected View removeButton;
        protected ImageView dragButton;
        protected ImageView currentChannelIcon;
        protected TextView channelText;

        public MyChannelViewHolder(View itemView) {
            super(itemView);
            removeButton = itemView.findViewById(com.ss.android.article.pagenewark.R.id.channel_remove_bt);
            dragButton = (ImageView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.drag_bt);
            currentChannelIcon = (ImageView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.current_channel);
            channelText = (TextView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.channel_tv);
        }

        @Override
        protected void bindListeners() {
            dragButton.setOnTouchListener(this);
            removeButton.setOnClickListener(clickHelper);
            itemView.setOnClickListener(clickHelper);
        }

        protected void bindItem(CategoryItem item, int position) {
            if (item != null) {

                // Edit mode drops the left padding to make room for the visible remove button and
                // hides the current-channel indicator; normal mode uses 16 dp padding and shows
                // the indicator only on the selected channel.
                if (editMode) {
                    removeButton.setVisibility(View.VISIBLE);
                    channelText.setPadding((int) ViewUtils.dp2px(context, 0), 0, 0, 0);
                    currentChannelIcon.setVisibility(View.GONE);
                } else {
                    removeButton.setVisibility(View.GONE);
                    channelText.setPadding((int) ViewUtils.dp2px(context, 16), 0, 0, 0);
                    currentChannelIcon.setVisibility(item.isShowIndicator() ? View.VISIBLE : View.GONE);
                }

                channelText.setText(item.getName());
            }
        }

        /**
         * One debounced listener serves both the remove button and the whole row, telling them
         * apart by the view it gets; a remove tap outside edit mode does nothing.
         */
        protected DebouncedClickListener clickHelper = new DebouncedClickListener(400) {
            @Override
            public void onSingleClick(View item) {
                if (item == removeButton) {
                    if (editMode)
                        removeChannel();
                } else if (item == itemView) {
                    handleClick(item);
                }

            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN matters: the drag begins at once on the handle, without a long
            // press, and the start position is stored for onItemReleased.
            int action = MotionEventCompat.getActionMasked(motionEvent);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    itemTouchHelper.startDrag(this);
                    dragPosition = getAdapterPosition();
                    onDragStarted(dragPosition);
                }
                default:
                    break;
            }
            // Returning false leaves the touch event unconsumed so it keeps reaching the handle's
            // other handlers.
            return false;
        }

        // Moves this channel into the "more" section; if it was the selected one, the selection moves to another of "my" channels.
        protected void removeChannel() {
            // getAdapterPosition gives the current list index, which may differ from the position
            // used at bind time after earlier moves.
            int currentIndex = getAdapterPosition();
            CategoryModel model = channels.get(currentIndex);
            // Removal stops if the row holds no channel or no selected channel of either type is
            // left in the list.
            if (model == null || !(model instanceof CategoryItem) || !hasMyChannel())
                return;

            int selectedIndex = findSelectedIndex();
            int scrollIndex = selectedIndex;
            CategoryItem item = (CategoryItem) model;
            // The channel is taken out first, so lastMyIndex and insertIndex below are computed on
            // the list without it.
            if (channels.remove(item)) {
                int lastMyIndex = findLastMyIndex();
                // insertIndex is the first "more" channel, directly below the "more" header, or
                // the list end when none exist; in that case the header is at the end and the
                // channel goes after it.
                int insertIndex = findMoreItemIndex() >= 0 ? findMoreItemIndex() : channels.size();
                if (currentIndex == selectedIndex) {
                    item.setShowIndicator(false);
                    // After removal, selectedIndex points at the row that followed. With [header,
                    // A, B(selected), moreHeader, C], removing B gives lastMyIndex 1, which is
                    // below 2, so A at 1 becomes selected; removing a selected A from [header, A,
                    // B, ...] keeps index 1, which now holds B.
                    scrollIndex = (lastMyIndex >= 0 && lastMyIndex < selectedIndex) ? lastMyIndex : selectedIndex;
                    selectItem(scrollIndex);
                }
                // addLast is used when insertIndex equals the size, which gives the same final
                // index.
                if (insertIndex < channels.size() && insertIndex >= 0)
                    channels.add(insertIndex, item);
                else
                    channels.addLast(item);
                // The type changes after the move, so later rebinding of this position builds a
                // "more" row.
                item.setChannelType(ChannelType.TYPE_CHANNEL_MORE);
                // The bound views are reset at once because this holder stays on screen until
                // RecyclerView rebinds the moved row.
                removeButton.setVisibility(View.GONE);
                channelText.setPadding((int) ViewUtils.dp2px(context, 16), 0, 0, 0);
                // channelListener must be set before removal, or this call fails; the reported
                // index is where the channel was before it moved.
                channelListener.onChannelChanged(currentIndex, item.getCategory(), "Remove");
                notifyItemMoved(currentIndex, insertIndex);
                notifyItemChanged(insertIndex);
                // The newly selected row is redrawn so its indicator appears; when no channel was
                // selected, scrollIndex is -1.
                notifyItemChanged(scrollIndex);
                int moreHeaderIndex = findMoreHeaderIndex();
                // A "more" header that now has rows below it is rebound, so a header hidden at the
                // end of the list becomes visible again.
                if (moreHeaderIndex >= 0 && moreHeaderIndex < channels.size() - 1) {
                    notifyItemChanged(moreHeaderIndex);
                }
            }
        }

        /**
         * Open requests pass only outside edit mode and only for selected or default-selected
         * channels; the channel object is put in the view tag so the listener can read which one
         * was tapped.
         */
        protected void handleClick(View view) {
            if (item instanceof CategoryItem) {
                CategoryItem categoryItem = ((CategoryItem) item);
                if ((categoryItem.getChannelType() == ChannelType.TYPE_CHANEL_MY || categoryItem.getChannelType() == ChannelType.TYPE_DEFAULT_SELECTED)
                        && tagClickListener != null && !editMode) {
                    view.setTag(categoryItem);
                    tagClickListener.onClick(view);
                }
            }
        }

    }

    /**
     * Default-selected channels stay in "my channels" but cannot be removed or dragged; its
     * bindListeners sets no touch listener on the hidden drag handle.
     */
    public class DefaultSelectedViewHolder extends MyChannelViewHolder implements View.OnClickListener {
        public DefaultSelectedViewHolder(View itemView) {
            super(itemView);
            removeButton.setVisibility(View.GONE);
            dragButton.setVisibility(View.GONE);
        }

        @Override
        protected void bindListeners() {
            // Only taps on the text open the channel; the rest of the row has no click listener.
            channelText.setOnClickListener(this);
        }

        @Override
        protected void bindItem(CategoryItem item, int position) {
            if (item != null) {
                if (editMode) {
                    currentChannelIcon.setVisibility(View.GONE);
                    // In edit mode the remove button is INVISIBLE rather than GONE, so it still
                    // takes up space and the text lines up with removable rows.
                    removeButton.setVisibility(View.INVISIBLE);
                    channelText.setPadding((int) ViewUtils.dp2px(context, 0), 0, 0, 0);
                } else {
                    currentChannelIcon.setVisibility(item.isShowIndicator() ? View.VISIBLE : View.GONE);
                    removeButton.setVisibility(View.GONE);
                    channelText.setPadding((int) ViewUtils.dp2px(context, 16), 0, 0, 0);
                }
                channelText.setText(item.getName());
            }
        }

        @Override
        public void onClick(View v) {
            if (v == channelText) {
                handleClick(v);
            }
        }
    }

    /**
     * Row for an unselected channel; tapping anywhere on it moves the channel into "my channels".
     */
    public class MoreChannelViewHolder extends BaseChannelViewHolder<CategoryItem> {
        protected ImageView addButton;
        protected TextView channelText;

        public MoreChannelViewHolder(View itemView) {
            super(itemView);
            addButton = (ImageView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.add_bt);
            channelText = (TextView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.channel_tv);
        }

        @Override
        protected void bindListeners() {
            itemView.setOnClickListener(addClickHelper);
        }

        /**
         * Layout is the same in and out of edit mode, so these rows need no refresh when the mode
         * changes.
         */
        protected void bindItem(CategoryItem item, int position) {
            channelText.setPadding((int) ViewUtils.dp2px(context, 16), 0, 0, 0);
            channelText.setText(item.getName());
        }

        // Moves this channel to the end of "my" channels.
        private void addChannel() {
            int currentIndex = getAdapterPosition();
            CategoryModel model = channels.get(currentIndex);
            if (model == null || !(model instanceof CategoryItem))
                return;
            CategoryItem item = (CategoryItem) model;
            // The target is just after the last selected channel, else just after the "my" header,
            // else index 0. With [header, A, moreHeader, C], tapping C at 3 removes it,
            // lastMyIndex is 1, so C goes to 2, before the "more" header.
            if (channels.remove(item)) {
                int lastMyIndex = findLastMyIndex();
                int insertIndex;
                if (lastMyIndex >= 0)
                    insertIndex = findLastMyIndex() + 1;
                else
                    insertIndex = findMyHeaderIndex() >= 0 ? findMyHeaderIndex() + 1 : 0;
                // When insertIndex equals the list size, addLast adds at the same index.
                if (insertIndex >= 0 && insertIndex < channels.size())
                    channels.add(insertIndex, item);
                else
                    channels.addLast(item);
                // Becomes a plain "my" channel, not default-selected, so it can later be removed
                // or dragged; its indicator stays off.
                item.setChannelType(ChannelType.TYPE_CHANEL_MY);

                // channelListener must be set before adding, or this call fails; the reported
                // index is the channel's position before the move.
                channelListener.onChannelChanged(currentIndex, item.getCategory(), "Add");
                notifyItemMoved(currentIndex, insertIndex);
                notifyItemChanged(insertIndex);
                int moreHeaderIndex = findMoreHeaderIndex();
                // When the last "more" channel has just moved up, the "more" header is now last
                // and is rebound so its holder hides it.
                if (moreHeaderIndex >= 0 && moreHeaderIndex == channels.size() - 1) {
                    notifyItemChanged(moreHeaderIndex);
                }
            }
        }

        protected DebouncedClickListener addClickHelper = new DebouncedClickListener(400) {
            @Override
            public void onSingleClick(View item) {
                if (item == itemView) {
                    addChannel();
                }
            }
        };

    }

    /**
     * Header row for a section; it takes no clicks and only shows its title.
     */
    public class DividerViewHolder extends BaseChannelViewHolder<TitledCategory> {
        protected TextView titleView;

        public DividerViewHolder(TextView titleView) {
            super(titleView);
            initView(titleView);
        }

        protected void initView(View view) {
            titleView = (TextView) view;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 16 dp left margin and 20 dp above and below, set as LinearLayout params and applied
            // to the TextView.
            layoutParams.setMargins((int) ViewUtils.dp2px(context, 16), (int) ViewUtils.dp2px(context, 20), 0,
                    (int) ViewUtils.dp2px(context, 20));
            titleView.setLayoutParams(layoutParams);
            titleView.setTextSize(16.0f);
            titleView.setTextColor(context.getResources().getColor(com.ss.android.article.pagenewark.R.color.channel_text));
            // Both unclickable and disabled, so taps on a header do nothing.
            titleView.setClickable(false);
            titleView.setEnabled(false);
        }

        @Override
        protected void bindListeners() {
        }

        // A header at the very end of the list has no channels below it and is hidden.
        protected void bindItem(TitledCategory item, int position) {
            if (item != null) {
                titleView.setText(item.getTitle());
                // The check uses the list size at bind time, so the header must be rebound when
                // rows are added below it or moved away.
                if (position >= channels.size() - 1) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Draws a line below each visible row except the two headers, using the line_divider2 drawable
     * across the RecyclerView's padded width.
     */
    public class ChannelDividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private int leftPadding;
        private int rightPadding;

        public ChannelDividerDecoration(Context context) {
            divider = context.getResources().getDrawable(com.ss.android.article.pagenewark.R.drawable.line_divider2);
            leftPadding = (int) ViewUtils.dp2px(context, 0);
            rightPadding = (int) ViewUtils.dp2px(context, 0);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Reserves room below every row, headers included, for the divider's intrinsic height,
            // even where onDraw draws no line.
            outRect.bottom = divider.getIntrinsicHeight();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft() + leftPadding;
            int right = parent.getWidth() - parent.getPaddingRight() - rightPadding;
            // Adapter positions are found by adding the child index to the first visible position,
            // which assumes children are laid out in adapter order with no gaps.
            final int start = RecyclerViewUtils.getFirstVisiblePosition(parent.getLayoutManager());
            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final int adapterPosition = start + i;
                // No divider below the two section headers.
                if (adapterPosition == 0 || adapterPosition == findMoreHeaderIndex())
                    continue;

                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The line starts below the child's bottom margin and is as tall as the drawable's
                // intrinsic height.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

}
