/*
 * Produces FilterProviderImpl objects: get() and create() build a new one on each call, and
 * factory() returns the single shared factory. The component memoizes the result, which limits
 * listener registrations to one per component.
 */
package com.ss.android.framework.blinkfeed;

import dagger.internal.Factory;

public final class FilterProviderFactory implements Factory<FilterProviderImpl> {
    private static final FilterProviderFactory INSTANCE = new FilterProviderFactory();

    public FilterProviderFactory() {
    }

    @Override
    public FilterProviderImpl get() {
        return create();
    }

    public FilterProviderImpl create() {
        return new FilterProviderImpl();
    }

    public static Factory<FilterProviderImpl> factory() {
        return INSTANCE;
    }
}
