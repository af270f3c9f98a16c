/*
 * One selectable rendition: BitRateManager matches its bit rate to a shift's rate and hashes its
 * URL into the cache key.
 */
package com.ss.android.application.article.video.bitrate;

public interface VideoQuality {
  int getBitRate();

  String getUrl();
}
