package com.bytedance.ttnet_wrapper.core.service;

import com.bytedance.ttnet_wrapper.core.Availability;

/**
 * Callers check isAvailable before asking for an API instance.
 */
public interface ApiCreator extends Availability {
    <S> S createApi(String baseUrl, Class<S> apiClass);
}
