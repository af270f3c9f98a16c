package com.ss.android.framework.statistic;

/** Queued to ask the log reaper to send what is pending now (the app goes to the background). */
public class BackgroundFlush extends QueueEntry {
}
