/*
 * Dagger factory that supplies the default ClientOptions, which NetworkClientFactories builds as a
 * SettingsUserAgentConfig. create returns one shared, stateless factory. Each get builds a new
 * object unless the caller caches it, as DaggerNetworkComponent does.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.core.ClientOptions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DefaultClientProvider implements Factory<ClientOptions> {
    private static final DefaultClientProvider INSTANCE = new DefaultClientProvider();

    public ClientOptions provideDefaultClient() {
        return Preconditions.checkNotNull(NetworkClientFactories.createDefaultClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ClientOptions get() {
        return provideDefaultClient();
    }

    public static Factory<ClientOptions> create() {
        return INSTANCE;
    }
}
