/*
 * Builds the component whose getApiClient hands out one lazily created TTNetCallback. initialize
 * wraps the factory from TTNetCallbackFactory in DoubleCheck, and the API provider wraps that same
 * provider again. The first getApiClient call therefore creates the object, and later calls on
 * this component return the same instance.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.DefaultTTNetCallback;
import com.bytedance.ttnet_wrapper.TTNetCallback;
import com.bytedance.ttnet_wrapper.TTNetCallbackFactory;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerHttpComponent implements HttpComponent {
    private Provider<TTNetCallback> apiProvider;

    private Provider<DefaultTTNetCallback> httpClientProvider;

    private DaggerHttpComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static HttpComponent create() {
        return new Builder().build();
    }

    public static final class Builder {
        private Builder() {
        }

        public HttpComponent build() {
            return new DaggerHttpComponent(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        this.httpClientProvider = DoubleCheck.provider(TTNetCallbackFactory.provider());
        // The raw cast lets the Provider<DefaultTTNetCallback> serve as a Provider<TTNetCallback>,
        // so the API client is the very object cached by httpClientProvider and not a second
        // instance.
        this.apiProvider = DoubleCheck.provider((Provider) httpClientProvider);
    }

    @Override
    public TTNetCallback getApiClient() {
        return apiProvider.get();
    }
}
