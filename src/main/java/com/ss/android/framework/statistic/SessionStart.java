package com.ss.android.framework.statistic;

/** Queued when the log resumes a stored session: its row id. */
public class SessionStart extends QueueEntry {
    public long sessionId;
}
