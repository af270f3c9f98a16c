/*
 * Logs boot-speed timings under the BootSpeed tag. logFeedShown reports the milliseconds since
 * feedStartTime, skips anything over 12000 ms, and adds a trace-count suffix when one can be read.
 */
package com.ss.android.framework.page;

import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Field;

public class BootSpeedLogger {
  private static boolean tracing = false;
  private static ThreadLocal<BootSpeedLogger> localEntry = new ThreadLocal<>();
  private static TraceEntry defaultEntry = new TraceEntry("");

  public static void startBootTrace() {
  }

  public static void markBootStage(String message) {
  }

  private static long feedStartTime = 0;

  public static void logFeedShown() {
    long duration = System.currentTimeMillis() - feedStartTime;
    if(duration <= 12000) {
      Log.i("BootSpeed", "=== feed show: " + duration + describeTraceCount());
    }
  }

  private static long baseTraceCount = 0;

  private static Field traceCountField = null;
  private static boolean hasTraceField = false;

  /**
   * Builds the suffix as the static long behind traceCountField minus baseTraceCount, so 150 read
   * with a base of 100 gives " (tcnt: 50)". A null field or a failed read gives an empty string.
   */
  static String describeTraceCount() {
    String extra = "";
    if (traceCountField != null)
      try {
        extra = " (tcnt: " + (traceCountField.getLong(null) - baseTraceCount) + ")";
      }
      catch (Exception e) {
      }
    return extra;
  }

  public static class TraceEntry {
    public long startTime = SystemClock.elapsedRealtime();
    String prefix = "";
    public String name;

    TraceEntry(String name) {
      this.name = name;
    }
  }
}
