package com.ss.android.framework.tracker;

import java.util.HashSet;
import java.util.Set;

/** The comments a list has digged while it is shown, so that a digg is counted once. */
public class DiggTracker {

    private final Set<Long> digged = new HashSet<>();

    /** True the first time the comment is digged here. */
    public synchronized boolean track(long commentId) {
        return digged.add(commentId);
    }

    public synchronized boolean isDigged(long commentId) {
        return digged.contains(commentId);
    }

    public synchronized void release() {
        digged.clear();
    }
}
