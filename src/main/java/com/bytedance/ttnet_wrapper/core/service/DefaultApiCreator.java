/*
 * ApiCreator whose isAvailable always returns false, taking the ServiceFactory that
 * ApiCreatorProvider supplies at construction.
 */
package com.bytedance.ttnet_wrapper.core.service;

import com.bytedance.ttnet_wrapper.core.ServiceFactory;

public class DefaultApiCreator implements ApiCreator {

    public DefaultApiCreator(ServiceFactory factory) {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public <S> S createApi(String baseUrl, Class<S> apiClass) {
        throw new RuntimeException("Not implemented");
    }
}
