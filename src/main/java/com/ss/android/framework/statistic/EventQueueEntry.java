package com.ss.android.framework.statistic;

/** An event queued for sending, with the session it belongs to; cancelled when that session ends first. */
public class EventQueueEntry extends QueueEntry {
    public PendingEvent event;
    public Session session;
    public volatile boolean cancelled;
}
