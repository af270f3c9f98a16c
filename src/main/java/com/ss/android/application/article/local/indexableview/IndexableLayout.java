/*
 * Lays out three children in a frame: a vertical RecyclerView of rows, an index bar along the end
 * edge, and a centred overlay letter that stays hidden until used. Each change of adapter, header
 * sections or compare mode calls rebuild. rebuild flattens the header sections and the sorted
 * adapter items into the rows list, records the row of each title for the bar, rebuilds the bar
 * and reloads the RecyclerView. The IndexableAdapter only creates and binds view holders;
 * RowAdapter asks it for a title or content holder by the row's type and sends content clicks to
 * its listener.
 */
package com.ss.android.application.article.local.indexableview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list grouped by index: the header sections first (top ones before the others), then the
 * adapter's items sorted and grouped under the upper-case first letter of their index field ("#"
 * for anything else). A side bar lists the indexes; touching one scrolls to its section.
 */
public class IndexableLayout extends FrameLayout {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    private static final String OTHER_INDEX = "#";

    private final RecyclerView recyclerView;
    private final LinearLayout indexBar;
    private final TextView overlayView;
    /**
     * The flat list RowAdapter draws: a title row starts each section and its content rows follow.
     * It is rebuilt from scratch on every rebuild.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Kept in the order they were added; rebuild moves the top ones first without changing the
     * order inside each group.
     */
    private final List<HeaderAdapter> headerAdapters = new ArrayList<>();
    private IndexableAdapter adapter;
    private boolean overlayEnabled = true;
    private boolean fastCompare = true;

    /**
     * title is set only on title rows and entity only on content rows. originalPosition is the
     * item's index in the adapter's list, or -1 for titles and header section items.
     */
    private static class Row {
        final int type;
        final String title;
        final IndexableEntity entity;
        final int originalPosition;

