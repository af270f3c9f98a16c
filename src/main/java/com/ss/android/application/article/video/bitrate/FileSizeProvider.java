package com.ss.android.application.article.video.bitrate;

/**
 * A size provider tells video size in cache and which will be used to decide whether current shift
 * can be switched.
 */
public interface FileSizeProvider {
  /**
   * Get the length of preloaded data from cache.
   *
   * @param key the record key Strings.
   * @return Length of preloaded data in file cache.
   */
  long getPreloadedSize(String key);

  /**
   * Get the full length of the video.
   *
   * @param key the record key Strings.
   * @return Get the whole video file length.
   */
  long getTotalSize(String key);
}
