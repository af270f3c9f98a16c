/*
 * Callback interface notified with the FeedRequest whose feed changed.
 */
package com.ss.android.application.article.feed.listener;

import com.ss.android.application.article.feed.FeedRequest;

public interface FeedListener {
    void onFeedChanged(FeedRequest feedRequest);
}
