package com.ss.android.framework.shortcut;

public final class ShortcutModuleProvideFactory implements dagger.internal.Factory<ShortcutHandler> {
  private final ShortcutModule module;

  public ShortcutModuleProvideFactory(ShortcutModule module) {  assert module != null;
    this.module = module;
  }

  /**
   * Asks the module on every call, so each call yields a new handler. A null result fails with the given message.
   */
  public ShortcutHandler get() {  
    return dagger.internal.Preconditions.checkNotNull(module.provideShortcutHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<ShortcutHandler> create(ShortcutModule module) {    return new ShortcutModuleProvideFactory(module);
  }
}
