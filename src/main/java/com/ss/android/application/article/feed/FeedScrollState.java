package com.ss.android.application.article.feed;

import android.content.Context;

/**
 * Whether the feed should still bring the reader back to the last-read marker. It should until
 * the list has once been shown from its very top; that holds for the rest of the process.
 */
public class FeedScrollState {
    private static FeedScrollState instance;

    private boolean restored;

    private FeedScrollState() {
    }

    public static synchronized FeedScrollState getInstance(Context context) {
        if (instance == null) {
            instance = new FeedScrollState();
        }
        return instance;
    }

    public synchronized boolean shouldRestorePosition() {
        return !restored;
    }

    public synchronized void markRestored() {
        restored = true;
    }
}
