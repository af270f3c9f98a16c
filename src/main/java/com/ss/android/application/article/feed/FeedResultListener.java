/*
 * Callback that receives a finished FeedRequest together with whether its load succeeded.
 */
package com.ss.android.application.article.feed;

public interface FeedResultListener {
    void onResult(boolean success, FeedRequest request);
}
