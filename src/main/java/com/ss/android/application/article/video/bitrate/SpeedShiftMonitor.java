/*
 * Tracks recent download speed samples and maps them to one of a fixed, ordered set of Shift
 * ranges. monitorVideoSpeed appends weighted samples to a bounded queue, evicting the oldest when
 * it is full, and marks the cached median stale. completeAndGet recomputes the weighted median
 * speed and the current shift only when new samples have arrived. needNewShift uses the same
 * median to judge whether switching is worth it, given how much is preloaded. A single static lock
 * guards the queue and the median across all instances.
 */
package com.ss.android.application.article.video.bitrate;

import android.util.Log;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A monitor for trace speeds and holds hypotheses of current threshold. Returns the weighted
 * median record as current threshold.
 */
public class SpeedShiftMonitor {
  /**
   * Holds the record last evicted from the full queue, which is reused for the next sample instead
   * of allocating a new one.
   */
  public SpeedRecord spareRecord;
  private final Shift[] shifts;
  private final Queue<SpeedRecord> records;
  private int windowSize;
  private double averageSpeed = -1;
  private Shift currentShift;
  private boolean debug;
  /**
   * Reused array for sorting, sized to the queue capacity.
   */
  private SpeedRecord[] sortBuffer;
  /**
   * Static, so one lock serializes every monitor instance.
   */
  private static final Lock LOCK = new ReentrantLock();
  /**
   * When true, the constructor demands that shifts are already ascending; when false, it sorts a
   * copy instead.
   */
  public static boolean validate = true;
  /**
   * Set by each new sample until completeAndGet recomputes. An averageSpeed of -1 means the
   * median is stale.
   */
  private boolean dirty;

  /**
   * Create trace monitor; non-positive sizes fall back to defaults.
   */
  public SpeedShiftMonitor(Shift[] shifts, Shift initialShift, int queueSize,
      SpeedShiftMonitor obtain, int windowSize) {
    // Defaults are 30 samples and a window of 1. An earlier monitor's queue is copied into a
    // larger queue when the new capacity exceeds its size; otherwise it is shared as is.
    queueSize = queueSize <= 0 ? 30 : queueSize;
    windowSize = windowSize <= 0 ? 1 : windowSize;
    Queue<SpeedRecord> queue = obtain == null ? null : obtain.records;
    Queue<SpeedRecord> newQueue;
    if (queue == null) {
      newQueue = new ArrayBlockingQueue<SpeedRecord>(queueSize);
    } else if (queueSize > queue.size()) {
      LOCK.lock();
      try {
        newQueue = new ArrayBlockingQueue<SpeedRecord>(queueSize);
        newQueue.addAll(queue);
      } finally {
        LOCK.unlock();
      }
    } else {
      newQueue = queue;
    }
    this.records = newQueue;
    this.windowSize = windowSize;
    currentShift = initialShift;
    // A copy, so sorting does not reorder the caller's array.
    this.shifts = Arrays.copyOf(shifts, shifts.length);
    sortBuffer = new SpeedRecord[queueSize];
    if (validate) {
      validateShifts(this.shifts);
    } else {
      Arrays.sort(this.shifts);
    }
  }

  /**
   * Each shift must be no lower than the previous one in rate, down threshold and up threshold;
   * the first violation throws.
   */
  private void validateShifts(Shift[] shifts) {
    Shift lastShift = null;
    for (Shift shift : shifts) {
      if (lastShift != null
          && (shift.mRate < lastShift.mRate
          || shift.mDownThreshold < lastShift.mDownThreshold
          || shift.mUpThreshold < lastShift.mUpThreshold)) {
        throw new IllegalArgumentException("shift = [" + shift + "], lastShift = [" + lastShift + "]");
      }
      lastShift = shift;
    }
  }

  public void monitorVideoSpeed(double speed, double weight) {
    LOCK.lock();
    try {
      if (debug) {
        Log.d("[VBR]SpeedShiftMonitor", "monitorVideoSpeed() called with: "
            + "speed = [" + speed + "], weight = [" + weight + "]");
      }
      SpeedRecord record;
      if (spareRecord != null) {
        record = spareRecord;
        record.speed = speed;
        record.fileSize = weight;
      } else {
        record = new SpeedRecord(speed, weight);
      }
      // When the queue is full, the oldest record is evicted, kept as the spare, and the new
      // sample is appended.
      if (!records.offer(record)) {
        spareRecord = records.poll();
        records.offer(record);
      }
    } finally {
      // Set in finally, so even a failed append marks the median stale.
      dirty = true;
      averageSpeed = -1;
      LOCK.unlock();
    }
  }

