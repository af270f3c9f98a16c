package com.ss.android.framework.statistic;

/** Queued when a session ends, starts, or both: the one that ended and the one that began. */
public class SessionUpdate extends QueueEntry {
    public Session previous;
    public Session current;
}
