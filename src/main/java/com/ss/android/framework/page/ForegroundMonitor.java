/*
 * Keeps one process-wide foreground or background flag and tells registered listeners when it
 * changes. setForeground calls onForeground or onBackground, with the activity name, only when the
 * value really flips, so repeated calls with the same value are ignored. The listener list is
 * guarded by a private lock object, while the flag itself is read and written outside that lock.
 */
package com.ss.android.framework.page;

import java.util.ArrayList;

/**
 * 手机前台和后台的状态切换
 */
public class ForegroundMonitor {
  public interface ForegroundListener {
    public void onForeground(String activityName);
    public void onBackground(String activityName);
  }

  /**
   * Starts true, so a first setForeground(true, ...) notifies nobody.
   */
  private boolean foreground = true;
  private static ForegroundMonitor instance = new ForegroundMonitor();
  private ArrayList<ForegroundListener> listeners = new ArrayList<>();
  private byte[] lock = new byte[0];

  private ForegroundMonitor() {

  }

  public static ForegroundMonitor getInstance() {
    return instance;
  }

  public void setForeground(boolean fg, String activityName) {
    if (foreground != fg) {
      foreground = fg;
      synchronized (lock) {
        if(!listeners.isEmpty()) {
          if (fg) {
            for (ForegroundListener listener : listeners) {
              listener.onForeground(activityName);
            }
          } else {
            for (ForegroundListener listener : listeners) {
              listener.onBackground(activityName);
            }
          }
        }
      }
    }
  }

  public boolean isForeground() {
    return foreground;
  }

  public void addListener(ForegroundListener listener) {
    if (null != listener) {
      synchronized (lock) {
        listeners.add(listener);
      }
    }
  }
}
