/*
 * Dagger factory for the fallback ClientOptions, built by NetworkClientFactories as a
 * DefaultUserAgentConfig and handed out through one shared instance.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.core.ClientOptions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FallbackClientProvider implements Factory<ClientOptions> {
    private static final FallbackClientProvider INSTANCE = new FallbackClientProvider();

    public ClientOptions provideFallbackClient() {
        // If the factory returns null, Preconditions.checkNotNull throws a NullPointerException
        // with this message.
        return Preconditions.checkNotNull(NetworkClientFactories.createFallbackClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ClientOptions get() {
        return provideFallbackClient();
    }

    public static Factory<ClientOptions> create() {
        return INSTANCE;
    }
}
