/*
 * Chooses a video quality from measured download speed. init turns rule settings into Shift ranges
 * and a SpeedShiftMonitor, which collects the samples passed to recordSpeed. updateShift asks the
 * monitor for its current shift, stores it per source key, and picks the quality whose bit rate is
 * nearest that shift's rate. Shifts and qualities live in concurrent maps read by getShift,
 * getQuality and buildCacheKey. Until init runs with non-empty rules there is no monitor, so
 * recording and shift updates do nothing.
 */
package com.ss.android.application.article.video.bitrate;

import android.content.Context;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.utils.kit.string.FileMd5Util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitRateManager {
  private static volatile BitRateManager instance;
  private SpeedShiftMonitor monitor;
  private Map<String, Shift> shiftsByKey = new ConcurrentHashMap<>();
  private Map<String, VideoQuality> qualityByKey = new ConcurrentHashMap<>();
  private boolean enabled = false;
  private boolean initialized = false;

  public static BitRateManager getInstance() {
    if (instance == null) {
      synchronized (BitRateManager.class) {
        if (instance == null) {
          instance = new BitRateManager();
        }
      }
    }
    return instance;
  }

  /**
   * Enables or disables debug logging of the speed monitor.
   */
  public void setEnabled(boolean enable) {
    // The flag is also applied by init to monitors built later.
    this.enabled = enable;
    if (monitor != null) {
      monitor.setDebug(enable);
    }
  }

  public boolean isAvailable() {
    return isInitialized() && AppCore.getInstance().isMultipleRateEnabled();
  }

  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Rule bounds are multiplied by 8000, so a lower bound of 100 and an upper bound of 200 become
   * 800000 and 1600000. The old monitor is passed in so that its queued samples carry over. Null
   * or empty rules leave the monitor as it was but still mark the manager initialized.
   */
  public void init(Context context, List<BitRateRule> rules) {
    if (rules != null && !rules.isEmpty()) {
      Shift[] shifts = new Shift[rules.size()];
      for (int i = 0; i < rules.size(); i++) {
        BitRateRule rule = rules.get(i);
        shifts[i] = new Shift(rule.getBitRate(), rule.getNetworkLower() * 8000,
            rule.getNetworkUpper() * 8000);
      }
      monitor = new SpeedShiftMonitor(shifts, null, -1, monitor, -1);
      monitor.setDebug(enabled);
    }
    initialized = true;
  }

  public void recordSpeed(double speed, double fileSize) {
    if (monitor != null) {
      monitor.monitorVideoSpeed(speed, fileSize);
    }
  }

  /**
   * The shift is updated first, then the quality, because the quality is picked from the shift
   * just stored; the method is synchronized so two updates do not interleave between the two
   * steps.
   */
  public synchronized void updateShift(SpeedSource source, FileSizeProvider provider) {
    updateShiftForSource(source, provider);
    updateQuality(source);
  }

  private void updateShiftForSource(SpeedSource source, FileSizeProvider provider) {
    // Local copy, so a concurrent init that swaps the monitor does not change it mid-update.
    SpeedShiftMonitor monitor = this.monitor;
    if (monitor != null) {
      String key = source.getKey();
      Shift snapshot = monitor.completeAndGet();
      Shift localShift = shiftsByKey.get(key);
      // The same shift as stored changes nothing. A null snapshot clears the key, and a first
      // shift is stored at once without the preload check.
      if (snapshot == localShift || (snapshot != null && snapshot.equals(localShift))) {
        return;
      }
      if (snapshot == null) {
        shiftsByKey.remove(key);
        return;
      }
      if (localShift == null) {
        shiftsByKey.put(key, snapshot);
        return;
      }
      boolean newShift = true;
      if (provider != null) {
        // The cache key still reflects the previously chosen quality, since updateQuality runs
        // afterwards.
        String cacheKey = buildCacheKey(source);
        long preloadedSize = provider.getPreloadedSize(cacheKey);
        long totalSize = provider.getTotalSize(cacheKey);
        double totalDurationInSeconds = source.getSpeed();
        // Without a provider every changed shift is taken; with one, the monitor decides from how
        // much of the file is preloaded.
        newShift = monitor.needNewShift(preloadedSize, totalSize, totalDurationInSeconds);
      }
      if (newShift) {
        shiftsByKey.put(key, snapshot);
      }
    }
  }

  public Shift getShift(SpeedSource source) {
    return shiftsByKey.get(source.getKey());
  }

  private void updateQuality(SpeedSource source) {
    Shift shift = getShift(source);
    List<? extends VideoQuality> qualities = source.getQualities();
    VideoQuality quality = pickClosestQuality(shift, qualities);
    if (quality == null) {
      qualityByKey.remove(source.getKey());
      return;
    }
    qualityByKey.put(source.getKey(), quality);
  }

  /**
   * The bit rate nearest the shift's rate wins, with the earlier entry winning a tie. With rate
   * 800 and qualities 500, 1000 and 1100, 1000 wins. A null shift or no qualities gives null.
   */
  private VideoQuality pickClosestQuality(Shift shift, List<? extends VideoQuality> qualities) {
    if (shift != null && qualities != null && !qualities.isEmpty()) {
      VideoQuality closest = null;
      for (VideoQuality quality : qualities) {
        closest = closest == null ? quality : Math.abs(quality.getBitRate() - shift.mRate) <
            Math.abs(closest.getBitRate() - shift.mRate) ? quality : closest;
      }
      return closest;
    }
    return null;
  }

  public VideoQuality getQuality(SpeedSource source) {
    return qualityByKey.get(source.getKey());
  }

  /**
   * Returns the source key alone while no quality is chosen. Otherwise it returns the key, an
   * underscore and the MD5 of the quality URL, so each quality gets its own cache entry.
   */
  public String buildCacheKey(SpeedSource source) {
    VideoQuality quality = getQuality(source);
    if (quality != null) {
      return source.getKey() + "_" + FileMd5Util.md5(quality.getUrl());
    }
    return source.getKey();
  }
}