  private void flushPending() {
    refreshIfFull(records);
  }

  private void refreshIfFull(Queue<SpeedRecord> records) {
    // Nothing changes until the queue holds at least windowSize samples.
    if (records.size() >= windowSize) {
      updateAverage(records);
      updateCurrentShift();
    }
  }

  private void updateCurrentShift() {
    // Keeps the current shift while the median stays within its down and up thresholds; otherwise
    // it takes the shift whose median threshold is nearest, the first one on a tie.
    if (currentShift != null && averageSpeed <= currentShift.mUpThreshold
        && averageSpeed >= currentShift.mDownThreshold) {
      return;
    }
    Shift nearest = null;
    double distance = Double.MAX_VALUE;
    for (int i = 0; i < shifts.length; i++) {
      double d = Math.abs(shifts[i].getMedianThreshold() - averageSpeed);
      if (d < distance) {
        nearest = shifts[i];
        distance = d;
      }
    }
    if (nearest != currentShift) {
      currentShift = nearest;
    }
  }

  private void updateAverage(Queue<SpeedRecord> records) {
    // -1 marks a stale median, so the median is recomputed at most once per batch of new samples.
    if (averageSpeed == -1) {
      averageSpeed = computeMedianSpeed(records);
    }
  }

  /**
   * Weighted median: sorts by speed and returns the first speed at which the running weight
   * reaches half the total. Speeds 100, 200 and 300 with weights 1, 1 and 2 total 4, so half is 2;
   * after 100 it is 1 and after 200 it is 0, giving 200. Fewer samples than the window give -1,
   * and a negative result throws.
   */
  private double computeMedianSpeed(Queue<SpeedRecord> records) {
    double averageSpeed = -1;
    if (records.size() < windowSize) {
      return averageSpeed;
    }
    final SpeedRecord[] array = sortBuffer;
    records.toArray(array);
    Arrays.sort(array, 0, records.size());
    int length = records.size();
    double weightSum = 0;
    for (int i = 0; i < length; i++) {
      weightSum += array[i].fileSize;
    }
    double middleWeight = weightSum / 2;
    for (int i = 0; i < length; i++) {
      middleWeight -= array[i].fileSize;
      if (middleWeight <= 0) {
        averageSpeed = array[i].speed;
        break;
      }
    }
    if (averageSpeed < 0) {
      throw new IllegalArgumentException();
    }
    return averageSpeed;
  }

  public Shift completeAndGet() {
    LOCK.lock();
    try {
      if (debug) {
        Log.d("[VBR]SpeedShiftMonitor", "completeAndGet() called");
      }
      // New samples since the last call trigger a recompute; the flag clears even if the window
      // was not reached.
      if (dirty) {
        flushPending();
        dirty = false;
      }
      if (debug) {
        Log.d("[VBR]SpeedShiftMonitor", "completeAndGet() called finished, with "
            + "mCurrentShift = [" + currentShift + "]");
      }
      return currentShift;
    } finally {
      LOCK.unlock();
    }
  }

  public boolean needNewShift(double preloadedSize, double totalSize, double totalDurationInSeconds) {
    if (debug) {
      Log.d("[VBR]SpeedShiftMonitor", "needNewShift() called with: "
          + "preloadedSize = [" + preloadedSize + "], "
          + "totalSize = [" + totalSize + "], "
          + "totalDurationInSeconds = [" + totalDurationInSeconds + "]");
    }
    // Nothing preloaded, or a preload covering the whole file, always allows a switch.
    if (preloadedSize <= 0 || totalSize <= preloadedSize) {
      return true;
    }
    double averageSpeed;
    LOCK.lock();
    try {
      updateAverage(records);
      averageSpeed = this.averageSpeed;
    } finally {
      LOCK.unlock();
    }
    // With no median yet, because there are too few samples, the current shift is kept.
    if (averageSpeed == -1) {
      return false;
    }
    // Switches when fetching the rest at 75% of the median speed takes longer than the preloaded
    // share of the duration. With total 1000, preloaded 250 and speed 100, that is 750 / 75 = 10,
    // against 0.25 * 20 = 5 for duration 20, so true.
    boolean result = (totalSize - preloadedSize) / (averageSpeed * 0.75) >
        (preloadedSize / totalSize) * totalDurationInSeconds;
    if (debug) {
      Log.d("[VBR]SpeedShiftMonitor", "needNewShift() called finished with: "
          + "result = [" + result + "], mAverageSpeed = [" + averageSpeed + "]");
    }
    return result;
  }

  /**
   * Enable or disable debug log printing.
   *
   * @param debug enable debug log or not.
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }
}
