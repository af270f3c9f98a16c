/*
 * Dagger factory that combines two ClientOptions providers into a ServiceFactory through
 * NetworkClientFactories.createHttpWrapper. It does no caching of its own, so callers that need a
 * single instance wrap it, as DaggerNetworkComponent does with DoubleCheck.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.core.ClientOptions;
import com.bytedance.ttnet_wrapper.core.ServiceFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HttpWrapperProvider implements Factory<ServiceFactory> {
    /**
     * Passed first to createHttpWrapper. In DaggerNetworkComponent this is the default options
     * provider.
     */
    private final Provider<ClientOptions> firstProvider;

    /**
     * Passed second, as the fallback options. In DaggerNetworkComponent this is the fallback
     * provider.
     */
    private final Provider<ClientOptions> secondProvider;

    public HttpWrapperProvider(Provider<ClientOptions> firstProvider, Provider<ClientOptions> secondProvider) {
        assert firstProvider != null;
        this.firstProvider = firstProvider;
        assert secondProvider != null;
        this.secondProvider = secondProvider;
    }

    public ServiceFactory provideHttpWrapper() {
        // Both providers are queried on every call, so without outer caching each get builds a new
        // ServiceFactory.
        return Preconditions.checkNotNull(NetworkClientFactories.createHttpWrapper(firstProvider.get(), secondProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ServiceFactory get() {
        return provideHttpWrapper();
    }

    public static Factory<ServiceFactory> create(Provider<ClientOptions> firstProvider, Provider<ClientOptions> secondProvider) {
        return new HttpWrapperProvider(firstProvider, secondProvider);
    }
}
