/*
 * Holds the shortcut handler binding. Builder requires a ShortcutModule, and initialize wraps the
 * module's factory in DoubleCheck, so getHandler creates the handler on its first call and returns
 * that same instance afterwards.
 */
package com.ss.android.framework.shortcut;

public final class ShortcutComponent implements ShortcutComponentApi {
  private javax.inject.Provider<ShortcutHandler> handlerProvider;

  private ShortcutComponent(Builder builder) {  assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.handlerProvider = dagger.internal.DoubleCheck.provider(ShortcutModuleProvideFactory.create(builder.shortcutModule));
  }

  @Override
  public ShortcutHandler getHandler() {
    return this.handlerProvider.get();
  }

  public static final class Builder {
    private ShortcutModule shortcutModule;

    private Builder() {
    }

    public ShortcutComponentApi build() {
      // build fails fast when shortcutModule was never called.
      if (shortcutModule == null) {
        throw new IllegalStateException(ShortcutModule.class.getCanonicalName() + " must be set");
      }
      return new ShortcutComponent(this);
    }

    public Builder shortcutModule(ShortcutModule shortcutModule) {
      // A null module is rejected here, when it is passed in, rather than at build.
      this.shortcutModule = dagger.internal.Preconditions.checkNotNull(shortcutModule);
      return this;
    }
  }
}
