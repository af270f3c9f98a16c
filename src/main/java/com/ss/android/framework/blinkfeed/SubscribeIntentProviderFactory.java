/*
 * Produces SubscribeIntentProviderImpl objects: get() and create() build a new one on each call,
 * and factory() returns the single shared factory instance. DaggerBlinkFeedComponent memoizes what
 * it produces.
 */
package com.ss.android.framework.blinkfeed;

import dagger.internal.Factory;

public final class SubscribeIntentProviderFactory implements Factory<SubscribeIntentProviderImpl> {
    private static final SubscribeIntentProviderFactory INSTANCE = new SubscribeIntentProviderFactory();

    public SubscribeIntentProviderFactory() {
    }

    @Override
    public SubscribeIntentProviderImpl get() {
        return create();
    }

    public SubscribeIntentProviderImpl create() {
        return new SubscribeIntentProviderImpl();
    }

    public static Factory<SubscribeIntentProviderImpl> factory() {
        return INSTANCE;
    }
}
