package com.ss.android.application.article.local.indexableview;

import java.util.List;

/**
 * The section of states (regions), shown after the top sections.
 */
public class StateHeaderAdapter<T extends IndexableEntity> extends HeaderAdapter<T> {

    public StateHeaderAdapter(IndexableAdapter<T> adapter, String index, String title, List<T> items) {
        super(adapter, index, title, items);
    }
}
