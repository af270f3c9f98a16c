/*
 * Produces BIProviderImpl objects: get() and create() build a new one on each call, and factory()
 * returns the single shared factory. DaggerBlinkFeedComponent memoizes its output.
 */
package com.ss.android.framework.blinkfeed;

import dagger.internal.Factory;

public final class FeedProviderFactory implements Factory<BIProviderImpl> {
    private static final FeedProviderFactory INSTANCE = new FeedProviderFactory();

    public FeedProviderFactory() {
    }

    @Override
    public BIProviderImpl get() {
        return create();
    }

    public BIProviderImpl create() {
        return new BIProviderImpl();
    }

    public static Factory<BIProviderImpl> factory() {
        return INSTANCE;
    }
}
