/*
 * Holds a timed guide action with a duration that defaults to 8000 ms, a start and end time, and a
 * tag taken from the instance's default toString.
 */
package com.ss.android.application.app.guide;

/** 引导tip的wrap，支持自定义 tip展示跟消失的时间 */
public class GuideTip {
  private static int instanceCount = 0;

  private Runnable action;
  private long duration = 8 * 1000;
  private long startTime;
  private long endTime;
  private String tag;

  public GuideTip() {
    instanceCount++;
    tag = this.toString();
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public long getDuration() {
    return duration;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
    // endTime is fixed here from the current duration, so setDuration must come first; for
    // example, duration 8000 and start 1000 give end 9000.
    this.endTime = startTime + duration;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setAction(Runnable action) {
    this.action = action;
  }

  public Runnable getAction() {
    return action;
  }

  public String getTag() {
    return tag;
  }
}
