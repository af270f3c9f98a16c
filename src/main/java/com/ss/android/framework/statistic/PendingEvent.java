package com.ss.android.framework.statistic;

/** One statistics event on its way to the store and the server. */
public class PendingEvent {
    /** The store's row id; 0 until saved. */
    public long id;
    /** The row id of the session it belongs to. */
    public long sessionId;
    public String category;
    public String tag;
    public String label;
    public long value;
    public long extValue;
    /** The event's extra parameters as json text. */
    public String paramsJson;
    public long eventIndex;
    public long timestamp;
    /** Sent at once rather than in a batch (ad events). */
    public boolean immediate;
    /** Asks for a report of the pending batch right after it. */
    public boolean triggerReport;
}
