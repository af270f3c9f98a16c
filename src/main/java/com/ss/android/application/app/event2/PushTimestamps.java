/*
 * Pairs an article gid with the time it was viewed. toString formats both for logs, so gid 42 and
 * time 1000 give [push_article_gid: 42, view_push_article_ts: 1000].
 */
package com.ss.android.application.app.event2;

public class PushTimestamps {

    public static final String TAG = PushTimestamps.class.getSimpleName();

    public long articleGid;

    public long viewTimestamp;

    public PushTimestamps(long articleGid, long viewTimestamp) {
        this.articleGid = articleGid;
        this.viewTimestamp = viewTimestamp;
    }

    @Override
    public String toString() {
        return "[push_article_gid: " + this.articleGid + ", view_push_article_ts: " + this.viewTimestamp + "]";
    }
}
