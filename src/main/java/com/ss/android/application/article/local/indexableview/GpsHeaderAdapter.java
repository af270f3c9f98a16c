package com.ss.android.application.article.local.indexableview;

import java.util.List;

/**
 * The section of the cities near the user's location, shown first.
 */
public class GpsHeaderAdapter<T extends IndexableEntity> extends TopHeaderAdapter<T> {

    public GpsHeaderAdapter(IndexableAdapter<T> adapter, String index, String title, List<T> items) {
        super(adapter, index, title, items);
    }
}
