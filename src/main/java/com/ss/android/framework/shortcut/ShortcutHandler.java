/*
 * Contract for applying a RemoteConfig; ShortcutModule picks the implementation.
 */
package com.ss.android.framework.shortcut;

import com.ss.android.application.app.core.RemoteConfig;

public interface ShortcutHandler {

  void applyConfig(RemoteConfig remoteConfig);
}
