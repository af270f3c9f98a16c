package com.ss.android.application.app.thumbnail;

import com.ss.android.application.article.article.CellRef;

/**
 * Receives thumbnail taps; canLoadMore decides whether reaching the strip end triggers
 * onMoreClicked.
 */
public interface ThumbnailItemListener {
    void onItemClicked(int index, CellRef item);
    void onDismiss();
    boolean canLoadMore();
}
