/*
 * Carries the parameters of one feed load and, once the load finishes, its results back to the
 * caller, for example through FeedHandler to FeedResultListener. The public constructors all
 * delegate to one private constructor, each filling in defaults for the arguments it lacks.
 * Request-side fields are final, while result and push fields stay mutable and are set afterwards.
 * copyFrom moves the result fields from a finished request into another one.
 */
package com.ss.android.application.article.feed;

import com.ss.android.application.app.event2.PushTimestamps;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.listener.FeedListener;

import java.util.List;

public class FeedRequest {
    public final int kind;
    public final int groupId;
    public final String name;
    public final long time;
    public final long cursor;
    /**
     * minCursor is -1 from the two constructors that take a token, the given value from the two
     * minCursor constructors, and 0 from the paging one; maxCursor is 0 from every public
     * constructor.
     */
    public final long minCursor;
    public final long maxCursor;
    public final boolean isTop;
    public final boolean enabled;
    /**
     * Always "news", as set in the private constructor.
     */
    public final String source;
    public final String key;
    public final String extraInfo;
    public String refreshReason;
    public final String token;
    public int pageSize;
    public int pageNumber;
    /**
     * Listener carried along with the request, set and read only through the accessors below.
     */
    private FeedListener attachment;

    public int position;
    public final int count;

    public PushTimestamps statsInfo;
    public String channelName;
    public String pushId;
    public String pushSource;
    public boolean isDirty;
    public boolean isRead;
    public boolean isPinned;
    public boolean isSticky;
    public long adTime;
    public FeedAdInfo adInfo;
    public String adToken;
    public String tag;

    public boolean isCached;

    public List<CellRef> articleList;
    public long startTime;
    public long endTime;
    public long loadTime;
    public boolean hasImages;
    public boolean isFinished;
    public boolean hasNew;
    public int level;
    public int articleCount;
    public String errorMessage;
    public int style;
    public String tipMessage;
    // Where the request was made from, and how it relates to the cached first page: the result
    // came from that cache, a cached page was already shown, and a refresh should follow it.
    public String requestSource;
    public boolean fromCache;
    public boolean cacheLoaded;
    public boolean refreshAfterCache;

    /**
     * Full form for push-aware loads: after delegating, it sets channelName, pushId and
     * pushSource, with pageSize 0 and a cursor window of -1 to 0.
     */
    public FeedRequest(int kind, int groupId, String name, String pushSource,
            boolean isTop, long cursor, long time,
                       int position, boolean isTip, boolean isLoadMore, String refreshReason, String extraInfo,String channelName,String pushId,String token) {
        this(kind, groupId, name, isTop, cursor, time, 0, position, isTip, isLoadMore, refreshReason, extraInfo,-1, 0, token);
        this.channelName = channelName;
        this.pushId = pushId;
        this.pushSource = pushSource;
    }

    /**
     * Shorthand that fixes kind at 1.
     */
    public FeedRequest(int groupId, String name,
                       boolean isTop, long cursor, long time, int position, boolean isTip,
                       boolean isLoadMore, String refreshReason, String extraInfo,String token) {
        this(1, groupId, name, isTop, cursor, time, 0, position, isTip, isLoadMore, refreshReason, extraInfo,-1, 0, token);
    }

    public FeedRequest(int kind, int groupId,
                       boolean isTop, long cursor, long time, int position, boolean isTip,
                       boolean isLoadMore, long minCursor) {
        this(kind, groupId, "", isTop, cursor, time, 0, position, isTip, isLoadMore, null, null,minCursor, 0, null);
    }

    public FeedRequest(int kind, int groupId, String name, boolean isTop,
                       long cursor, long time, int position, boolean isTip,
                       boolean isLoadMore, long minCursor) {
        this(kind, groupId, name, isTop, cursor, time, 0, position, isTip, isLoadMore, null, null, minCursor, 0, null);
    }

    /**
     * Paging form: no cursor, not top, not a tip. pageSize and pageNumber pass into the private
     * constructor's pageSize and count parameters, and style is set afterwards.
     */
    public FeedRequest(int kind, int groupId, String name, long time, int pageSize, int pageNumber, int style) {
        this(kind, groupId, name, false, 0, time, pageSize, pageNumber, false, false, null, null, 0, 0, null);
        this.style = style;
    }

    /**
     * Sets only the final request fields plus position; every other field keeps its Java default
     * until the caller or copyFrom fills it.
     */
    private FeedRequest(int kind, int groupId, String name, boolean isTop,
                        long cursor, long time, int pageSize, int count, boolean isTip,
                       boolean isLoadMore, String refreshReason, String extraInfo,long minCursor, long maxCursor,String token) {
        this.kind = kind;
        this.groupId = groupId;
        this.name = name;
        this.isTop = isTop;
        this.cursor = cursor;
        this.time = time;
        this.position = pageSize;
        this.count = count;
        this.key = refreshReason;
        this.enabled = isTip;
        this.source = "news";
        this.extraInfo = extraInfo;
        this.minCursor = minCursor;
        this.maxCursor = maxCursor;
        this.token = token;
    }

    public void setAttachment(FeedListener attachment) {
        this.attachment = attachment;
    }

    public FeedListener getAttachment() {
        return attachment;
    }

    /**
     * Copies only the result fields, not the request parameters. articleList is shared by
     * reference, so later changes to that list show in both requests.
     */
    public void copyFrom(FeedRequest feedRequest) {
        hasNew = feedRequest.hasNew;
        isFinished = feedRequest.isFinished;
        startTime = feedRequest.startTime;
        endTime = feedRequest.endTime;
        articleList = feedRequest.articleList;
        hasImages = feedRequest.hasImages;
        loadTime = feedRequest.loadTime;
    }
}
