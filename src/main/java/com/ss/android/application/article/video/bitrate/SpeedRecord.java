/*
 * One speed sample with a weight kept in fileSize. The constructor rejects negative values while
 * the static checkValues is true, and ordering compares speed only, which is what the monitor's
 * weighted median sorts by.
 */
package com.ss.android.application.article.video.bitrate;

public class SpeedRecord implements Comparable {
  public static boolean checkValues = true;
  double speed;
  double fileSize;

  /**
   * Casts the argument, so comparing against any other type throws ClassCastException.
   */
  @Override
  public int compareTo(Object another) {
    return compareSpeed((SpeedRecord) another);
  }

  public SpeedRecord(double speed, double fileSize) {
    this.speed = speed;
    this.fileSize = fileSize;
    if (checkValues && (this.speed < 0 || this.fileSize < 0)) {
      throw new IllegalArgumentException(toString());
    }
  }

  public int compareSpeed(SpeedRecord another) {
    return speed == another.speed ? 0 : speed < another.speed ? -1 : 1;
  }

  @Override
  public String toString() {
    return "SpeedRecord{" +
        "mSpeed=" + speed +
        ", mFileSize=" + fileSize +
        '}';
  }
}
