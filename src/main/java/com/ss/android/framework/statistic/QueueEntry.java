package com.ss.android.framework.statistic;

/** An item on AppLog's event queue, taken by the log reaper in order. */
public class QueueEntry {
}
