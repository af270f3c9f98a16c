/*
 * Dagger factory that builds a new DefaultHttpSender on each get(), pulling a ServiceFactory from
 * the injected Provider at that moment, so the Provider decides whether senders share one
 * ServiceFactory.
 */
package com.bytedance.ttnet_wrapper.core.api;

import com.bytedance.ttnet_wrapper.core.ServiceFactory;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HttpSenderProvider implements Factory {
    /**
     * Kept as a Provider rather than resolved in the constructor, so the ServiceFactory is fetched
     * lazily for each sender.
     */
    private final Provider<ServiceFactory> clientProvider;

    @Override
    public Object get() {
        return createSender();
    }

    public HttpSenderProvider(Provider<ServiceFactory> client) {
        // This check runs only when the JVM has assertions enabled.
        assert client != null;
        this.clientProvider = client;
    }

    public DefaultHttpSender createSender() {
        return new DefaultHttpSender(clientProvider.get());
    }

    public static Factory<DefaultHttpSender> create(Provider<ServiceFactory> client) {
        return new HttpSenderProvider(client);
    }
}
