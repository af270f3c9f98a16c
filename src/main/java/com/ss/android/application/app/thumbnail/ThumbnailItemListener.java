package com.ss.android.application.app.thumbnail;

import com.ss.android.application.article.article.CellRef;

/**
 * Receives thumbnail taps; reaching the strip end asks for more with loadMore, unless
 * isLoadingFeed says the feed is already loading.
 */
public interface ThumbnailItemListener {
    void onItemClicked(int index, CellRef item);
    void loadMore();
    boolean isLoadingFeed();
}
