package com.ss.android.application.app.mine.tpoints.models;

/**
 * Record of one run of a T-points task: when it started and ended, and whether it is enabled.
 */
public class TaskBase {
    public long startTime;
    public long endTime;
    public boolean enabled;
}
