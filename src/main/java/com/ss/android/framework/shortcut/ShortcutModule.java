/*
 * Chooses the shortcut handler by platform level: ShortcutApplier on API 25 (N_MR1) and above, and
 * the no-op handler below that.
 */
package com.ss.android.framework.shortcut;

import android.content.Context;
import android.os.Build;

public class ShortcutModule {
  private final Context context;

  public ShortcutModule(Context context) {
    this.context = context;
  }

  ShortcutHandler provideShortcutHandler() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? new ShortcutApplier(
        context)
        : new NoOpShortcutHandler();
  }
}
