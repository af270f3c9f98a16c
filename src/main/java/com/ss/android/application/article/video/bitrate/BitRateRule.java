package com.ss.android.application.article.video.bitrate;

/**
 * BitRateManager multiplies both limits by 8000 to build the thresholds of each shift.
 */
public interface BitRateRule {
  /**
   * Network upper limit, representing the upper limit of the range that this rule can take effect.
   */
  int getNetworkUpper();

  /**
   * Network speed lower limit, representing the lower limit of the range that this rule can take
   * effect.
   */
  int getNetworkLower();

  /**
   * Suggested bitrate when the network speed is between upper limit and lower limit.
   */
  int getBitRate();
}