        Row(int type, String title, IndexableEntity entity, int originalPosition) {
            this.type = type;
            this.title = title;
            this.entity = entity;
            this.originalPosition = originalPosition;
        }
    }

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        indexBar.setGravity(Gravity.CENTER);
        addView(indexBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        overlayView = new TextView(context);
        overlayView.setGravity(Gravity.CENTER);
        overlayView.setTextSize(32);
        overlayView.setVisibility(View.GONE);
        addView(overlayView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        recyclerView.setAdapter(new RowAdapter());
    }

    private final Runnable hideOverlay = new Runnable() {
        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
        }
    };

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        // attach lets the adapter's notifyDataChanged call rebuild on this layout, so later
        // setItems calls redraw the list.
        adapter.attach(this);
        rebuild();
    }

    /**
     * Whether touching the side bar also shows the touched index large over the list.
     */
    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    /**
     * With fast compare, items are ordered by their index letter only and keep their given order
     * within a letter; otherwise by the whole index field.
     */
    public void setFastCompare(boolean fastCompare) {
        this.fastCompare = fastCompare;
        rebuild();
    }

    public void addHeaderAdapter(HeaderAdapter headerAdapter) {
        // contains goes by equals, which HeaderAdapter does not override, so only the very same
        // section object is kept from being added twice.
        if (headerAdapter != null && !headerAdapters.contains(headerAdapter)) {
            headerAdapters.add(headerAdapter);
            rebuild();
        }
    }

    public void removeHeaderAdapter(HeaderAdapter headerAdapter) {
        if (headerAdapter != null && headerAdapters.remove(headerAdapter)) {
            rebuild();
        }
    }

    /**
     * Examples: "boston" gives "B" and "Zurich" gives "Z". A field that starts with a digit or
     * with a letter outside A to Z, such as an accented one, gives "#", and so does an empty or
     * null field.
     */
    static String indexOf(IndexableEntity entity) {
        String field = entity != null ? entity.getFieldIndexBy() : null;
        if (field == null || field.length() == 0) {
            return OTHER_INDEX;
        }
        char first = Character.toUpperCase(field.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : OTHER_INDEX;
    }

    void rebuild() {
        rows.clear();
        List<String> indexes = new ArrayList<>();
        final List<Integer> indexRows = new ArrayList<>();
        List<HeaderAdapter> ordered = new ArrayList<>();
        // Two passes keep each group's added order. For example, headers added as states, then
        // GPS, give rows GPS then states, because the GPS section is a top one.
        for (HeaderAdapter header : headerAdapters) {
            if (header.isTop()) {
                ordered.add(header);
            }
        }
        for (HeaderAdapter header : headerAdapters) {
            if (!header.isTop()) {
                ordered.add(header);
            }
        }
        for (HeaderAdapter header : ordered) {
            indexes.add(header.getIndex());
            // The row number is taken before the title is added, so it points at the title itself
            // and the bar scrolls to the start of the section.
            indexRows.add(rows.size());
            rows.add(new Row(TYPE_TITLE, header.getTitle(), null, -1));
            for (Object item : header.getItems()) {
                rows.add(new Row(TYPE_CONTENT, null, (IndexableEntity) item, -1));
            }
        }
        if (adapter != null) {
            List<?> items = adapter.getItems();
            // Positions are sorted rather than the items themselves, so each content row can keep
            // its index in the adapter's list for click callbacks.
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                order.add(i);
            }
            final List<?> source = items;
            // Collections.sort is stable, so entries that compare equal keep the adapter's order.
            // Take fast compare and fields "b2", "#x", "a", "b1" at positions 0 to 3. The order
            // becomes 2, 0, 3, 1, giving rows: A title, a, B title, b2, b1, # title, #x. Without
            // fast compare, b1 comes before b2.
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    IndexableEntity ea = (IndexableEntity) source.get(a);
                    IndexableEntity eb = (IndexableEntity) source.get(b);
                    String ia = indexOf(ea);
                    String ib = indexOf(eb);
                    // "#" sorts after the letters.
                    if (!ia.equals(ib)) {
                        if (OTHER_INDEX.equals(ia)) {
                            return 1;
                        }
                        if (OTHER_INDEX.equals(ib)) {
                            return -1;
                        }
                        return ia.compareTo(ib);
                    }
                    if (fastCompare) {
                        return 0;
                    }
                    // A null field compares as the empty string. Lower-casing with Locale.US makes
                    // the order independent of the device's locale.
                    String fa = ea.getFieldIndexBy() == null ? "" : ea.getFieldIndexBy().toLowerCase(Locale.US);
                    String fb = eb.getFieldIndexBy() == null ? "" : eb.getFieldIndexBy().toLowerCase(Locale.US);
                    return fa.compareTo(fb);
                }
            });
            String current = null;
            for (Integer position : order) {
                IndexableEntity entity = (IndexableEntity) items.get(position);
                String index = indexOf(entity);
                // Sorting by index first makes each index one unbroken run, so a title row is
                // added only where the index changes.
                if (!index.equals(current)) {
                    current = index;
                    indexes.add(index);
                    indexRows.add(rows.size());
                    rows.add(new Row(TYPE_TITLE, index, null, -1));
                }
                rows.add(new Row(TYPE_CONTENT, null, entity, position));
            }
        }
        buildIndexBar(indexes, indexRows);
        // A full reload, since rows may have changed anywhere.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void buildIndexBar(List<String> indexes, final List<Integer> indexRows) {
        // The old labels are removed so the bar matches the rows of this rebuild.
        indexBar.removeAllViews();
        for (int i = 0; i < indexes.size(); i++) {
            TextView label = new TextView(getContext());
            label.setText(indexes.get(i));
            label.setGravity(Gravity.CENTER);
            // Copied into finals for the click listener, so each label scrolls to the row recorded
            // for it at this rebuild.
            final int row = indexRows.get(i);
            final String index = indexes.get(i);
            label.setOnClickListener(new OnClickListener() {
                // Scrolls with offset 0, so the section's title row lands at the top of the list.
                @Override
                public void onClick(View v) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(row, 0);
                    if (overlayEnabled) {
                        overlayView.setText(index);
                        overlayView.setVisibility(View.VISIBLE);
                        // Any pending hide is cancelled first, so rapid taps keep the overlay up
                        // until 500 ms after the last one.
                        removeCallbacks(hideOverlay);
                        postDelayed(hideOverlay, 500);
                    }
                }
            });
            indexBar.addView(label);
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only two row types exist, so any type other than the title type is a content row.
            return viewType == TYPE_TITLE ? adapter.onCreateTitleViewHolder(parent)
                    : adapter.onCreateContentViewHolder(parent);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Row row = rows.get(position);
            if (row.type == TYPE_TITLE) {
                adapter.onBindTitle(holder, row.title);
                // Title rows do not react to clicks.
                holder.itemView.setOnClickListener(null);
            } else {
                adapter.onBindContent(holder, row.entity);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndexableAdapter.OnItemContentClickListener listener = adapter.getOnItemContentClickListener();
                        if (listener != null) {
                            // getAdapterPosition is read at click time, so it gives the row's
                            // present position; it is -1 if the row is no longer bound.
                            listener.onItemClick(v, row.originalPosition, holder.getAdapterPosition(), row.entity);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // With no adapter the count is 0, so onCreateViewHolder and onBindViewHolder, which
            // both call the adapter, are never reached. Header sections alone are not shown until
            // an adapter is set.
            return adapter == null ? 0 : rows.size();
        }
    }
}
