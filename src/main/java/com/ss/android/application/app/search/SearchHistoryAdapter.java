/*
 * Backs a search list with rows built from stored search history, from suggestions for typed text
 * and from an optional block of trending words. The items list is the shared state.
 * SuggestionFilter rebuilds it from SearchHistoryManager history and from words passed in by the
 * caller. updateItems trims it and appends a show-all or clear footer plus the trending entry, and
 * getView turns each item into one of three row layouts. Row taps are reported to the
 * SearchActionListener, while deleting, expanding and clearing history edit items in place and
 * call notifyDataSetChanged; getFilter must run before filterSuggestions, because only getFilter
 * creates the filter.
 */
package com.ss.android.application.app.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter implements Filterable {

    public interface SearchActionListener {
        void onItemClick(String text, String action);

        void onItemDelete(String text);

        void onClearHistory();

        void onClearCancelled();
    }

    /**
     * One list entry, whose type picks its row layout and what a tap on it does.
     */
    private class SearchItem {
        public String text;
        public int type = TYPE_HISTORY;

        public SearchItem(String text, int type) {
            this.text = text;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SearchItem that = (SearchItem) o;

            // The type is ignored here, which lets buildResults drop a suggestion whose text is
            // already listed as a history row.
            return text != null ? text.equals(that.text) : that.text == null;

        }

        @Override
        public int hashCode() {
            int result = text != null ? text.hashCode() : 0;
            result = 31 * result + type;
            return result;
        }
    }

    /**
     * Both icons are created lazily in getView and then shared by every row of that kind.
     */
    private Drawable historyIcon;
    private Drawable suggestionIcon;

    // Item kinds
    private static final int TYPE_CLEAR_HEADER = 0;
    /**
     * TYPE_HISTORY, value 1, is declared further down. Kinds 0 and 4 both render as the footer
     * row, with different text and a different tap action.
     */
    private static final int TYPE_SUGGESTION = 2;
    private static final int TYPE_TRENDING_HEADER = 3;
    private static final int TYPE_SHOW_ALL_HEADER = 4;

    // View types
    private static final int VIEW_TYPE_ITEM = 0;
    /**
     * getItemViewType maps item kinds onto these three values, and getViewTypeCount relies on
     * VIEW_TYPE_TRENDING being the largest of them.
     */
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_TRENDING = 2;


    /**
     * The number of history rows kept before the show-all footer in a collapsed list: 2 when the
     * trending block is shown, otherwise 5.
     */
    private final int maxHistoryItems;
    /**
     * Set by setHotWords; the trending row hides itself while this is null or holds no hot words.
     */
    private SearchModels.SearchHotWordData trendingData;
    /**
     * Holds the views of the trending row, set up once per inflated row: a two-column grid of hot
     * words with divider lines drawn over it, and a TrendingAdapter that forwards taps to this
     * adapter's listener.
     */
    private class TrendingHeaderHolder {
        public TextView titleView;
        public RecyclerView hotWordsList;
        public View headerDivider;
        public View topDivider;
        public TrendingAdapter adapter;

        public TrendingHeaderHolder(Context context, View root) {
            titleView = (TextView) root.findViewById(R.id.search_trending_title);
            headerDivider = root.findViewById(R.id.search_trending_header_divider);
            topDivider = root.findViewById(R.id.search_trending_top_divider);
            hotWordsList = (RecyclerView) root.findViewById(R.id.search_hot_words);
            hotWordsList.setLayoutManager(new GridLayoutManager(SearchHistoryAdapter.this.context, 2, GridLayoutManager.VERTICAL, false));
            hotWordsList.setHasFixedSize(true);
            hotWordsList.addItemDecoration(new RecyclerView.ItemDecoration() {
                private int padding = (int) ViewUtils.dp2px(SearchHistoryAdapter.this.context, 10);
                private int dividerColor = SearchHistoryAdapter.this.context.getResources().getColor(R.color.common_s5);
                private int strokeWidth = (int) ViewUtils.dp2px(SearchHistoryAdapter.this.context, 1);
                private Paint paint = new Paint();

                @Override
                public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDrawOver(c, parent, state);
                    drawDividers(c, parent);
                }

                // Even child indices are treated as the left column, which holds only while child
                // 0 starts a row. rows is the child count halved and rounded up; for example, 5
                // children give 3 rows. Bottom lines are drawn only for indices below (rows - 1) *
                // 2.
                private void drawDividers(Canvas c, RecyclerView parent) {
                    int totalCount = parent.getChildCount();
                    int rows = totalCount / 2 + (totalCount % 2 == 0 ? 0 : 1);
                    for (int i = 0; i < totalCount; i++) {
                        View view = parent.getChildAt(i);
                        paint.setColor(dividerColor);
                        paint.setStrokeWidth(strokeWidth);
                        // Left-column cells draw a vertical line on their right edge, inset by
                        // padding at top and bottom, and a bottom line that starts padding in from
                        // the left.
                        if (i % 2 == 0) {
                            // Draw vertical divider
                            c.drawLine(view.getRight(), view.getTop() + padding, view.getRight(), view.getBottom() - padding, paint);

                            // Draw horizontal divider
                            if (i < (rows - 1) * 2) {
                                c.drawLine(view.getLeft() + padding, view.getBottom(), view.getRight(), view.getBottom(), paint);
                            }
                        } else {
                            // Right-column cells draw a full-width bottom line except on the last
                            // row. With 4 children the limit is 2, so child 1 draws its line and
                            // child 3 does not.
                            if (i <= (rows - 1) * 2) {
                                // Draw horizontal divider
                                c.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
                            }
                        }
                    }
                }
            });
            // Uses the constructor's context argument and the outer listener, so taps on trending
            // words reach the same SearchActionListener as taps on list rows.
            adapter = new TrendingAdapter(context, listener);
            hotWordsList.setAdapter(adapter);
        }
    }

    /**
     * View lookups cached in a row's tag; footer rows fill only itemView and textView.
     */
    private static class ItemViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView textView;
        public ImageView deleteButton;
        public View divider;
    }

    private static final int TYPE_HISTORY = 1;

    /**
     * The current rows in display order: history or suggestion entries, then an optional footer,
     * then the trending entry when showAllEnabled is set.
     */
    private ArrayList<SearchItem> items = new ArrayList<>();
    private Context context;
    /**
     * When true, a trending entry is appended to the list and a collapsed history list keeps 2
     * entries instead of 5.
     */
    private boolean showAllEnabled;
    private SearchActionListener listener;
    /**
     * Created only by getFilter; filterSuggestions uses it directly.
     */
    private SuggestionFilter filter;
    private SearchHistoryManager historyManager;

    public SearchHistoryAdapter(Context context, SearchActionListener listener, boolean showAllEnabled) {
        this.context = context;
        this.listener = listener;
        this.showAllEnabled = showAllEnabled;
        this.maxHistoryItems = this.showAllEnabled ? 2 : 5;
        // Shared singleton whose live history list is read every time the list is rebuilt.
        historyManager = SearchHistoryManager.getInstance(context);
    }

    /**
     * Only stores the data. The trending row exists only if items already holds a
     * TYPE_TRENDING_HEADER entry, which updateItems and publishResults add when showAllEnabled is
     * set.
     */
    public void setHotWords(SearchModels.SearchHotWordData trendingData) {
        this.trendingData = trendingData;
        notifyDataSetChanged();
    }

    public void filterSuggestions(String filterText, ArrayList<String> suggestions) {
        // Runs the filter synchronously, with the given words as local suggestions; a null text
        // leaves the list unchanged.
        if (filterText != null) {
            filter.filterWithWords(filterText, suggestions);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // getItemAt returns null instead of throwing when the position is out of range.
        final SearchItem item = getItemAt(position);
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            ItemViewHolder viewHolder;
            // ListView only passes back a view of the same view type, so the tag of a reused view
            // holds an ItemViewHolder.
            if (view == null) {
                viewHolder = new ItemViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.search_tip_item, viewGroup, false);
                viewHolder.itemView = view;
                viewHolder.iconView = (ImageView) viewHolder.itemView.findViewById(R.id.icon);
                viewHolder.textView = (TextView) viewHolder.itemView.findViewById(R.id.text);
                viewHolder.deleteButton = (ImageView) viewHolder.itemView.findViewById(R.id.delete_btn);
                viewHolder.divider = viewHolder.itemView.findViewById(R.id.divider);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) view.getTag();
            }
            if (item == null) {
                return view;
            }
            // True while the list holds no suggestion items
            final boolean isLastSuggestion = hasNoSuggestions();

            if (viewHolder.iconView != null) {
                if (item.type == TYPE_HISTORY) {
                    if (historyIcon == null) {
                        historyIcon = IconDrawables.historyIcon(context);
                    }
                    viewHolder.iconView.setImageDrawable(historyIcon);
                } else {
                    if (suggestionIcon == null) {
                        suggestionIcon = IconDrawables.searchIcon(context);
                    }
                    viewHolder.iconView.setImageDrawable(suggestionIcon);
                }

            }

            // The delete button appears only on history rows, and only while no suggestions are
            // listed, so it disappears once typed text brings in suggestions.
            int deleteVisibility = item.type == TYPE_HISTORY && isLastSuggestion ? View.VISIBLE : View.GONE;
            ViewUtils.setVisibility(viewHolder.deleteButton, deleteVisibility);

            // Listeners are set again on every bind because a recycled row must act on the item it
            // now shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item.text, item.type == TYPE_HISTORY? "History" : "Suggestion");
                    }
                }
            });

            viewHolder.textView.setText(item.text);

            // Removes the entry from the manager's in-memory list, then rebuilds items from the up
            // to 5 most recent remaining entries. The list stays expanded if its footer was the
            // clear footer and is collapsed otherwise.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String itemToDelete = item.text;
                    if (listener != null) {
                        listener.onItemDelete(itemToDelete);
                    }
                    historyManager.removeHistory(itemToDelete);
                    List<SearchItem> historyItems = getMatchingItems(null);

                    SearchItem footerItem = null;
                    // The footer sits last, or second to last when showAllEnabled puts the
                    // trending entry after it. A list too short for the index throws; the
                    // exception is caught and leaves footerItem null, which counts as collapsed.
                    try {
                        // Find the footer item, which precedes the trending item when that is shown
                        footerItem = items.get(showAllEnabled ? (items.size() - 2) : (items.size() - 1));
                    } catch (Exception ex) {
                    }
                    boolean allShown = footerItem != null && footerItem.type == TYPE_CLEAR_HEADER;
                    // Example: with showAllEnabled, h1 to h5 stored and items [h5, h4, show-all,
                    // trending], deleting h5 finds the show-all footer at size - 2, so collapsible
                    // stays true and the list becomes [h4, h3, show-all, trending].
                    updateItems(historyItems, !allShown);
                    notifyDataSetChanged();
                }
            });

            // While suggestions are listed every row keeps its divider. Otherwise a row followed
            // by a footer or the trending entry hides its divider, and a final row, which has no
            // next item, shows it.
            boolean hideDivider = isLastSuggestion;
            if (hideDivider) {
                SearchItem nextItem = null;
                try {
                    nextItem = items.get(position + 1);
                } catch (Exception ex) {
                }
                hideDivider = nextItem != null && nextItem.type != TYPE_HISTORY;
            }
            ViewUtils.setVisibility(viewHolder.divider, hideDivider ? View.GONE : View.VISIBLE);
        } else if(getItemViewType(position) == VIEW_TYPE_TRENDING) {
            TrendingHeaderHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.search_trending_layout, viewGroup, false);
                viewHolder = new TrendingHeaderHolder(context, view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (TrendingHeaderHolder) view.getTag();
            }
            // The row is hidden when there is no data or when the data holds no hot words.
            if (trendingData != null) {
                ViewUtils.setVisibility(view, View.VISIBLE);
                if (trendingData.hotWords != null && trendingData.hotWords.size() > 0) {
                    // The dividers above the block show only when rows precede it, that is, at any
                    // position after the first.
                    ViewUtils.setVisibility(viewHolder.topDivider, position > 0 ?  View.VISIBLE : View.GONE);
                    ViewUtils.setVisibility(viewHolder.headerDivider, position > 0 ?  View.VISIBLE : View.GONE);
                    if (!TextUtils.isEmpty(trendingData.title)) {
                        ViewUtils.setVisibility(viewHolder.titleView, View.VISIBLE);
                        viewHolder.titleView.setText(trendingData.title);
                        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap on the title reaches the host only when the context is a
                                // SearchActivity.
                                if (context instanceof SearchActivity) {
                                    ((SearchActivity) context).onTrendingTitleClick();
                                }
                            }
                        });
                    } else {
                        ViewUtils.setVisibility(viewHolder.titleView, View.GONE);
                    }

                    // setItems replaces the inner adapter's list, so notifyDataSetChanged must
                    // follow for the grid to redraw.
                    viewHolder.adapter.setItems(trendingData.hotWords);
                    viewHolder.adapter.notifyDataSetChanged();
                } else {
                    ViewUtils.setVisibility(view, View.GONE);
                }
            } else {
                ViewUtils.setVisibility(view, View.GONE);
            }
        } else if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            ItemViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ItemViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.search_clear_item, viewGroup, false);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) view.getTag();
            }
            // itemView and textView are looked up on every bind, so the holder needs nothing
            // filled in when it is created.
            viewHolder.itemView = view;
            viewHolder.textView = (TextView) view.findViewById(R.id.search_clear_text);
            // Both footer kinds use this one layout: the clear footer offers to clear history and
            // the show-all footer expands the list.
            viewHolder.textView.setText(item.type == TYPE_CLEAR_HEADER ? R.string.search_clear_history : R.string.search_show_all_history);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.type == TYPE_CLEAR_HEADER) {
                        confirmClearHistory();
                    } else {
                        showAllHistory();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Reports the clear tap, then asks for confirmation. Confirming notifies the listener, empties
     * the manager's in-memory history and drops every row except a trailing trending entry, then
     * reports the confirmation; cancelling only notifies the listener.
     */
    private void confirmClearHistory() {
        //send event
        ArticleEvents.SearchHistoryClear e = new ArticleEvents.SearchHistoryClear();
        EventReporter.report(context, e);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.clear_history_title))
                .setPositiveButton(context.getString(R.string.clear_history_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClearHistory();
                        }
                        historyManager.clearHistory();
                        if (items.size() > 0) {
                            SearchItem lastItem = items.get(items.size() - 1);
                            items.clear();
                            // Only the last item can be the trending entry, so keeping it leaves
                            // the trending block on screen after history is cleared.
                            if (lastItem.type == TYPE_TRENDING_HEADER) {
                                items.add(lastItem);
                            }
                            notifyDataSetChanged();
                        }

                        //send event
                        ArticleEvents.SearchHistoryClearConfirm confirm = new ArticleEvents.SearchHistoryClearConfirm();
                        EventReporter.report(context, confirm);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClearCancelled();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Expands a collapsed list in place: every history row is removed, the show-all footer becomes
     * the clear footer and the up to 5 most recent entries are put back at the top. For example,
     * with 7 entries stored and showAllEnabled set, [h7, h6, show-all, trending] becomes [h7, h6,
     * h5, h4, h3, clear, trending]. With no stored history nothing changes.
     */
    private void showAllHistory() {
        List<SearchItem> historyItems = getMatchingItems(null);
        if (historyItems.size() > 0) {
            Iterator<SearchItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                SearchItem item = iterator.next();
                if (item.type == TYPE_HISTORY) {
                    iterator.remove();
                } else if (item.type == TYPE_SHOW_ALL_HEADER) {
                    // Changing the type in place switches the footer's text and tap action on the
                    // next bind.
                    item.type = TYPE_CLEAR_HEADER;
                }
            }
            items.addAll(0, historyItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Walks the history from its end, where addHistory puts the newest entry, and stops after
     * examining 5 entries whether or not they matched, so a filter only searches the 5 most recent
     * entries. A non-empty filterText must already be lowercase, because only the stored entry is
     * lowercased. For example, with the list ending in "Apple", "banana", the filter "ap" yields
     * only Apple.
     */
    private List<SearchItem> getMatchingItems(String filterText) {
        List<SearchItem> matchingItems = new ArrayList<>();
        List<String> history = historyManager.getHistory();
        if (history != null) {
            int count = 0;
            for (int i = history.size() - 1; i >= 0; i--) {
                String item = history.get(i);
                if ((!TextUtils.isEmpty(filterText) && item.toLowerCase().startsWith(filterText)) || TextUtils.isEmpty(filterText)) {
                    matchingItems.add(new SearchItem(item, TYPE_HISTORY));
                }
                count++;
                if (count >= 5) {
                    break;
                }
            }
        }
        return matchingItems;
    }

    /**
     * True when no item in the list is a suggestion; the scan from the end stops at the first
     * suggestion it finds.
     */
    private boolean hasNoSuggestions() {
        int lastType = TYPE_HISTORY;
        for (int i = items.size() - 1; i >= 0; i--) {
            SearchItem item = items.get(i);
            if (item.type == TYPE_SUGGESTION) {
                lastType = TYPE_SUGGESTION;
                break;
            }
        }
        return lastType != TYPE_SUGGESTION;
    }

    @Override
    public int getItemViewType(int position) {
        // Both footer kinds share VIEW_TYPE_FOOTER, the trending entry gets its own type, and
        // history and suggestion rows share VIEW_TYPE_ITEM.
        return items.get(position).type != TYPE_CLEAR_HEADER && items.get(position).type != TYPE_SHOW_ALL_HEADER
                ? items.get(position).type == TYPE_TRENDING_HEADER
                ? VIEW_TYPE_TRENDING : VIEW_TYPE_ITEM
                : VIEW_TYPE_FOOTER;
    }

    @Override
    public int getViewTypeCount() {
        // There are three view types, 0 to 2, and ListView requires every getItemViewType result
        // to be below this count.
        return VIEW_TYPE_TRENDING + 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Swallows the out-of-range exception and returns null, which getView treats as an empty row.
     */
    public SearchItem getItemAt(int position) {
        SearchItem item = null;
        try {
            item = items.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and then reused, so the field that filterSuggestions depends
        // on is set from the first call onward.
        if (filter == null) {
            filter = new SuggestionFilter();
        }
        return filter;
    }

    /**
     * Replaces items with at most 10 of newItems plus a footer. When collapsible is true and there
     * are more than maxHistoryItems entries, only that many are kept, followed by the show-all
     * footer; otherwise all of them are kept, followed by the clear footer, and an empty list gets
     * no footer. The trending entry is appended when showAllEnabled is set, unless newItems is
     * null. Example: with showAllEnabled and 4 entries, a collapsible call gives [e1, e2,
     * show-all, trending]. Every list this class passes in comes from getMatchingItems and holds
     * at most 5 entries, so with showAllEnabled false the show-all footer never appears.
     */
    private void updateItems(List<SearchItem> newItems, boolean collapsible) {
        items.clear();
        if (newItems != null) {
            int min = Math.min(10, newItems.size());
            if (min > 0) {
                SearchItem footerItem;
                if (collapsible && min > maxHistoryItems) {
                    items.addAll(newItems.subList(0, maxHistoryItems));
                    // Add "show all history" footer
                    footerItem = new SearchItem("", TYPE_SHOW_ALL_HEADER);
                } else {
                    items.addAll(newItems.subList(0, min));
                    // Add "clear history" footer
                    footerItem = new SearchItem("", TYPE_CLEAR_HEADER);
                }
                items.add(footerItem);
            }
            if (showAllEnabled) {
                // Add trending header
                SearchItem trendingItem = new SearchItem("", TYPE_TRENDING_HEADER);
                items.add(trendingItem);
            }
        }
    }

    /**
     * Builds the rows for typed text. Empty text lists recent history; any other text lists
     * matching history, then the local words not already among those matches. filterWithWords runs
     * both steps on the calling thread instead of going through Filter.filter, and the words it
     * stores stay in use for later runs until they are replaced.
     */
    public class SuggestionFilter extends Filter {
        private ArrayList<String> localWords;

        public void filterWithWords(CharSequence constraint, ArrayList<String> localWords) {
            this.localWords = localWords;
            // Calls through the outer filter field, which is this same object when getFilter
            // created it.
            FilterResults results = filter.performFiltering(constraint);
            publishResults(constraint, results);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (Logger.isDebug()) {
                Logger.d("SearchFilter", "performFiltering: " + constraint);
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = buildResults(constraint);
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // updateItems clears the list too, but the typed-text branch only adds rows, so it
            // needs this clear.
            items.clear();
            List<SearchItem> values = (List<SearchItem>) results.values;
            if (Logger.isDebug()) {
                Logger.d("SearchFilter", "publishResults: " + constraint + " values " + values.size());
            }
            boolean hasConstraint = !TextUtils.isEmpty(constraint);
            if (values.size() > 0) {
                if (!hasConstraint) {
                    // No text has been typed yet, limit available items
                    updateItems(values, true);
                } else {
                    // Typed text shows at most 10 rows, with no footer and no trending entry.
                    int min = Math.min(10, values.size());
                    // Add at most 10 results
                    items.addAll(values.subList(0, min));
                }
            } else {
                // Keep the trending block when there is no history to show
                if (showAllEnabled && !hasConstraint) {
                    SearchItem trendingItem = new SearchItem("", TYPE_TRENDING_HEADER);
                    items.add(trendingItem);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Example: typing "ap" with "apple" among the 5 newest stored entries and local words
         * ["apple", "apply"] gives [apple as history, apply as suggestion]. The comparison is
         * case-sensitive on the original text, so a suggestion "Apple" would stay beside the
         * history entry "apple".
         */
        private List<SearchItem> buildResults(CharSequence constraint) {
            List<SearchItem> results;
            List<SearchItem> localSuggestions = null;
            if (constraint == null || constraint.length() == 0) {
                results = getMatchingItems(null);
            } else {
                if (localWords != null && !localWords.isEmpty()) {
                    localSuggestions = new ArrayList<>();
                    for (String word : localWords) {
                        localSuggestions.add(new SearchItem(word, TYPE_SUGGESTION));
                    }
                }
                // History matches come first, then the suggestions not already among them
                String filterText = constraint.toString().toLowerCase();
                List<SearchItem> historyItems = getMatchingItems(filterText);
                results = new ArrayList<>();
                results.addAll(historyItems);
                if (localSuggestions != null && !localSuggestions.isEmpty()) {
                    if (historyItems.isEmpty()) {
                        results.addAll(localSuggestions);
                    } else {
                        for (SearchItem suggestion: localSuggestions) {
                            if (!historyItems.contains(suggestion)) {
                                results.add(suggestion);
                            }
                        }
                    }
                }
            }
            return results;
        }
    }
}
