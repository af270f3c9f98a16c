/*
 * Dagger factory that makes a Reporter from the module's provideReporter on each get(), failing
 * with the Preconditions message on null. Caching comes from the DoubleCheck wrapper in
 * DaggerCacheComponent.
 */
package com.ss.android.framework.thirdparty.reporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings(value = {"rawtypes", "unchecked"})
public final class ReporterFactory implements Factory {
    private final ReporterModule module;

    public ReporterFactory(ReporterModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Object get() {
        return provideReporter();
    }

    public Reporter provideReporter() {
        return Preconditions.checkNotNull(module.provideReporter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Reporter> create(ReporterModule module) {
        return new ReporterFactory(module);
    }
}
