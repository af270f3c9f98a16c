/*
 * Produces TimelineProviderImpl objects: get() and create() build a new one on each call, and
 * factory() returns the single shared factory instance. DaggerBlinkFeedComponent memoizes its
 * output and exposes it as a Long-paged provider.
 */
package com.ss.android.framework.blinkfeed;

import dagger.internal.Factory;

public final class TimelineProviderFactory implements Factory<TimelineProviderImpl> {
    private static final TimelineProviderFactory INSTANCE = new TimelineProviderFactory();

    public TimelineProviderFactory() {
    }

    @Override
    public TimelineProviderImpl get() {
        return create();
    }

    public TimelineProviderImpl create() {
        return new TimelineProviderImpl();
    }

    public static Factory<TimelineProviderImpl> factory() {
        return INSTANCE;
    }
}
