/*
 * Wires the network object graph behind NetworkComponent. A default and a fallback ClientOptions
 * provider feed one ServiceFactory, and that ServiceFactory feeds both the HttpSender and the
 * ApiCreator. Every provider is wrapped in DoubleCheck, so each object is built at most once per
 * component, on its first get. The sender and the creator therefore share one ServiceFactory.
 * initialize must assign the fields in dependency order, because each later factory captures the
 * earlier provider fields at the moment it is created.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.core.ClientOptions;
import com.bytedance.ttnet_wrapper.core.ServiceFactory;
import com.bytedance.ttnet_wrapper.core.api.DefaultHttpSender;
import com.bytedance.ttnet_wrapper.core.api.HttpSender;
import com.bytedance.ttnet_wrapper.core.api.HttpSenderProvider;
import com.bytedance.ttnet_wrapper.core.service.ApiCreator;
import com.bytedance.ttnet_wrapper.core.service.ApiCreatorProvider;
import com.bytedance.ttnet_wrapper.core.service.DefaultApiCreator;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerNetworkComponent implements NetworkComponent {
    private Provider<ClientOptions> defaultHttpProvider;

    private Provider<HttpSender> sdkProvider;

    private Provider<DefaultHttpSender> sdkClientProvider;

    private Provider<ServiceFactory> httpWrapperProvider;

    private Provider<ApiCreator> legacySdkProvider;

    private Provider<DefaultApiCreator> legacyClientProvider;

    private Provider<ClientOptions> fallbackHttpProvider;

    private DaggerNetworkComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static NetworkComponent create() {
        return new Builder().build();
    }

    public static final class Builder {
        private Builder() {
        }

        public NetworkComponent build() {
            return new DaggerNetworkComponent(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        this.defaultHttpProvider = DoubleCheck.provider(DefaultClientProvider.create());
        this.fallbackHttpProvider = DoubleCheck.provider(FallbackClientProvider.create());
        // Captures the two provider fields set just above. If they were assigned after this line,
        // the factory would hold null providers, and its constructor asserts would fail when
        // assertions are enabled.
        this.httpWrapperProvider = DoubleCheck.provider(HttpWrapperProvider.create(defaultHttpProvider, fallbackHttpProvider));
        this.sdkClientProvider = DoubleCheck.provider(HttpSenderProvider.create(httpWrapperProvider));
        // The raw cast exposes the cached DefaultHttpSender provider as a Provider<HttpSender>, so
        // getSdkClient returns that same instance.
        this.sdkProvider = DoubleCheck.provider((Provider) sdkClientProvider);
        this.legacyClientProvider = DoubleCheck.provider(ApiCreatorProvider.create(httpWrapperProvider));
        // As with the sender, the legacy ApiCreator is the cached DefaultApiCreator, built over
        // the same ServiceFactory.
        this.legacySdkProvider = DoubleCheck.provider((Provider) legacyClientProvider);
    }

    @Override
    public HttpSender getSdkClient() {
        return sdkProvider.get();
    }

    @Override
    public ApiCreator getLegacySdkClient() {
        return legacySdkProvider.get();
    }
}
