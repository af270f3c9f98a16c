package com.ss.android.application.article.local.indexableview;

import java.util.List;

/**
 * A header section that stands above all other header sections.
 */
public class TopHeaderAdapter<T extends IndexableEntity> extends HeaderAdapter<T> {

    public TopHeaderAdapter(IndexableAdapter<T> adapter, String index, String title, List<T> items) {
        super(adapter, index, title, items);
    }

    @Override
    public boolean isTop() {
        return true;
    }
}
