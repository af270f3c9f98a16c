/*
 * Holds a key with the times it was first and last seen.
 */
package com.ss.android.framework.statistic;

class KeyTimestamps {
  public String key;
  public long firstSeen;
  public long lastSeen;
}
