/*
 * Mutable holder for a label with its creation time, hit count, duration, last update time and a
 * state that starts at 0.
 */
package com.ss.android.framework.statistic;

class EventRecord {
  public String label;
  public long createdAt;
  public int hits;
  public long durationMs;
  public long lastUpdate;
  public int state = 0;
}
