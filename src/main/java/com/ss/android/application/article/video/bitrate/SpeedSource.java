package com.ss.android.application.article.video.bitrate;

import java.util.List;

/**
 * getKey also forms the base of the file cache key that BitRateManager builds.
 */
public interface SpeedSource {
  /**
   * Get the record key in BitRateManager.
   */
  String getKey();

  /**
   * Value passed to the monitor as the total duration in seconds.
   */
  double getSpeed();

  /**
   * Get supported video bitrates for this video.
   */
  List<? extends VideoQuality> getQualities();
}
