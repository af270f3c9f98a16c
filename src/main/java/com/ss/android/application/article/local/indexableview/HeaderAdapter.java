package com.ss.android.application.article.local.indexableview;

import java.util.ArrayList;
import java.util.List;

/**
 * A section shown above the indexed items: a title row and its own items, drawn with the rows of
 * the given IndexableAdapter. index is the mark the section has in the side index.
 */
public class HeaderAdapter<T extends IndexableEntity> {
    private final IndexableAdapter<T> adapter;
    private final String index;
    private final String title;
    private final List<T> items = new ArrayList<>();

    public HeaderAdapter(IndexableAdapter<T> adapter, String index, String title, List<T> items) {
        this.adapter = adapter;
        this.index = index;
        this.title = title;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public IndexableAdapter<T> getAdapter() {
        return adapter;
    }

    public String getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Whether the section stands above every other header section.
     */
    public boolean isTop() {
        return false;
    }
}
