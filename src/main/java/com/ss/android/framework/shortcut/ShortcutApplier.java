/*
 * Turns the shortcut section of a RemoteConfig into the launcher's dynamic shortcuts. When
 * enabled, it builds the entries asynchronously and replaces the current set. Otherwise it
 * disables and removes whatever dynamic shortcuts exist.
 */
package com.ss.android.framework.shortcut;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShortcutApplier implements ShortcutHandler {
  public static final String TAG = ShortcutApplier.class.getSimpleName();
  private final ShortcutManager shortcutManager;
  private final Context context;

  public ShortcutApplier(Context context) {
    this.context = context;
    // ShortcutManager exists from API 25; ShortcutModule creates this class only from N_MR1
    // upward.
    shortcutManager = context.getSystemService(ShortcutManager.class);
  }

  @Override
  public void applyConfig(RemoteConfig config) {
    if (config != null) {
      applyShortcutsConfig(config.shortcutsConfig);
    }
  }


  private void applyShortcutsConfig(RemoteConfig.ShortcutsConfig shortcutsConfig) {
    // A null enable flag leaves the shortcuts untouched; false, or true with no shortcut list,
    // clears them.
    if (shortcutsConfig != null && shortcutsConfig.enable != null) {
      if (shortcutsConfig.enable && shortcutsConfig.shortcuts != null) {
        // Each list emitted by createShortcuts replaces the whole set; errors are only logged.
        shortcutsConfig.createShortcuts(context).subscribe(new rx.Observer<List<ShortcutInfo>>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            Logger.e(TAG, "onError: ", e);
          }

          @Override
          public void onNext(List<ShortcutInfo> shortcutInfos) {
            applyShortcuts(shortcutInfos);
          }
        });
      } else {
        shortcutManager.disableShortcuts(getShortcutIds(shortcutManager.getDynamicShortcuts()));
        shortcutManager.removeAllDynamicShortcuts();
      }
    }
  }

  private List<String> getShortcutIds(List<ShortcutInfo> shortcuts) {
    List<String> ids = new ArrayList<String>(shortcuts.size());
    for (ShortcutInfo info : shortcuts) {
      ids.add(info.getId());
    }
    return ids;
  }

  private void applyShortcuts(List<ShortcutInfo> shortcutInfos) {

    // Old ids are disabled and removed before the new list is added and enabled, so ids dropped
    // from the config stay disabled while ids that appear in the new list are turned back on.
    shortcutManager.disableShortcuts(getShortcutIds(shortcutManager.getDynamicShortcuts()));
    shortcutManager.removeAllDynamicShortcuts();

    shortcutManager.addDynamicShortcuts(shortcutInfos);
    shortcutManager.enableShortcuts(getShortcutIds(shortcutInfos));
  }
}
