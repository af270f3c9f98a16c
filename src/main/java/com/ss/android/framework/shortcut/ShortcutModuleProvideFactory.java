package com.ss.android.framework.shortcut;

public final class ShortcutModuleProvideFactory implements dagger.internal.c {
  private final ShortcutModule module;

  @Override
  public Object c() {
    return get();
  }

  public ShortcutModuleProvideFactory(ShortcutModule module) {  assert module != null;
    this.module = module;
  }

  /**
   * Asks the module on every call, so each call yields a new handler. c() delegates here, and a
   * null result fails with the given message.
   */
  public ShortcutHandler get() {  
    return dagger.internal.e.a(module.provideShortcutHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.c<ShortcutHandler> create(ShortcutModule module) {    return new ShortcutModuleProvideFactory(module);
  }
}
