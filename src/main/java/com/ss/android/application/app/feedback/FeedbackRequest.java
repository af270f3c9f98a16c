/*
 * Carries the parameters of one feedback fetch and, once the fetch fills it, its items, pinned
 * items and hasMore flag. FeedbackFragment checks requestId to drop stale replies and branches on
 * mode.
 */
package com.ss.android.application.app.feedback;

import java.util.List;

public class FeedbackRequest {
    public List<FeedbackItem> items;
    public List<FeedbackItem> pinnedItems;
    public boolean hasMore;
    public final int category;
    public final long lastTime;
    public final long startTime;
    public final String appKey;
    public long requestId;
    public int mode;

    /**
     * Uses -1 for requestId and mode, a mode that FeedbackFragment.handleMsg does not handle.
     */
    public FeedbackRequest(String appKey, long startTime, long lastTime, int category) {
        this(appKey, startTime, lastTime, category, -1, -1);
    }

    public FeedbackRequest(String appKey, long startTime, long lastTime, int category, long requestId, int mode) {
        this.appKey = appKey;
        this.startTime = startTime;
        this.lastTime = lastTime;
        this.category = category;
        this.requestId = requestId;
        this.mode = mode;
        this.hasMore = true;
    }
}
