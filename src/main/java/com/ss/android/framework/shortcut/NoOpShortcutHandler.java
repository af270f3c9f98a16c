package com.ss.android.framework.shortcut;

import com.ss.android.application.app.core.RemoteConfig;

/**
 * Used below API 25, where ShortcutManager doesn't exist, and it ignores the config.
 */
public class NoOpShortcutHandler implements ShortcutHandler {

  @Override
  public void applyConfig(RemoteConfig remoteConfig) {
    // Do nothing for old platform SDK
  }

}
