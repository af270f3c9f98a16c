/*
 * Dagger factory like HttpSenderProvider: each get() builds a new DefaultApiCreator around a
 * ServiceFactory taken from the injected Provider at call time.
 */
package com.bytedance.ttnet_wrapper.core.service;

import com.bytedance.ttnet_wrapper.core.ServiceFactory;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ApiCreatorProvider implements Factory {
    /**
     * Resolved per createCreator call, so constructing this factory does not touch the
     * ServiceFactory.
     */
    private final Provider<ServiceFactory> factoryProvider;

    @Override
    public Object get() {
        return createCreator();
    }

    public ApiCreatorProvider(Provider<ServiceFactory> factory) {
        assert factory != null;
        this.factoryProvider = factory;
    }

    public DefaultApiCreator createCreator() {
        return new DefaultApiCreator(factoryProvider.get());
    }

    /**
     * Returns a new factory on each call; unlike TTNetCallbackFactory, there is no shared
     * instance.
     */
    public static Factory<DefaultApiCreator> create(Provider<ServiceFactory> factory) {
        return new ApiCreatorProvider(factory);
    }
}
